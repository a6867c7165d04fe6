/*
 * Checks the full-screen image viewer two ways: reached through the UI from the browse screen and
 * a listing's slider, and started directly with extras for one image. The first test adds its own
 * two-image listing to the server state and removes it in finally. Both end by waiting until the
 * StandIn server has logged requests for the image files.
 */
package com.talreRix.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.product.raseel.R
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Full-screen images: a listing's images from its detail screen, and one image (as chat and checkout open it). */
@RunWith(RobolectricTestRunner::class)
class ProductImageActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /**
     * True once the server has logged a request keyed by the image path, such as
     * images/tent-1.png.
     */
    private fun imagesRequested(name: String) = StandIn.server.requests.any { it.key == "images/$name" }

    @Test
    fun aTapOnTheListingsImageShowsItsImagesFullScreen() {
        val listings = StandIn.server.state().getAsJsonArray("listings")
        // deepCopy keeps the seeded listing unchanged.
        val tent = listings[0].asJsonObject.deepCopy()
        tent.addProperty("listing_id", 9301)
        tent.addProperty("title", "Camping tent")
        tent.addProperty("price_float", 1) // first in the browser's order, price up
        tent.add("listing_images", JsonParser.parseString("""[{"id":1,"get_image_url":"${StandIn.server.url()}images/tent-1.png"},
            {"id":2,"get_image_url":"${StandIn.server.url()}images/tent-2.png"}]"""))
        listings.add(tent)
        try {
            // Granted before launch, so the app finds location access already allowed.
            shadowOf(StandIn.context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            StandIn.startLauncher()
            StandIn.opened(HomePageActivity::class.java).findViewById<View>(R.id.viewAllListRL).performClick()
            val browse = StandIn.opened(HomeActivity::class.java)
            StandIn.idleUntil { StandIn.texts(browse).contains("Camping tent") }
            StandIn.tap(browse, "Camping tent")
            val detail = StandIn.opened(ProductDetailActivity::class.java)
            // Waits until the slider has created a page's image view, which is the tap target.
            StandIn.idleUntil { detail.findViewById<ViewPager>(R.id.viewpager).findViewById<View>(R.id.imageViewPager) != null }
            detail.findViewById<ViewPager>(R.id.viewpager).findViewById<View>(R.id.imageViewPager).performClick()
            val images = StandIn.opened(ProductImageActivity::class.java)
            val pager = images.findViewById<ViewPager>(R.id.pager)
            assertEquals(2, pager.adapter!!.count)
            // The counter reads position plus one over the count: item 0 of 2 gives 1/2.
            assertEquals("1/2", images.findViewById<TextView>(R.id.tvImageCurrentPostion).text.toString())
            pager.setCurrentItem(1, false) // where a swipe ends
            assertEquals("2/2", images.findViewById<TextView>(R.id.tvImageCurrentPostion).text.toString())
            StandIn.waitUntil { imagesRequested("tent-1.png") && imagesRequested("tent-2.png") }
        } finally {
            // Runs even if a step fails, so later tests never see the tent.
            listings.remove(tent)
        }
    }

    @Test
    fun aSingleImageShowsAlone() {
        val extras = Bundle()
        // With is_single_image set, the viewer is built from image_link alone instead of a
        // listing.
        extras.putBoolean("is_single_image", true)
        extras.putString("image_link", StandIn.server.url() + "images/receipt.png")
        val intent = Intent(StandIn.context, ProductImageActivity::class.java).putExtras(extras)
        // setup drives the activity through create, start and resume.
        val image = Robolectric.buildActivity(ProductImageActivity::class.java, intent).setup().get()
        assertEquals(1, image.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        StandIn.waitUntil { imagesRequested("receipt.png") }
    }
}
