/*
 * Draws a fixed, non-animated indicator. Two stroked paints are set up once in the constructor,
 * and onDraw refits one reused oval to the current size and padding before drawing the full ring
 * and then the arc over it.
 */
package com.sydedex.utils.loadingBox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a three-quarter arc over it, shown on a message row while its file downloads.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels, so on a density-2.0 screen both strokes are 6 px wide.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of a stroke lies outside its path, so insetting by the whole stroke width keeps the
        // ring clear of the padding edge.
        float inset = rimPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starts at -90 degrees, the top, and sweeps 270 degrees clockwise, ending at 180 degrees
        // on the left side.
        canvas.drawArc(bounds, -90, 270, false, barPaint);
    }
}
