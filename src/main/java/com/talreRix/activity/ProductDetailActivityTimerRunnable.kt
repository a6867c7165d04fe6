/*
 * Advances the product detail screen's image ViewPager by one page on each run, returning to the
 * first page after the last. The image count is read through ProductDetailActivity's static
 * getProductDescription on every run, and the pager is looked up by id on every access.
 */
package com.talreRix.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.product.raseel.R

class ProductDetailActivityTimerRunnable(instance:ProductDetailActivityTimerTask):Runnable {
    private var productDetailActivityTimer:ProductDetailActivityTimerTask?=null

    init {
        productDetailActivityTimer=instance
    }



    override fun run() {
        // Fetched fresh on every run rather than kept in a field, so the count comes from whatever
        // description the accessor returns now.
        val productDescription = ProductDetailActivity.getProductDescription(productDetailActivityTimer!!.productDetailActivity)
        val listingImages = productDescription.listingImages
        // With 4 images, page 3 wraps to 0; with 0 or 1 images the pager is always set to 0.
        val n=listingImages!!.size

        // Advance the slider, wrapping back to the first image after the last one
        if(n>(productDetailActivityTimer!!.productDetailActivity.findViewById<View>(R.id.viewpager) as ViewPager).currentItem+1){
            (productDetailActivityTimer!!.productDetailActivity.findViewById<View>(R.id.viewpager) as ViewPager).currentItem=(productDetailActivityTimer!!.productDetailActivity.findViewById<View>(R.id.viewpager) as ViewPager).currentItem+1
        }else{
            (productDetailActivityTimer!!.productDetailActivity.findViewById<View>(R.id.viewpager) as ViewPager).currentItem=0
        }
    }
}
