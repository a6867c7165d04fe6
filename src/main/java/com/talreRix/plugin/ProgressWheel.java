/*
 * Draws a faint full rim and, while spinning, a 270 degree arc. The arc's start angle advances by
 * elapsed time rather than by a fixed step per frame, so its speed holds when frames are dropped.
 * Each spinning frame schedules the next with postInvalidateOnAnimation, and detaching clears the
 * flag, which ends that loop.
 */
package com.talreRix.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular loading wheel: once spin() is called, an arc of the circle turns around the centre
 * until the view is detached.
 */
public class ProgressWheel extends View {

    /** Degrees the arc turns per second. */
    private static final float SPIN_SPEED = 230f;
    private static final float ARC_LENGTH = 270f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private boolean spinning = false;
    private float progress = 0f;
    private long lastFrameTime = 0L;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are 3 dp converted to pixels with the screen density: 3 px at density 1, 9
        // px at density 3.
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(3 * density);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setColor(0xFFFFFFFF);
    }

    /** Starts turning the arc. */
    public void spin() {
        spinning = true;
        // Resetting the clock here keeps the first frame from adding the time the wheel spent
        // stopped.
        lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The circle fills the largest centred square inside the padding, pulled in by half the
        // stroke so the stroke is not clipped. A 100 by 60 view with no padding gives a square
        // from x 20 to 80.
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            // At 230 degrees per second, a 16 ms frame moves the arc by about 3.7 degrees; the
            // modulo keeps the angle below 360.
            progress = (progress + (now - lastFrameTime) * SPIN_SPEED / 1000f) % 360f;
            lastFrameTime = now;
            // Subtracting 90 puts angle 0 at the top of the circle, since drawArc measures from
            // the three o'clock position.
            canvas.drawArc(circleBounds, progress - 90, ARC_LENGTH, false, barPaint);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        spinning = false;
        super.onDetachedFromWindow();
    }
}
