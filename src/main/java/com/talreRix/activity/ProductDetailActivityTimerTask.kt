package com.talreRix.activity

import java.util.TimerTask

/**
 * One tick of the detail screen's image slideshow. The Timer runs it on its own thread, so the
 * slide change is posted to the main thread, the only one that may touch views.
 */
class ProductDetailActivityTimerTask(val productDetailActivity: ProductDetailActivity) : TimerTask() {

    override fun run() {
        productDetailActivity.runOnUiThread(ProductDetailActivityTimerRunnable(this))
    }
}
