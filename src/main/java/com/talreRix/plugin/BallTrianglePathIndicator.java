/*
 * Draws a loading indicator of three stroked circles that chase each other around a triangle. For
 * each ball, an x animator and a y animator loop linearly through the same three corners over 2000
 * ms and write into the shared offset arrays. draw reads those arrays to place each circle. Every
 * ball starts at a different corner and moves the same way, so the three always stay one corner
 * apart.
 */
package com.talreRix.plugin;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class BallTrianglePathIndicator extends Indicator {

    /**
     * Indexed by ball 0 to 2; the animator listeners write these and draw reads them.
     */
    public float[] xOffsets = new float[3];
    public float[] yOffsets = new float[3];

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.translate(xOffsets[i], yOffsets[i]);
            // The radius is a tenth of the width, for example 10 when the width is 100.
            canvas.drawCircle(0, 0, getWidth() / 10, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        long duration = 2000;

        // One inset is used for both axes. For a 100 by 100 indicator it is 20, giving corners at
        // (50,20) top, (80,80) bottom right and (20,80) bottom left.
        final float padding = getWidth() / 5;
        final float yPadding = getWidth() / 5;

        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Ball 0 runs top, bottom right, bottom left, top. Ball 1 starts at bottom right and
            // ball 2 at bottom left.
            ValueAnimator xAnimator = ValueAnimator.ofFloat(getWidth() / 2, getWidth() - padding, padding, getWidth() / 2);
            if (i == 1) {
                xAnimator = ValueAnimator.ofFloat(getWidth() - padding, padding, getWidth() / 2, getWidth() - padding);
            } else if (i == 2) {
                xAnimator = ValueAnimator.ofFloat(padding, getWidth() / 2, getWidth() - padding, padding);
            }

            // Each y list lines up with its x list, so each edge is a straight line. Four
            // keyframes split the 2000 ms evenly, about 667 ms per edge.
            ValueAnimator yAnimator = ValueAnimator.ofFloat(yPadding, getHeight() - yPadding, getHeight() - yPadding, yPadding);
            if (i == 1) {
                yAnimator = ValueAnimator.ofFloat(getHeight() - yPadding, getHeight() - yPadding, yPadding, getHeight() - yPadding);
            } else if (i == 2) {
                yAnimator = ValueAnimator.ofFloat(getHeight() - yPadding, yPadding, getHeight() - yPadding, getHeight() - yPadding);
            }


            xAnimator.setDuration(duration);
            xAnimator.setInterpolator(new LinearInterpolator());
            // -1 equals ValueAnimator.INFINITE. The x and y animators share a duration and a
            // linear interpolator, so they stay in step when started together.
            xAnimator.setRepeatCount(-1);
            addUpdateListener(xAnimator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The cast unboxes the animated Float into the slot for this ball.
                    xOffsets[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });

            yAnimator.setDuration(duration);
            yAnimator.setInterpolator(new LinearInterpolator());
            yAnimator.setRepeatCount(-1);
            addUpdateListener(yAnimator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    yOffsets[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });

            animators.add(xAnimator);
            animators.add(yAnimator);
        }
        return animators;
    }
}
