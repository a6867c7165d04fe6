/*
 * Subclasses supply the frame and the animators. The base class shares one paint, moves the canvas
 * to the corner of the bounds so that subclasses draw from the origin, and passes alpha and colour
 * filter to that paint. Start, stop and the running check all work over the same animator list,
 * which is built on first use.
 */
package com.talreRix.plugin;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Base of the loading indicators: a Drawable that paints its frame with draw(Canvas, Paint) and
 * moves it with the animators a subclass builds in createAnimators(). The animators are built on
 * the first start, once the bounds are known, since subclasses size their paths from them.
 */
public abstract class Indicator extends Drawable implements Animatable {

    /**
     * Shared by every draw call. Its default is an opaque white fill, so setAlpha and
     * setColorFilter change what every subclass paints.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> createAnimators();

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Subclass coordinates start at the top-left of the bounds: with bounds (10,20)-(110,120),
        // a point drawn at (0,0) lands at (10,20) on the canvas.
        canvas.translate(getBounds().left, getBounds().top);
        draw(canvas, paint);
        canvas.restore();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void start() {
        // Built only once, so later starts reuse the same list.
        if (animators == null) {
            animators = createAnimators();
        }
        // If any animator is still running, start does nothing, so a second call does not restart
        // the motion.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Before the first start there are no animators to stop.
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // end() moves each started animator to its final value instead of leaving it
            // mid-frame.
            if (animator.isStarted()) {
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
