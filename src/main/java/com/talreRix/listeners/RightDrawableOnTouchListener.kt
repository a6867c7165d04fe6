/*
 * Touch listener for an EditText that detects taps on its right compound drawable and passes them
 * to onDrawableTouch. On each touch it refreshes the cached drawable from the view. On ACTION_DOWN
 * it then tests the touch point against a box at the right edge, widened by slop. Every other case
 * returns false, which leaves the event to the view.
 */
package com.talreRix.listeners

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

abstract class RightDrawableOnTouchListener(var view: EditText) : View.OnTouchListener {

    var drawable: Drawable? = null

    // Extra touch tolerance around the drawable, in pixels.
    private val slop = 10

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Index 2 of the compound drawables is the right drawable.
        val drawables = view.compoundDrawables
        if ( drawables != null &&  drawables.size == 4 ) {
            // The drawable is read again on each touch so that one set later is picked up; when no
            // right drawable exists, this becomes null.
            drawable = drawables[2]
        }
        if (event.action == MotionEvent.ACTION_DOWN && drawable != null) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val bounds = drawable!!.bounds
            // Worked example: width 500, drawable width 40 and right padding 20 accept x from 450
            // (500-40-10) to 490 (500-20+10).
            if (x >= v.width - bounds.width() - slop && x <= v.width - v.paddingRight + slop
                && y >= v.paddingTop - slop && y <= v.height - v.paddingBottom + slop
            ) {

                return onDrawableTouch(event)
            }
        }
        return false
    }

    abstract  fun onDrawableTouch(event: MotionEvent): Boolean;
}
