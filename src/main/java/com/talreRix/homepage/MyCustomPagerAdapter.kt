/*
 * Feeds a ViewPager one image page per ListingImage. Each page is inflated when the pager asks for
 * it and removed when the pager discards it. The page view itself is the key object that
 * instantiateItem returns and isViewFromObject compares. Taps go to whatever listener
 * setItemClickListener has stored by the time of the tap.
 */
package com.talreRix.homepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.product.raseel.R
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.product.ListingImage

class MyCustomPagerAdapter(var context: Context, var images: List<ListingImage>) :
    PagerAdapter() {
    var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var listener: OnListItemSelectedListeners? = null
    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // A page matches only the exact view returned by instantiateItem; the cast expects the
        // page's root view to be a RelativeLayout.
        return view === `object` as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView: View = inflater.inflate(R.layout.viewpager_imageview, container, false)
        val imageView =
            itemView.findViewById<View>(R.id.imageViewPager) as ImageView

        // The page must be added to the container here, because the pager only keeps the returned
        // object.
        container.addView(itemView)

            // With a null or empty URL nothing is loaded, and the image keeps whatever the layout
            // gives it.
            if (!images[position].getImageUrl.isNullOrEmpty()) {
                    Glide.with(context)
                        .load(images[position].getImageUrl)
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .into(imageView)
            }
               imageView.setOnClickListener{
            // The tap reports an empty tag, null, and the page position.
            listener?.onListItemSelected("",null,position)
        }

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }

    fun setItemClickListener(callbckkk: OnListItemSelectedListeners) {
        listener = callbckkk
    }
}
