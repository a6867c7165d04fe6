/*
 * Drives the product detail screen end to end against the StandIn server. Each test signs in or
 * stays a guest, inserts a fresh listing into the server's JSON state and opens it by tapping its
 * title on the home page, then acts on the screen and checks both the views and the stored state.
 * addListing puts each listing first in the listings array and records it in added, so the @After
 * step takes it out again. openFromHome keeps the home activity in home, so ownerChooses and the
 * favourite test can hand the detail's result back to it. Tests that change app_config set the
 * flag back to true in a finally block.
 */
package com.talreRix.activity

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.product.raseel.R
import com.talreRix.dialog.AllCommentFragment
import com.talreRix.homepage.HomePageActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductDetailActivityTest {

    /**
     * A getter, so each use asks the server for its current state instead of holding a reference
     * taken when the test instance was built.
     */
    private val listings get() = StandIn.server.state().getAsJsonArray("listings")
    /**
     * Exactly the listings addListing inserted, so removeListings touches nothing seeded.
     */
    private val added = ArrayList<JsonObject>()
    /**
     * Set by openFromHome, so it must run before anything that returns a result to the home page.
     */
    private lateinit var home: HomePageActivity

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /**
     * Removal goes by element equality; a listing the server already dropped, as in the delete
     * test, is simply not found.
     */
    @After
    fun removeListings() = added.forEach { listings.remove(it) }

    /** A fresh listing of Ana's (a copy of the drill) with two images, a custom field value and [comments] by Ana. */
    private fun addListing(title: String, vararg comments: String): JsonObject {
        // deepCopy keeps later edits to the new listing away from the seeded first listing.
        val copy = listings[0].asJsonObject.deepCopy()
        // One above the largest stored id: ids 1, 7 and 3 give 8, so the new id never collides.
        copy.addProperty("listing_id", listings.maxOf { it.asJsonObject["listing_id"].asInt } + 1)
        copy.addProperty("title", title)
        val image = """{"get_image_url":"${StandIn.server.url()}images/drill.png"}"""
        copy.add("listing_images", JsonParser.parseString("[$image,$image]"))
        copy.add("custom_field_values", JsonParser.parseString(
            """[{"type":"DropdownField","cname":"Condition","custom_field_id":11,"final_value":["Used"]}]"""))
        // Ids rise from 9000 by position, so three comments get 9000, 9001 and 9002, all by p-2,
        // the listing's owner; List.toString writes [a, b], which parses as a JSON array, and no
        // comments give [].
        copy.add("comments", JsonParser.parseString(comments.mapIndexed { i, text ->
            """{"id":${9000 + i},"content":"$text","updated_at":"2026-11-12T08:30:00.000Z","person":{"id":"p-2"}}"""
        }.toString()))
        // First in the state, so that it leads the Tools row of the home page.
        val others = (0 until listings.size()).map { listings.remove(0) }
        (listOf(copy) + others).forEach(listings::add)
        added.add(copy)
        return copy
    }

    /** Starts the app and taps the listing on the home page, as a user does ([meanwhile] runs before the tap). */
    private fun openFromHome(title: String, meanwhile: () -> Unit = {}): ProductDetailActivity {
        StandIn.startLauncher()
        home = StandIn.opened(HomePageActivity::class.java)
        // The tap needs a view with that title, so the home page must have loaded it first.
        StandIn.idleUntil { title in StandIn.texts(home) }
        // Runs after the home page shows the listing but before the detail screen fetches it, so a
        // test can change the server state in between.
        meanwhile()
        StandIn.tap(home, title)
        val detail = StandIn.opened(ProductDetailActivity::class.java)
        // Ends on either a loaded description or a toast; the closed-listing test relies on the
        // toast branch.
        StandIn.idleUntil { detail.productDescription != null || ShadowToast.getTextOfLatestToast() != null }
        return detail
    }

    /**
     * isShown is false when the view or any ancestor is not visible, so a hidden section counts as
     * not shown.
     */
    private fun shown(detail: ProductDetailActivity, id: Int) = detail.findViewById<View>(id).isShown

    @Test
    fun aVisitorSeesTheListingWithItsImagesFieldsListerAndComments() {
        // p-1 is not the owner, which decides the chat, heart and menu checks below.
        StandIn.signIn("p-1", "token-sam")
        addListing("Hedge trimmer", "Sharp blades")
        val detail = openFromHome("Hedge trimmer")
        val texts = StandIn.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("Hedge trimmer", "$12.50/day",
            "18V drill with two batteries", "Condition", "Used", "1 Main St", "Ana R", "Sharp blades")))
        val slider = detail.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(2, slider.adapter!!.count)
        // Reaching page 1 with no swipe shows the slider advances by itself.
        StandIn.idleUntil { slider.currentItem == 1 } // the slideshow moves on every 4 s
        // A non-owner gets chat and the heart but not the owner's menu.
        assertTrue(shown(detail, R.id.buttonChat) && shown(detail, R.id.rl_Cheklikeunlike))
        assertFalse(shown(detail, R.id.menuDot))
    }

    @Test
    fun aCommentIsPostedThenDeletedInTheFullListAndTheDetailFollows() {
        StandIn.signIn("p-1", "token-sam")
        // Four seeded comments, so the posted one becomes the fifth, at index 4.
        val listing = addListing("Tile cutter", "One", "Two", "Three", "Four")
        val detail = openFromHome("Tile cutter")
        detail.findViewById<EditText>(R.id.commentET).setText("Wet or dry?")
        detail.findViewById<View>(R.id.postComment).performClick()
        // The link shows at five comments and the last assertion expects it hidden at four, so it
        // appears only above four.
        StandIn.idleUntil { shown(detail, R.id.viewAllComment) }
        assertEquals("Wet or dry?", listing["comments"].asJsonArray[4].asJsonObject["content"].asString)

        detail.findViewById<View>(R.id.viewAllComment).performClick()
        // Waits until the fragment tagged all_comments has inflated its view.
        StandIn.idleUntil { detail.supportFragmentManager.findFragmentByTag("all_comments")?.view != null }
        val all = detail.supportFragmentManager.findFragmentByTag("all_comments") as AllCommentFragment
        val rows = all.requireView().findViewById<RecyclerView>(R.id.allCommentRC)
        StandIn.idleUntil { rows.childCount > 0 }
        assertEquals(5, rows.adapter!!.itemCount)
        // Only Sam's own comment, the last of five, has a delete icon.
        fun icon(row: Int) = rows.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<View>(R.id.ivDeleteReview)
        // Row 0 is p-2's comment, so p-1 gets no delete icon on it.
        assertFalse(icon(0)!!.isShown)
        // icon returns null for a row not laid out, so row 4 is scrolled into view first.
        rows.scrollToPosition(4)
        StandIn.idleUntil { icon(4)?.isShown == true }
        icon(4)!!.performClick()
        // Confirms in the dialog that the delete icon opens.
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        StandIn.idleUntil { rows.adapter!!.itemCount == 4 }
        assertEquals(4, listing["comments"].asJsonArray.size())
        // The detail screen follows the deletion made in the full list.
        assertFalse(shown(detail, R.id.viewAllComment))
    }

    /** The owner picks [option] in the detail screen's menu and confirms it. */
    private fun ownerChooses(title: String, option: String) {
        // p-2 owns the copied listing.
        StandIn.signIn("p-2", "token-ana")
        val detail = openFromHome(title)
        // An owner gets neither chat nor the heart.
        assertFalse(shown(detail, R.id.buttonChat) || shown(detail, R.id.rl_Cheklikeunlike))
        detail.findViewById<View>(R.id.menuDot).performClick()
        val menu = ShadowDialog.getLatestDialog().window!!.decorView
        // The menu fills in after it opens, so its items are waited for.
        StandIn.idleUntil { "Delete Listing" in StandIn.texts(menu) }
        assertTrue(StandIn.texts(menu).containsAll(listOf("Edit Listing", "Close Listing", "Delete Listing")))
        StandIn.tap(menu, option)
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        // Confirming finishes the detail screen; returnResult passes its result to home, which
        // must then drop the title.
        StandIn.idleUntil { detail.isFinishing }
        StandIn.returnResult(home, detail)
        assertFalse(title in StandIn.texts(home))
        // The seeded Cordless drill listing stays, so the home page keeps its other listings after
        // the change.
        assertTrue("Cordless drill" in StandIn.texts(home))
    }

    @Test
    fun theOwnerClosesTheListingAndTheHomePageDropsIt() {
        val listing = addListing("Paint sprayer")
        ownerChooses("Paint sprayer", "Close Listing")
        // Closing keeps the listing in the state and sets open to false.
        assertFalse(listing["open"].asBoolean)
    }

    @Test
    fun theOwnerDeletesTheListingAndTheHomePagesGridDropsIt() {
        val listing = addListing("Pressure washer")
        // Community 6570's config; with landing_page_enabled off the test checks the home page's
        // grid, and the finally turns it back on even if a step fails.
        val config = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570").getAsJsonObject("app_config")
        config.addProperty("landing_page_enabled", false)
        try {
            ownerChooses("Pressure washer", "Delete Listing")
        } finally {
            config.addProperty("landing_page_enabled", true)
        }
        // Unlike closing, deleting takes the listing out of the stored array.
        assertFalse(listings.contains(listing))
    }

    @Test
    fun theHeartMakesTheListingAFavouriteAndTheHomePageShowsIt() {
        StandIn.signIn("p-1", "token-sam")
        val listing = addListing("Sander")
        val detail = openFromHome("Sander")
        detail.findViewById<View>(R.id.rl_Cheklikeunlike).performClick()
        // p-1's stored record, where the server keeps favorite_listing_ids.
        val sam = StandIn.server.state().getAsJsonArray("people").first { it.asJsonObject["person_id"].asString == "p-1" }.asJsonObject
        try {
            // Waits for the id to be stored and for every call to be answered; the finally removes
            // the id so later tests start without it.
            StandIn.idleUntil { sam["favorite_listing_ids"].asJsonArray.contains(listing["listing_id"]) && StandIn.callsAnswered() }
        } finally {
            sam["favorite_listing_ids"].asJsonArray.remove(listing["listing_id"])
        }
        detail.onBackPressed()
        StandIn.returnResult(home, detail)
        // Relies on PorterDuffColorFilter equality by colour and mode.
        val red = PorterDuffColorFilter(detail.getColor(R.color.color_red), PorterDuff.Mode.SRC_ATOP)
        // The changed row replaces the old one once its change animation has run.
        StandIn.waitUntil { home.findViewById<RecyclerView>(R.id.categoryOneRV).findViewById<ImageView>(R.id.favImg).colorFilter == red }
    }

    @Test
    fun aGuestGetsNoHeartNorDeleteIconsAndIsSentToSignInToComment() {
        // No signIn, so the screen is seen as a guest.
        addListing("Jigsaw", "Smooth cuts")
        val detail = openFromHome("Jigsaw")
        assertFalse(shown(detail, R.id.rl_Cheklikeunlike) || shown(detail, R.id.menuDot))
        // The first row of the detail's own comment list.
        val row = detail.findViewById<RecyclerView>(R.id.rvReview).getChildAt(0)
        assertFalse(row.findViewById<View>(R.id.ivDeleteReview).isShown)
        detail.findViewById<EditText>(R.id.commentET).setText("Hi")
        detail.findViewById<View>(R.id.postComment).performClick()
        // A guest's post starts SplashActivity instead of sending the comment.
        assertEquals(SplashActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun anAdminManagesAnyListingAndDeletesAnyCommentFromTheDetailList() {
        StandIn.signIn("p-3", "token-admin")
        val listing = addListing("Chainsaw", "Loud")
        val detail = openFromHome("Chainsaw")
        // An admin gets the owner's menu as well as chat.
        assertTrue(shown(detail, R.id.menuDot) && shown(detail, R.id.buttonChat))
        val rows = detail.findViewById<RecyclerView>(R.id.rvReview)
        // An admin's delete icon shows on another person's comment.
        val icon = rows.getChildAt(0).findViewById<View>(R.id.ivDeleteReview)
        assertTrue(icon.isShown)
        icon.performClick()
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Yes")
        StandIn.idleUntil { rows.adapter!!.itemCount == 0 }
        assertEquals(0, listing["comments"].asJsonArray.size())
    }

    @Test
    fun anEmptyCommentIsRefusedByTheAppAndARefusedOneShowsTheServersMessage() {
        StandIn.signIn("p-1", "token-sam")
        val listing = addListing("Router")
        val detail = openFromHome("Router")
        // Only spaces; the toast is read without waiting, so the refusal happens on the click
        // itself.
        detail.findViewById<EditText>(R.id.commentET).setText("   ")
        detail.findViewById<View>(R.id.postComment).performClick()
        assertEquals("Please enter a comment.", ShadowToast.getTextOfLatestToast())
        val config = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570").getAsJsonObject("app_config")
        // The server now refuses comments and the app shows its message.
        config.addProperty("listing_comments_in_use", false)
        try {
            detail.findViewById<EditText>(R.id.commentET).setText("Any bits?")
            detail.findViewById<View>(R.id.postComment).performClick()
            StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "Comments are turned off in this marketplace" }
        } finally {
            config.addProperty("listing_comments_in_use", true)
        }
        assertEquals(0, listing["comments"].asJsonArray.size())
        // A refused comment stays in the box.
        assertEquals("Any bits?", detail.findViewById<EditText>(R.id.commentET).text.toString())
    }

    @Test
    fun aBareListingHidesItsEmptySectionsAndAnEventItsPrice() {
        StandIn.signIn("p-1", "token-sam")
        val listing = addListing("Workbench")
        // Removing these keys and emptying the images leaves a listing with none of its optional
        // sections.
        for (key in listOf("description", "location", "custom_field_values")) listing.remove(key)
        listing.add("listing_images", JsonParser.parseString("[]"))
        listing.addProperty("price_enabled", false)
        val detail = openFromHome("Workbench")
        assertTrue(shown(detail, R.id.ivNoImage))
        for (id in listOf(R.id.viewpager, R.id.tvPricePerValue, R.id.tvAboutThisListing, R.id.llCustomFields, R.id.llLocationDetail)) {
            // The resource entry name as message tells which view is wrongly shown.
            assertFalse(detail.resources.getResourceEntryName(id), shown(detail, id))
        }
    }

    @Test
    fun aListingClosedMeanwhileShowsTheServersMessage() {
        StandIn.signIn("p-1", "token-sam")
        val listing = addListing("Scaffold")
        // Closed after the home page lists it but before the tap, so the detail's fetch gets the
        // server's message.
        openFromHome("Scaffold") { listing.addProperty("open", false) }
        assertEquals("This listing has been closed", ShadowToast.getTextOfLatestToast())
    }
}
