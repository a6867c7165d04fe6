/*
 * Exercises the listing browser reached from the home page: sort orders, category and filter
 * narrowing, grid, list and map layouts, paging by scroll, pull-to-refresh, a location fix, and a
 * dialog that survives recreation. Every test starts at the launcher through browse and waits on
 * visible texts. What the app asked for is checked through the last get_listing request recorded
 * by StandIn's server. Tests that add listings or set a location undo that in finally blocks, so
 * the next test starts from the seeded state.
 */
package com.talreRix.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.MapFragment
import com.product.raseel.R
import com.talreRix.dialog.DayTimeDialog
import com.talreRix.dialog.HomeMenuDialog
import com.talreRix.homepage.HomePageActivity
import com.talreRix.locations.LocationUtils
import com.talreRix.support.Bookings
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * Only these titles count in titles, and their order on screen is what the sort checks
     * compare.
     */
    private val seeded = listOf("Ladder", "Cordless drill", "Mirrorless camera")

    @Before
    fun pointAtStandIn() {
        StandIn.useServer()
        // Location permission is granted for every test here, before any activity starts.
        shadowOf(StandIn.context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** The home page, then [open] (by default its "view all"), which opens the listing browser. */
    private fun browse(open: (HomePageActivity) -> Unit = { it.findViewById<View>(R.id.viewAllListRL).performClick() }): HomeActivity {
        // Waiting for a seeded title means the home page has its data, so the open action finds
        // what it taps.
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.idleUntil { StandIn.texts(home).contains("Cordless drill") }
        open(home)
        return StandIn.opened(HomeActivity::class.java)
    }

    /**
     * Keeps screen order and drops every text that is not a seeded title. A title shown twice
     * stays twice.
     */
    private fun titles(activity: Activity) = StandIn.texts(activity).filter { it in seeded }

    /**
     * last throws if no get_listing request was made. value holds the request's parameters, looked
     * up by name.
     */
    private fun lastListingRequest() = StandIn.server.requests.last { it.key == "api/v2/get_listing" }.value

    @Test
    fun viewAllListsTheListingsInTheOrderOfTheSortSheetAndATapOpensOne() {
        val browse = browse()
        StandIn.idleUntil { titles(browse).size == 3 }
        assertEquals(listOf("Ladder", "Cordless drill", "Mirrorless camera"), titles(browse)) // the config's sort: price up
        // Each pair is a sort option's view id and the title order it must produce. The sort sheet
        // is reopened through llSort before every option.
        for ((option, order) in listOf(
            R.id.tvPopular to listOf("Mirrorless camera", "Ladder", "Cordless drill"),
            R.id.priceHighToLow to listOf("Mirrorless camera", "Cordless drill", "Ladder"),
            R.id.tvNew to listOf("Ladder", "Cordless drill", "Mirrorless camera")
        )) {
            browse.findViewById<View>(R.id.llSort).performClick()
            browse.findViewById<View>(option).performClick()
            StandIn.idleUntil { titles(browse) == order }
        }
        // Only the last option's request is checked: tvNew must ask for created_at in DESC order.
        assertEquals("created_at" to "DESC", lastListingRequest().let { it["order_by"] to it["order"] })
        StandIn.tap(browse, "Ladder")
        // The tap starts the detail for a result, so it is read from the shadow's
        // started-for-result record rather than waited for as an opened activity.
        val detail = shadowOf(browse).nextStartedActivityForResult
        assertEquals(ProductDetailActivity::class.java.name, detail.intent.component!!.className)
        assertEquals("102", detail.intent.getStringExtra("product_id"))
    }

    @Test
    fun aCategoryOfTheHomePageListsOnlyItsListingsUnderItsBanner() {
        // Here the open action taps the home page's Cameras category instead of view all.
        val browse = browse { StandIn.tap(it, "Cameras") }
        StandIn.idleUntil { titles(browse).isNotEmpty() }
        assertEquals(listOf("Mirrorless camera"), titles(browse))
        // The category id travels as the string "2", and a category view shows bannerLL.
        assertEquals("2", lastListingRequest()["category_ids"])
        assertTrue(browse.findViewById<View>(R.id.bannerLL).isShown)
    }

    @Test
    fun theMenuSwitchesBetweenGridListAndMap() {
        val browse = browse()
        StandIn.idleUntil { titles(browse).size == 3 }
        // Opens HomeMenuDialog, taps one entry, and waits until the dialog is gone, so the next
        // pick cannot find the old dialog.
        fun pick(entry: Int) {
            browse.findViewById<View>(R.id.menuIV).performClick()
            // Waiting for it.view != null ensures the dialog's view exists before findViewById
            // searches it.
            StandIn.idleUntil { browse.supportFragmentManager.fragments.any { it is HomeMenuDialog && it.view != null } }
            val menu = browse.supportFragmentManager.fragments.first { it is HomeMenuDialog }
            menu.requireView().findViewById<View>(entry).performClick()
            StandIn.idleUntil { browse.supportFragmentManager.fragments.none { it is HomeMenuDialog } }
        }
        // The browser starts in grid, shown by tvProductNameGrid.
        assertTrue(browse.findViewById<View>(R.id.tvProductNameGrid).isShown)
        pick(R.id.listTV)
        assertTrue(browse.findViewById<View>(R.id.tvProductNameList).isShown)
        pick(R.id.GridTV)
        assertTrue(browse.findViewById<View>(R.id.tvProductNameGrid).isShown)
        pick(R.id.mapTV)
        // The map is the real MapFragment; no Play services here hand it a GoogleMap, so the list stays
        assertTrue(browse.fragmentManager.findFragmentById(R.id.map) is MapFragment)
        // After map is picked, all three titles are still on screen.
        assertEquals(3, titles(browse).size)
    }

    /** Runs [block] with ten more listings ("Tent 1" to "Tent 10", dearer than the seeded ones), so the browser has a second page. */
    private fun withTents(block: () -> Unit) {
        // Adds ten copies of the second listing in place, with ids 9101 to 9110 and prices 101 to
        // 110. With prices ascending, they sort after the drill and push the camera to the second
        // page.
        val listings = StandIn.server.state().getAsJsonArray("listings")
        val tents = (1..10).map { n ->
            listings[1].asJsonObject.deepCopy().also {
                it.addProperty("listing_id", 9100 + n)
                it.addProperty("title", "Tent $n")
                it.addProperty("price_float", 100 + n)
                listings.add(it)
            }
        }
        // finally removes exactly the added objects, so later tests see only the seeded listings
        // even if block fails.
        try {
            block()
        } finally {
            tents.forEach { listings.remove(it) }
        }
    }

    /** Scrolls [browse] to its end and waits for the second page, which holds the camera. */
    private fun nextPage(browse: HomeActivity) {
        val scroll = browse.findViewById<NestedScrollView>(R.id.scrollView)
        // Scrolling to the child's bottom minus the viewport height brings the last pixel to the
        // bottom edge, the end of the list.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // What drawing the scrolled frame does (the host draws no frames): the scroll listeners hear of it
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        StandIn.waitUntil { StandIn.texts(browse).contains("Mirrorless camera") }
        // The next-page request asks for page 2.
        assertEquals("2", lastListingRequest()["page"])
    }

    @Test
    fun pullingDownReloadsAndScrollingToTheEndLoadsTheNextPage() = withTents {
        val browse = browse()
        StandIn.idleUntil { titles(browse).contains("Ladder") }
        assertFalse(StandIn.texts(browse).contains("Mirrorless camera"))
        // Counts listing requests before the pull, so the wait below can spot a new one.
        val pages = StandIn.server.requests.count { it.key == "api/v2/get_listing" }
        pullDown(browse.findViewById(R.id.svHome))
        StandIn.waitUntil { StandIn.server.requests.count { it.key == "api/v2/get_listing" } > pages }
        // A refresh asks for page 1 again.
        assertEquals("1", lastListingRequest()["page"])
        nextPage(browse)
    }

    @Test
    fun clearingTheSearchAfterTheNextPageListsTheFirstPageAgain() = withTents {
        val browse = browse()
        StandIn.idleUntil { titles(browse).contains("Ladder") }
        // Loading page 2 first is what gives the clear something to undo: it must go back to page
        // 1.
        nextPage(browse)
        browse.findViewById<View>(R.id.rl_Cross).performClick()
        // After the clear only the first page is shown. With the tents present, that page has
        // Ladder and Cordless drill but not the camera.
        StandIn.waitUntil { StandIn.callsAnswered() && titles(browse) == listOf("Ladder", "Cordless drill") }
        assertEquals("1", lastListingRequest()["page"])
    }

    @Test
    fun theHourPricesShownWhenTheScreenTurnsAreShownAgain() {
        // A listing priced by the hour. Its card offers View prices, which opens a DayTimeDialog.
        Bookings.newListing(103, "Pressure washer", """{"unit_type":"dateTime","unit_type_text":"hour",
            "datetime_combination_pricing_unit":"Hour","listing_datetime_prices":[{"unit":"Hour","price_float":4.0}]}""")
        try {
            val browse = browse()
            StandIn.idleUntil { StandIn.texts(browse).contains("View prices") }
            StandIn.tap(browse, "View prices")
            StandIn.idleUntil { browse.supportFragmentManager.fragments.any { it is DayTimeDialog } }
            // recreate turns the screen, so the restored dialog is looked up on turned, the new
            // activity.
            val turned = StandIn.recreate(browse)
            StandIn.idleUntil { turned.supportFragmentManager.fragments.any { it is DayTimeDialog && it.view != null } }
            val prices = turned.supportFragmentManager.fragments.first { it is DayTimeDialog }.requireView()
            // The assertion message lists the texts found, showing what was there on failure.
            assertTrue(StandIn.texts(prices).toString(), StandIn.texts(prices).containsAll(listOf("Hour", "$4.00")))
        } finally {
            // Bookings.clear removes the added listing however the test ends.
            Bookings.clear()
        }
    }

    private fun pullDown(refresh: SwipeRefreshLayout) {
        // All events share one down time, and each move's event time is offset by its y, so the
        // gesture reads as a steady drag.
        val start = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        // Fifteen moves, y 60 to 900 in steps of 60, drag 890 pixels below the down point at y 10.
        for (y in 60..900 step 60) refresh.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 100f, 900f, 0))
        // The spinner's view animation ends in a drawn frame, and the host draws none: end it as that frame does
        val spinner = (0 until refresh.childCount).map { refresh.getChildAt(it) }.first { it.animation != null }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    @Test
    fun aLocationFixListsTheListingsAroundIt() {
        val browse = browse()
        StandIn.idleUntil { titles(browse).size == 3 }
        // The fix at 40.72, -74.0 is handed to the activity directly.
        val fix = Location("fused")
        fix.latitude = 40.72
        fix.longitude = -74.0
        try {
            browse.onLocationChanged(fix, 2) // what Play services' fused location hands the app
            // Around this point only Cordless drill and Ladder are listed, in that order.
            StandIn.idleUntil { titles(browse) == listOf("Cordless drill", "Ladder") }
            // The coordinates travel as text made from the doubles, so -74.0 keeps its trailing
            // .0.
            assertEquals("40.72" to "-74.0", lastListingRequest().let { it["latitude"] to it["longitude"] })
        } finally {
            // LocationUtils holds the fix in shared fields, so they are reset to 0.0 for later
            // tests.
            LocationUtils.latitude = 0.0
            LocationUtils.longitude = 0.0
        }
    }

    @Test
    fun theFilterNarrowsTheListingAndClearingItListsEverythingAgain() {
        val browse = browse()
        StandIn.idleUntil { titles(browse).size == 3 }
        browse.findViewById<View>(R.id.llFilter).performClick()
        val filter = StandIn.opened(FilterActivity::class.java)
        // callsAnswered must also hold, so the filter's requests have finished before its category
        // row is tapped.
        StandIn.idleUntil { StandIn.texts(filter).contains("All categories") && StandIn.callsAnswered() }
        filter.findViewById<View>(R.id.llFilterCategory).performClick()
        val picker = StandIn.opened(AllCategories::class.java)
        StandIn.tap(picker, "Tools")
        // returnResult hands the picker's choice back to the filter, which then shows that
        // category's condition choices.
        StandIn.returnResult(filter, picker)
        assertTrue(StandIn.texts(filter).toString(), StandIn.texts(filter).containsAll(listOf("Tools", "Condition", "New", "Used")))
        filter.findViewById<EditText>(R.id.etPriceFilterMax).setText("10")
        filter.findViewById<View>(R.id.btnSaveFilter).performClick()
        // Saving returns the filter to the browser, which asks again with category_ids 1 and
        // price_max 10.
        StandIn.returnResult(browse, filter)
        StandIn.idleUntil { titles(browse) == listOf("Ladder") }
        assertEquals("1" to "10", lastListingRequest().let { it["category_ids"] to it["price_max"] })
        assertTrue(browse.findViewById<View>(R.id.bannerLL).isShown)

        browse.findViewById<View>(R.id.llFilter).performClick()
        val again = StandIn.opened(FilterActivity::class.java)
        // The filter reopens with the saved maximum, so its values are kept between openings.
        assertEquals("10", again.findViewById<EditText>(R.id.etPriceFilterMax).text.toString())
        assertTrue(StandIn.texts(again).contains("Tools"))
        again.findViewById<View>(R.id.btnClearFilter).performClick()
        StandIn.returnResult(browse, again)
        StandIn.idleUntil { titles(browse).size == 3 }
        // Clearing brings back all three titles and hides the banner.
        assertFalse(browse.findViewById<View>(R.id.bannerLL).isShown)
    }
}
