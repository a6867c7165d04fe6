/*
 * Places a text view at the top left and a second view at the bottom-right corner. It sizes itself
 * so that the second view shares the text's last line when it fits and sits below the text when it
 * doesn't. Both children are found once, on attach, by resource ids from the styleable attributes.
 * onMeasure stores the second view's size with margins and onLayout uses it, so layout relies on
 * measuring first. Without attributes, as with the one-argument constructor, or with either child
 * missing, it acts as a plain RelativeLayout.
 */
package com.talreRix.CustomView

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.talreRix.R

class ChatRelativeLayout : RelativeLayout {
    private var textView: AppCompatTextView? = null
    private var rightView: View? = null
    private var typedArray: TypedArray? = null
    private var rightViewWidth = 0
    private var rightViewHeight = 0

    /**
     * The attribute array is kept until attach, when the children exist.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatRelativeLayout, 0, 0)
    }

    constructor(context: Context) : super(context) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After the first lookup the array is recycled and nulled, so later attaches return here
        // and keep the views already found.
        if (typedArray == null) return
        try {
            // A missing id gives -1, for which findViewById returns null, which disables the
            // custom sizing.
            textView = findViewById(typedArray!!.getResourceId(1, -1))
            rightView = findViewById(typedArray!!.getResourceId(0, -1))
            typedArray!!.recycle()
            typedArray = null
        } catch (e: Exception) {e.printStackTrace()}
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val textView = textView
        val rightView = rightView

        if (textView == null || rightView == null)
        {
            return
        }

        textView.layout(
            paddingLeft,
            paddingTop,
            paddingLeft + textView.width,
            paddingTop + textView.height
        )
        // Offsets are local, so right - left is this view's width. E.g. width 300, paddingRight 10
        // and rightViewWidth 60 span x 230 to 290, with the bottom edge resting on the bottom
        // padding.
        rightView.layout(
            right - left - rightViewWidth - paddingRight,
            bottom - top - paddingBottom - rightViewHeight,right - left - paddingRight, bottom - top - paddingBottom )

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measuring first gives both children sizes and gives the text view a Layout to count
        // lines in.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth: Int = MeasureSpec.getSize(widthMeasureSpec)
        val textView = textView
        val rightView = rightView
        if (textView == null || rightView == null || measuredWidth <= 0)
        {
            return
        }

        val textWidthWithoutPadding = measuredWidth - paddingLeft - paddingRight
        val textLayoutParams = textView.layoutParams as LayoutParams
        val textViewRequiredWidth = textView.measuredWidth + textLayoutParams.leftMargin + textLayoutParams.rightMargin
        val textViewRequiredHeight = textView.measuredHeight + textLayoutParams.topMargin  + textLayoutParams.bottomMargin
        val rightViewLayoutParams = rightView.layoutParams as LayoutParams
        rightViewWidth = (rightView.measuredWidth + rightViewLayoutParams.leftMargin + rightViewLayoutParams.rightMargin)
        rightViewHeight = (rightView.measuredHeight + rightViewLayoutParams.topMargin + rightViewLayoutParams.bottomMargin)
        val lineCount = textView.lineCount
        // 0 when the text has no lines.
        val lastLineWidth = if (lineCount > 0) textView.layout.getLineWidth(lineCount - 1) else 0f
        val horizontalPadding = paddingLeft + paddingRight
        val verticalPadding = paddingTop + paddingBottom

        // Add right view at last line
        if (lineCount > 1 && lastLineWidth + rightViewWidth < textView.measuredWidth) {
            // The last line leaves room inside the text's own width, so the second view fills that
            // gap and no extra size is added.
            setMeasuredDimension(
                horizontalPadding + textViewRequiredWidth,
                verticalPadding + textViewRequiredHeight
            )
            // The EXACTLY specs make RelativeLayout measure its children within the chosen size.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    horizontalPadding + textViewRequiredWidth,
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                    verticalPadding + textViewRequiredHeight,
                    MeasureSpec.EXACTLY
                )
            )
            return
        }

        // Add right view at new line
        if (lineCount == 1 && textViewRequiredWidth + rightViewWidth >= textWidthWithoutPadding) {

            // E.g. 300 available, text 240 and second view 60: 300 ≥ 300 puts the second view on a
            // new row, so the height grows by its height.
            setMeasuredDimension(
                horizontalPadding + textView.measuredWidth,
                verticalPadding + textViewRequiredHeight + rightViewHeight
            )
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    horizontalPadding + textView.measuredWidth,
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                    verticalPadding + textViewRequiredHeight + rightViewHeight,
                    MeasureSpec.EXACTLY
                )
            )
            return
        }

        if (lineCount > 1 && lastLineWidth + rightViewWidth >= textWidthWithoutPadding) {

            setMeasuredDimension(
                horizontalPadding + textViewRequiredWidth,
                verticalPadding + textViewRequiredHeight + rightViewHeight
            )
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    horizontalPadding + textViewRequiredWidth,
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                    verticalPadding + textViewRequiredHeight + rightViewHeight,
                    MeasureSpec.EXACTLY
                )
            )
            return
        }

        // Add right view at same line
        setMeasuredDimension(
            horizontalPadding + textViewRequiredWidth + rightViewWidth,
            verticalPadding + textViewRequiredHeight
        )
        // Reached by a single line that fits, e.g. text 200 and view 60 give width padding + 260.
        // Also reached by multi-line text whose last line passes the text width but not the
        // available width.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                horizontalPadding + textViewRequiredWidth + rightViewWidth,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                verticalPadding + textViewRequiredHeight,
                MeasureSpec.EXACTLY
            )
        )
    }
}
