/*
 * Top-level helpers build a seller with listings on StandIn's server and walk to My listings
 * through the side menu. The class uses them to test the seller's grid and list views, deletion
 * from the detail screen, and the empty state. Each test signs in a fresh seller in @Before. It
 * drops that seller's listings in @After, so listings added by one test do not show up in the
 * next.
 */
package com.talreRix.activity

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.product.raseel.R
import com.talreRix.appdata.Codes
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.Bookings
import com.talreRix.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A listing of [seller]'s in the stand-in: a copy of Ana's cordless drill (Tools, Power tools, Rent per day) titled [title]. */
fun ownListing(seller: String, title: String): JsonObject {
    val listings = StandIn.server.state().getAsJsonArray("listings")
    // deepCopy leaves the seeded listing untouched when the copy's fields are overwritten. first
    // throws if listing 101 is gone.
    val listing = listings.first { it.asJsonObject["listing_id"].asInt == 101 }.asJsonObject.deepCopy()
    // The new id is one above the largest present; if the largest is 103, the copy gets 104.
    // Repeated calls therefore never reuse an id.
    listing.addProperty("listing_id", listings.maxOf { it.asJsonObject["listing_id"].asInt } + 1)
    listing.addProperty("title", title)
    listing.addProperty("author_id", seller)
    listings.add(listing)
    return listing
}

/** A new signed-in seller; returns the person id. */
fun newSeller(): String {
    // useServer runs first, because @Before calls this before anything else has pointed the app at
    // the server.
    StandIn.useServer()
    val (id, token) = StandIn.newPerson()
    StandIn.signIn(id, token)
    return id
}

/** Takes [seller]'s listings out of the stand-in again. */
fun dropListingsOf(seller: String) {
    // Removes every listing whose author_id is the seller, not only those made by ownListing.
    StandIn.server.state().getAsJsonArray("listings").removeAll { it.asJsonObject["author_id"].asString == seller }
}

/** From the app's start: the home page, its side menu, My listings once they have come. */
fun myListings(): Pair<HomePageActivity, MyListingActivity> {
    StandIn.startLauncher()
    val home = StandIn.opened(HomePageActivity::class.java)
    val mine = sideMenu(home, R.id.llMyListings, MyListingActivity::class.java)
    Bookings.answered()
    return home to mine
}

/** Taps [title] in My listings: the listing's detail once it has come. */
fun MyListingActivity.open(title: String): ProductDetailActivity {
    StandIn.tap(this, title)
    val detail = StandIn.opened(ProductDetailActivity::class.java)
    // productDescription stays null until the detail's request has been answered.
    StandIn.idleUntil { detail.productDescription != null }
    return detail
}

@RunWith(RobolectricTestRunner::class)
class MyListingActivityTest {

    private lateinit var seller: String

    @Before
    fun signIn() {
        seller = newSeller()
    }

    @After
    fun removeListings() = dropListingsOf(seller)

    @Test
    fun theSellersListingsShowAsGridOrListAndADeletionInTheDetailDropsIt() {
        ownListing(seller, "Angle grinder")
        // The second listing has open set to false, yet it still appears in My listings.
        ownListing(seller, "Belt sander").addProperty("open", false)
        val (_, mine) = myListings()
        val rows = mine.findViewById<RecyclerView>(R.id.rvMyListing)
        assertTrue(StandIn.texts(mine).containsAll(listOf("My Listings", "Angle grinder", "Belt sander")))
        // The seeded drill belongs to another person, so it is not listed.
        assertFalse(StandIn.texts(mine).contains("Cordless drill"))
        // The grid has two columns. Tapping ivList replaces the GridLayoutManager, and ivGrid then
        // shows to switch back.
        assertEquals(2, (rows.layoutManager as GridLayoutManager).spanCount)
        mine.findViewById<View>(R.id.ivList).performClick()
        assertFalse(rows.layoutManager is GridLayoutManager)
        StandIn.idleUntil { StandIn.texts(mine).contains("Angle grinder") }
        assertTrue(mine.findViewById<View>(R.id.ivGrid).isShown)

        val detail = mine.open("Angle grinder")
        // A detail opened from My listings carries chekntent set to "1".
        assertEquals("1", detail.intent.getStringExtra("chekntent"))
        detail.findViewById<View>(R.id.menuDot).performClick()
        // Waits until the menu dialog shows Delete Listing. The confirmation then becomes the
        // latest dialog and is answered Yes.
        StandIn.idleUntil { "Delete Listing" in StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView) }
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Delete Listing")
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        StandIn.idleUntil { detail.isFinishing }
        // The detail's result goes back to My listings, which drops the deleted row while keeping
        // the other.
        StandIn.returnResult(mine, detail)
        Bookings.answered()
        assertFalse(StandIn.texts(mine).contains("Angle grinder"))
        assertTrue(StandIn.texts(mine).contains("Belt sander"))
        mine.onBackPressed()
        // Back after a deletion reports Codes.PostEditEvent.DELETE under status.
        assertEquals(Codes.PostEditEvent.DELETE, shadowOf(mine).resultIntent.getIntExtra("status", -1))
    }

    @Test
    fun withoutListingsTheEmptyStateShowsAndBackReportsNoChange() {
        val (_, mine) = myListings()
        // With no listings, the empty view shows and the content view stays hidden.
        assertTrue(mine.findViewById<View>(R.id.rlNoProductListing).isShown)
        assertFalse(mine.findViewById<View>(R.id.rlMyListingContent).isShown)
        mine.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(mine).resultCode)
        // The status extra is -1, not the default 0 passed here, so it is set explicitly when
        // nothing changed.
        assertEquals(-1, shadowOf(mine).resultIntent.getIntExtra("status", 0))
    }
}
