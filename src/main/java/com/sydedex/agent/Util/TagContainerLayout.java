// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.Util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A conversation's tags as coloured chips, laid out in rows that wrap.
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Starts white and keeps the last value given to setTagTextColor, so chips that setTags
     * creates later use the same colour.
     */
    private int tagTextColor = Color.WHITE;
    /**
     * The dp sizes are converted to pixels once, in the constructor. spacing is both the gap
     * between chips in a row and the gap between rows.
     */
    private final int spacing;
    private final int paddingH;
    private final int paddingV;
    private final float radius;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a screen with density 2.0, dp(6) gives 12 px and dp(12) gives 24 px.
        spacing = dp(6);
        paddingH = dp(10);
        paddingV = dp(4);
        radius = dp(12);
    }

    /** Colour of the chips' text; applies to the chips shown and the ones set later. */
    public void setTagTextColor(int color) {
        tagTextColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    /** One chip per name, its background the colour at the same index (grey when missing). */
    public void setTags(List<String> names, List<Integer> colors) {
        removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            TextView chip = new TextView(getContext());
            chip.setText(names.get(i));
            chip.setTextColor(tagTextColor);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            chip.setSingleLine(true);
            chip.setPadding(paddingH, paddingV, paddingH, paddingV);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(radius);
            background.setColor(colors != null && i < colors.size() ? colors.get(i) : Color.GRAY);
            chip.setBackground(background);
            addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures each visible chip and runs the same wrap rule as onLayout. Example with
        // maxWidth 300, spacing 12 and three chips 120 px wide: x is 132 after the first chip and
        // 264 after the second. The third would end at 384, past 300, so it starts a new row.
        // usedWidth is 252.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED width means there is no limit, so every chip stays in one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 check puts a chip wider than the whole row alone on its own row, instead
            // of leaving an empty row before it.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // Takes off the gap that was added after the row's last chip.
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which the loop never closes. With no visible chips the height is 0
        // and only padding remains.
        height += rowHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given at layout time, with the same wrap rule as onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /**
     * Rounds to the nearest whole pixel.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
