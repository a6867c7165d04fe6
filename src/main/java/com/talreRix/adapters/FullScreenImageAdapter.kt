/*
 * Pages through a list of image paths in a ViewPager, loading each page's image with Glide and
 * reporting a "current/total" counter to an OnImageChanged listener. instantiateItem inflates one
 * page, starts the load, adds the page to the pager and re-registers a single scroll listener;
 * destroyItem removes the page again. Both branches load the path as a java.net.URL; fromUrl only
 * changes how a bad string or a failing load is caught.
 */
package com.talreRix.adapters

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.talreRix.listeners.OnImageChanged
import java.net.URL

class FullScreenImageAdapter(
    private val activity: Activity,
    private val imagePaths: ArrayList<String?>,
    private var fromUrl: Boolean,
    var imageChangedListener: OnImageChanged
) : PagerAdapter() {

    /**
     * Overwritten on every instantiateItem, so it refers only to the page built most recently, not
     * to the page on screen.
     */
    private var imageView: ImageView? = null
    private var inflater: LayoutInflater? = null
    /**
     * Keeps the listener this adapter last added so it can be removed before the next one is
     * added.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    override fun getCount(): Int {
        return this.imagePaths.size
    }

    /**
     * The page root is compared by identity after a cast, so the inflated layout's root must be a
     * RelativeLayout or a ClassCastException is thrown.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Sets the calling thread's StrictMode policy to permit everything, and nothing restores
        // the previous policy afterwards.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        inflater = activity .getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout = inflater!!.inflate(R.layout.layout_fullscreen_image, container, false)

        imageView = viewLayout.findViewById<View>(R.id.imgDisplay) as ImageView

        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        if (fromUrl) {
            try {
                // A malformed path makes the URL constructor throw; the trace is printed and the
                // page is still added, with no image request.
                val urlPath=URL(imagePaths.get(position))
                Glide.with(activity)
                    .load(urlPath)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.default_image))
                    .into(imageView!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {

            // Here a parse failure only leaves urlPath null, so the load is skipped; an exception
            // from the Glide call itself is caught and dropped with no output.
            var urlPath:URL?=null

            try {
                urlPath=URL(imagePaths.get(position))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (urlPath!=null){

                try {
                    Glide.with(activity)
                        .load(urlPath)
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.default_image))
                        .into(imageView!!)

                } catch (e: Exception) {

                }

            }
        }

        (container as ViewPager).addView(viewLayout)
        // Removing the previous listener first keeps at most one listener from this adapter on the
        // pager, however many pages get built.
        pageChangeListener?.let { container.removeOnPageChangeListener(it) }
        pageChangeListener = object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // position is the page at the left edge during a scroll, so the text is 1-based:
                // position 2 with 5 images gives "3/5". It fires repeatedly while scrolling, not
                // once per page.
                imageChangedListener.onImageChanged((position+1).toString()+"/"+imagePaths.size)
            }

            override fun onPageSelected(position: Int) {

            }

        }
        container.addOnPageChangeListener(pageChangeListener!!)
        return viewLayout
    }

    /**
     * Removes the page view that instantiateItem returned for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }
}
