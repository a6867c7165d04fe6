package com.talreRix.homepage

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.activity.ProductDetailActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Before
    fun pointAtStandIn() {
        StandIn.useServer()
        StandIn.fixedHosts
    }

    private fun search(): SearchActivity {
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        home.findViewById<View>(R.id.search).performClick()
        return StandIn.opened(SearchActivity::class.java)
    }

    private fun listingRequests() = StandIn.server.requests.filter { it.key == "api/v2/get_listing" }.map { it.value }

    @Test
    fun typingSearchesOnceThePauseIsOverAndATapOpensTheListing() {
        val search = search()
        val before = listingRequests().size
        // Two quick edits must produce a single request that carries only the final text.
        search.findViewById<EditText>(R.id.searchByName).setText("dri")
        search.findViewById<EditText>(R.id.searchByName).setText("drill")
        StandIn.waitUntil { StandIn.texts(search).contains("Cordless drill") }
        assertEquals(listOf("drill"), listingRequests().drop(before).map { it["search_text"] })
        assertFalse(StandIn.texts(search).contains("Ladder"))
        StandIn.tap(search, "Cordless drill")
        val detail = shadowOf(search).nextStartedActivityForResult
        assertEquals(ProductDetailActivity::class.java.name, detail.intent.component!!.className)
        assertEquals("101", detail.intent.getStringExtra("product_id"))
    }

    @Test
    fun nothingFoundSaysSoAndScrollingToTheEndLoadsTheNextPage() {
        val listings = StandIn.server.state().getAsJsonArray("listings")
        // Twelve copies of the second listing, with ids 9201 to 9212 and titles "Yurt 01" to "Yurt
        // 12"; %02d pads the number to two digits.
        val yurts = (1..12).map { n ->
            listings[1].asJsonObject.deepCopy().also {
                it.addProperty("listing_id", 9200 + n)
                it.addProperty("title", "Yurt %02d".format(n))
                listings.add(it)
            }
        }
        try {
            val search = search()
            search.findViewById<EditText>(R.id.searchByName).setText("submarine")
            // No listing matches, so the no-results toast must appear.
            StandIn.waitUntil { ShadowToast.showedToast(search.getString(R.string.no_result_found)) }
            search.findViewById<EditText>(R.id.searchByName).setText("Yurt")
            StandIn.waitUntil { StandIn.texts(search).contains("Yurt 01") }
            // The Yurt search is requested sorted by title, ascending.
            assertEquals("title" to "ASC", listingRequests().last().let { it["order_by"] to it["order"] })
            // Scrolling far past the end reaches the last loaded row, which must request page 2;
            // afterwards the adapter ends up holding all 12 yurts.
            search.findViewById<RecyclerView>(R.id.searchRV).scrollBy(0, 100_000)
            StandIn.waitUntil { listingRequests().last()["page"] == "2" }
            StandIn.idleUntil { (search.findViewById<RecyclerView>(R.id.searchRV).adapter?.itemCount ?: 0) == 12 }
        } finally {
            // Removed in finally so the added listings never reach other tests.
            yurts.forEach { listings.remove(it) }
        }
    }

    /** Picks Boston in [search]'s open sheet and waits for the listings around it. */
    private fun pickBoston(search: SearchActivity) {
        StandIn.idleUntil { search.supportFragmentManager.fragments.any { it is SearchBottomSheetFragment && it.view != null } }
        val sheet = search.supportFragmentManager.fragments.first { it is SearchBottomSheetFragment }.requireView()
        sheet.findViewById<EditText>(R.id.etSearch).setText("Boston")
        // Waits for the place suggestions to arrive before tapping one.
        StandIn.waitUntil { StandIn.texts(sheet).contains("MA, USA") }
        StandIn.tap(sheet.findViewById<View>(R.id.rvSearchList), "Boston")
        StandIn.waitUntil { StandIn.texts(search).contains("Mirrorless camera") }
        assertEquals("Boston, MA, USA", search.findViewById<android.widget.TextView>(R.id.tvFilterAddress).text.toString())
    }

    @Test
    fun aPlacePickedInTheSheetLimitsTheSearchToItsSurroundings() {
        val search = search()
        search.findViewById<View>(R.id.locationSearch).performClick()
        pickBoston(search)
        // Boston's coordinates go to the listing call as strings, and Ladder is no longer among
        // the results.
        assertEquals("42.3601" to "-71.0589", listingRequests().last().let { it["latitude"] to it["longitude"] })
        assertFalse(StandIn.texts(search).contains("Ladder"))
        // The picked suggestion's details were requested from the place details endpoint by its
        // place id.
        assertTrue(StandIn.server.requests.any { it.key == "maps/api/place/details/json" && it.value["placeid"] == "place-boston" })
    }

    @Test
    fun theSheetOpenWhenTheScreenTurnsStillHandsThePickedPlaceToTheSearch() {
        val search = search()
        search.findViewById<View>(R.id.locationSearch).performClick()
        StandIn.idleUntil { search.supportFragmentManager.fragments.any { it is SearchBottomSheetFragment } }
        // The sheet exists before the recreate; pickBoston then works with the sheet restored in
        // the new activity.
        pickBoston(StandIn.recreate(search))
    }
}
