/*
 * Reports soft-keyboard visibility from layout measurement: on each measure pass the proposed
 * height is compared with the current height, and the registered listener is told whether the view
 * is shrinking. A listener must be registered through setOnKeyBoardStateChanged first; until then
 * the call fails inside the catch-all block and nothing is reported, while measuring still
 * proceeds.
 */
package com.sydedex.agent.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelative extends RelativeLayout
{
	public CustomRelative(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomRelative(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomRelative(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomRelative(Context context)
	{
		super(context);
	}

	public interface OnKeyboardOpened {
		public boolean onKeyboardStateChanged(boolean value);
	}


	public OnKeyboardOpened keyboardListener;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A proposed height smaller than the current one means the keyboard is shown
		try {
			final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
			final int actualHeight = getHeight();
			// Equal or larger proposed heights report false, including the first pass, where
			// getHeight is still 0.
			if (actualHeight > proposedheight) {
				keyboardListener.onKeyboardStateChanged(true);
			} else {
				keyboardListener.onKeyboardStateChanged(false);
			}
		} catch (Exception e){}

		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch(Exception e) {
			throw e;
		}
	}

	public void setOnKeyBoardStateChanged(OnKeyboardOpened l) {
		keyboardListener = l;
	}

}
