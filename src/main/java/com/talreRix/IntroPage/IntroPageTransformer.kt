/*
 * Animates intro pager pages while they scroll. A page that is only partly on screen has its title
 * and description faded by its distance from the center. Its description slides vertically by half
 * the horizontal offset. Only the page tagged 0 also fades and shifts its computer image for a
 * parallax effect. Pages fully off screen or exactly centered are left unchanged.
 */
package com.talreRix.IntroPage

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.product.raseel.R

class IntroPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Each page's tag must be an Int index, because a missing or non-Int tag throws here.
        val pagePosition = (page.tag as Int).toFloat()
        val pageWidth = page.width
        val pageWidthTimesPosition = pageWidth * position
        val absPosition = Math.abs(position)


        if (position <= -1.0f || position >= 1.0f) {
        } else if (position == 0.0f) {
        } else {
            // Page is partly visible: fade it with its offset
            page.findViewById<View>(R.id.title).alpha = 1 - absPosition

            val subtitle = page.findViewById<View>(R.id.description)
            // Example: width 1000 and position 0.4 give translationY -200 and alpha 0.6.
            subtitle.translationY = -pageWidthTimesPosition / 2f
            subtitle.alpha = 1 - absPosition

            //parallax effect
            page.findViewById<View>(R.id.computer)?.apply {
                if (pagePosition == 0f) {
                    alpha = 1 - absPosition
                    // The 1.5 factor moves the image faster than the page. With width 1000 and
                    // position 0.4, translationX is -600.
                    translationX = -pageWidthTimesPosition * 1.5f
                }
            }


        }
    }


}
