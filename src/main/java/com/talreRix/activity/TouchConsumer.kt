package com.talreRix.activity

import android.view.MotionEvent
import android.view.View

/**
 * Attach this to a view to swallow every touch, so neither the view nor anything under it reacts.
 */
object TouchConsumer : View.OnTouchListener {
    /**
     * Returning false allows touch events to propagate, returning true consumes them.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
