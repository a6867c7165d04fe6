/*
 * Shows product images full screen in a swipeable ViewPager, choosing the image source from
 * boolean intent extras read in onCreate. Each show* method builds a list of URLs, gives it to a
 * FullScreenImageAdapter together with a single-image flag and a callback, and then sets the
 * pager's starting page. The callback writes whatever counter string the adapter reports into the
 * position TextView. All view lookups go through findCachedView, so each id is looked up once and
 * later calls reuse the stored view.
 */
package com.talreRix.activity

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R as RentalR
import com.talreRix.adapters.FullScreenImageAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnImageChanged
import com.talreRix.models.product.ProductDescription
import com.talreRix.structure.BaseActivity

class ProductImageActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the raw list from Dependencies, but only showDefaultImages sets it, and it keeps empty
     * entries that the pager never sees.
     */
    var imageUrls: ArrayList<String>? = null
    /**
     * Maps a resource id to its view for findCachedView; it stays null until the first lookup.
     */
    var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_image)
        setupHeader()
        setupClickListeners()
        // The flags are tested in this order, so the first true one wins: with both
        // is_single_image and is_from_home set, only the image_link extra is shown.
        if (intent.getBooleanExtra("is_single_image", false)) {
            showSingleImage()
        } else if (intent.getBooleanExtra("is_from_post_listing", false)) {
            showPostListingImages()
        } else if (intent.getBooleanExtra("is_from_home", false)) {
            showHomeImage()
        } else {
            showDefaultImages()
        }
    }

    fun setupHeader() {
        // The header is forced to a black background with a white back icon; if the layout lacks
        // rlHeader or ivBack, the !! throws.
        val header = findCachedView(RentalR.id.rlHeader) as RelativeLayout?
        header!!.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        val ivBack = findCachedView(RentalR.id.ivBack) as ImageView?
        ivBack!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back_white))
    }

    fun showDefaultImages() {
        imageUrls = Dependencies.Companion.getImageList(this)
        val listImages: ArrayList<String?> = ArrayList<String?>()
        val position = intent.getIntExtra("position", 0)
        // Empty strings are dropped, so the pager and counter count only non-empty URLs, and the
        // position extra indexes this filtered list.
        for (i in imageUrls!!) {
            if (i != "") {
                listImages.add(i)
            }
        }
        // The adapter gets true only when exactly one URL is left after filtering.
        val isSingleImage = listImages.size == 1
        val tvPosition = findCachedView(RentalR.id.tvImageCurrentPostion) as TextView?
        tvPosition!!.text = "1/" + listImages.size
        val pagerAdapter: FullScreenImageAdapter = FullScreenImageAdapter(
            this, listImages,
            isSingleImage, object : OnImageChanged {
                override fun onImageChanged(position: String) {
                    val tvPosition = findCachedView(RentalR.id.tvImageCurrentPostion) as TextView?
                    tvPosition!!.text = position
                }
            })
        val pager = findCachedView(RentalR.id.pager) as ViewPager?
        pager!!.adapter = pagerAdapter
        // This second lookup of the same id is answered from viewCache, so pager1 is the same
        // ViewPager as pager.
        val pager1 = findCachedView(RentalR.id.pager) as ViewPager?
        pager1!!.currentItem = position
    }

    fun setupClickListeners() {
        val llBack = findCachedView(RentalR.id.llBack) as RelativeLayout?
        Utils.Companion.setClickListeners(this, llBack!!)
    }

    fun showSingleImage() {
        // If the extra is missing, the list holds a single null entry, which is handed to the
        // adapter as is. Unlike the other paths, this one never sets an initial counter text.
        val imageUrl = intent.getStringExtra("image_link")
        val listImages: ArrayList<String?> = ArrayList<String?>()
        listImages.add(imageUrl)
        val isSingleImage = true
        val pagerAdapter: FullScreenImageAdapter = FullScreenImageAdapter(
            this, listImages,
            isSingleImage, object : OnImageChanged {
                override fun onImageChanged(position: String) {
                    val tvPosition = findCachedView(RentalR.id.tvImageCurrentPostion) as TextView?
                    tvPosition!!.text = position
                }
            })
        val pager = findCachedView(RentalR.id.pager) as ViewPager?
        pager!!.adapter = pagerAdapter
        val pager1 = findCachedView(RentalR.id.pager) as ViewPager?
        pager1!!.currentItem = 0
    }

    fun showHomeImage() {
        val listImages: ArrayList<String?> = ArrayList<String?>()
        val productData = intent.getSerializableExtra(ProductDescription::class.java.name) as ProductDescription
        listImages.add(productData.person?.imageUrl!!)
        val isSingleImage = true
        val tvPosition = findCachedView(RentalR.id.tvImageCurrentPostion) as TextView?
        tvPosition!!.text = "1/" + listImages.size
        val pagerAdapter: FullScreenImageAdapter = FullScreenImageAdapter(
            this, listImages,
            isSingleImage, object : OnImageChanged {
                override fun onImageChanged(position: String) {
                    val tvPosition = findCachedView(RentalR.id.tvImageCurrentPostion) as TextView?
                    tvPosition!!.text = position
                }
            })
        val pager = findCachedView(RentalR.id.pager) as ViewPager?
        pager!!.adapter = pagerAdapter
        val pager1 = findCachedView(RentalR.id.pager) as ViewPager?
        pager1!!.currentItem = 0
    }

    fun showPostListingImages() {
        val images = Dependencies.Companion.getPostedImageList(this)
        val listImages: ArrayList<String?> = ArrayList<String?>()
        // This position indexes the filtered list. With ["a", "", "b"] and position 1, "b" is
        // shown, and the counter reads "2/2".
        val position = intent.getIntExtra("position", 0)
        for (i in images!!) {
            if (i != "") {
                listImages.add(i)
            }
        }
        val isSingleImage = listImages.size == 1
        val tvPosition = findCachedView(RentalR.id.tvImageCurrentPostion) as TextView?
        tvPosition!!.text = "1/" + listImages.size
        val pagerAdapter: FullScreenImageAdapter = FullScreenImageAdapter(
            this, listImages,
            isSingleImage, object : OnImageChanged {
                override fun onImageChanged(position: String) {
                    val tvPosition = findCachedView(RentalR.id.tvImageCurrentPostion) as TextView?
                    tvPosition!!.text = position
                }
            })
        val pager = findCachedView(RentalR.id.pager) as ViewPager?
        pager!!.adapter = pagerAdapter
        val pager1 = findCachedView(RentalR.id.pager) as ViewPager?
        pager1!!.currentItem = position
        // ViewPager limits currentItem to the adapter's range, so reading it back makes the
        // counter show the page actually selected, not the raw extra.
        tvPosition.text = (pager1.currentItem + 1).toString() + "/" + listImages.size
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the touch-down is checked. The comparison uses raw screen coordinates against the
        // field's on-screen rectangle, so a tap outside the focused EditText clears its focus and
        // hides the keyboard.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so a tap that closes the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        // The back container is the only id handled here; clicks on any other view do nothing.
        when (viewId) {
            R.id.llBack -> onBackPressed()
        }
    }

    fun findCachedView(resourceId: Int): View? {
        // getOrPut calls findViewById only on a cache miss and stores its result under the id.
        if (viewCache == null) viewCache = HashMap<Int, View>()
        return viewCache!!.getOrPut(resourceId) { findViewById(resourceId) }
    }
}
