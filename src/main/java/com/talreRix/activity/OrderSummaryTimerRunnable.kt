/*
 * Advances the order summary's image ViewPager by one page on each run, returning to the first
 * page after the last. The image count comes from the timer task's orderSummary model, and the
 * pager is looked up by id on every access.
 */
package com.talreRix.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.product.raseel.R

class OrderSummaryTimerRunnable(instance:OrderSummaryTimerTask):Runnable {
    private var orderSummaryTimer:OrderSummaryTimerTask?=null

    init {
        orderSummaryTimer=instance
    }

    override fun run() {
        val orderSummaryModel = orderSummaryTimer!!.orderSummary.orderSummaryModel
        val listingImages = orderSummaryModel!!.listingImages
        // With 3 images, page 1 moves to 2 and page 2 wraps to 0; with 0 or 1 images the pager is
        // always set to 0.
        val n=listingImages!!.size

        // Advance the slider, wrapping back to the first image after the last one
        if(n>(orderSummaryTimer!!.orderSummary.findViewById<View>(R.id.viewpager) as ViewPager).currentItem+1){
            (orderSummaryTimer!!.orderSummary.findViewById<View>(R.id.viewpager) as ViewPager).currentItem=(orderSummaryTimer!!.orderSummary.findViewById<View>(R.id.viewpager) as ViewPager).currentItem+1
        }else{
            (orderSummaryTimer!!.orderSummary.findViewById<View>(R.id.viewpager) as ViewPager).currentItem=0
        }

    }
}
