package com.talreRix.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.product.raseel.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditListingActivityTest {

    /**
     * The id of the seller signed in for this test, whose listings are removed afterwards.
     */
    private lateinit var seller: String

    @Before
    fun signIn() {
        seller = newSeller()
    }

    @After
    fun removeListings() {
        // Removes the listings made for this seller and then the bookings state, so later tests
        // start clean.
        dropListingsOf(seller)
        Bookings.clear()
    }

    /** [seller]'s listing [title] (used, expiring in 60 days, then [change]d), opened for editing from My listings and its detail's menu. */
    private fun editFromMyListings(title: String, values: String =
            """[{"type":"DropdownField","cname":"Condition","custom_field_id":11,"option_selected_ids":[111],"final_value":["New"]}]""",
            change: JsonObject.() -> Unit = {}
    ): Triple<MyListingActivity, ProductDetailActivity, EditListingActivity> {
        val listing = ownListing(seller, title)
        // change runs before the expiry date and custom values are set, so it cannot override
        // those two.
        listing.change()
        listing.addProperty("valid_until", Bookings.day(60) + "T00:00:00.000Z")
        listing.add("custom_field_values", JsonParser.parseString(values))
        val (_, mine) = myListings()
        val detail = mine.open(title)
        detail.findViewById<View>(R.id.menuDot).performClick()
        // The detail's menu is a dialog that is filled in after the tap, so the wait lasts until
        // Edit Listing appears in it.
        StandIn.idleUntil { "Edit Listing" in StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView) }
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Edit Listing")
        val edit = StandIn.opened(EditListingActivity::class.java)
        // Waits for the edit screen's calls to be answered, so the form is filled before the test
        // reads it.
        Bookings.answered()
        return Triple(mine, detail, edit)
    }

    private fun EditListingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the listing from the server state by id, so it reflects what the save stored.
     */
    private fun listing(id: Int): JsonObject = StandIn.server.state().getAsJsonArray("listings")
        .map { it.asJsonObject }.first { it["listing_id"].asInt == id }

    @Test
    fun theOwnerEditsTheFilledFormAndTheDetailAndMyListingsShowTheChanges() {
        StandIn.fixedHosts // the upload host, answered by the stand-in
        val (mine, detail, edit) = editFromMyListings("Hammer drill")
        // The expiry field shows the date 60 days on, in the app's display format.
        assertEquals(listOf("Tools", "Power tools", "Rent", "Hammer drill", "12.5", "1 Main St", Bookings.named(Bookings.day(60))),
            listOf(R.id.etCategory, R.id.etSubCategory, R.id.etListingType, R.id.etListingTitle, R.id.etPriceValue,
                R.id.etLocationPosting, R.id.etExpiryDate).map { edit.text(it) })
        val condition = edit.findViewById<ViewGroup>(R.id.rlCustomFieldPosting).getChildAt(0)
        assertEquals("New", condition.findViewById<TextView>(R.id.tvDropDownValue).text.toString())
        // The listing's two blocked dates and its per-day unit are shown on the form.
        assertTrue(StandIn.texts(edit).containsAll(listOf("15 Jan 2027", "16 Jan 2027", "Per day")))

        edit.findViewById<EditText>(R.id.etListingTitle).setText("Hammer drill SDS")
        edit.findViewById<EditText>(R.id.etPriceValue).setText("14")
        // The Condition spinner's item at position 2 is Used, which is the value checked once
        // saved.
        condition.findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(2)
        addImage(edit, "sds.png")
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { edit.isFinishing }

        val listing = listing(detail.productDescription!!.listingId!!)
        assertEquals(14.0, listing["price_float"].asDouble, 0.0)
        assertEquals(3, listing["sub_category_id"].asInt)
        assertEquals("Used", listing["custom_field_values"].asJsonArray[0].asJsonObject["final_value"].asJsonArray[0].asString)
        assertEquals(listOf("2027-01-15", "2027-01-16"), listing["listing_blockdates"].asJsonArray.map { it.asJsonObject["date"].asString })
        // The listing had one image; after one image is added it has 2.
        assertEquals(2, listing["listing_images"].asJsonArray.size())
        // The detail shows the new title and the update toast only after the edit's result is
        // handed back to it; My listings is likewise refreshed from the detail's result.
        StandIn.returnResult(detail, edit)
        StandIn.idleUntil { "Hammer drill SDS" in StandIn.texts(detail) }
        assertEquals("Your listing has been updated", ShadowToast.getTextOfLatestToast())
        detail.onBackPressed()
        StandIn.returnResult(mine, detail)
        Bookings.answered()
        assertTrue(StandIn.texts(mine).contains("Hammer drill SDS"))
    }

    @Test
    fun anEmptyTitleIsRefusedByTheAppAndAListingDeletedMeanwhileShowsTheServersMessage() {
        val (_, detail, edit) = editFromMyListings("Heat gun")
        edit.findViewById<EditText>(R.id.etListingTitle).setText("")
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        // An empty title is caught by the app before any request, with its own toast.
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.etListingTitle).setText("Heat gun 2000W")
        // Removing the listing from the server state makes the next save fail, and the server's
        // message is shown as a toast.
        StandIn.server.state().getAsJsonArray("listings").remove(listing(detail.productDescription!!.listingId!!))
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "This listing does not exist anymore" }
        assertFalse(edit.isFinishing)
    }

    @Test
    fun optionalFieldsLeftUnsetAreLeftOutAndEachCheckboxFieldSendsOnlyItsOwnTicks() {
        // The Tools category's fields are copied and three optional fields are added: a date field
        // and two checkbox fields.
        val fields = tools["listing_custom_fields"].asJsonArray.deepCopy()
        fields.addAll(JsonParser.parseString("""[
            {"id":14,"type":"DateField","name":"Bought","required":false,"custom_field_options":[]},
            {"id":15,"type":"CheckboxField","name":"Extras","required":false,"custom_field_options":[{"id":151,"title":"Case"},{"id":152,"title":"Charger"}]},
            {"id":16,"type":"CheckboxField","name":"Colours","required":false,"custom_field_options":[{"id":161,"title":"Red"},{"id":162,"title":"Blue"}]}
        ]""").asJsonArray)
        Bookings.change(tools, "listing_custom_fields", fields.toString())
        val (_, detail, edit) = editFromMyListings("Band saw",
            """[{"type":"CheckboxField","cname":"Extras","custom_field_id":15,"option_selected_ids":[151],"final_value":["Case"]}]""")
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { edit.isFinishing }
        val values = listing(detail.productDescription!!.listingId!!)["custom_field_values"].asJsonArray.map { it.asJsonObject }
        // Only Extras is sent, with only its own tick; the unset date field and the Colours field
        // with no ticks are left out.
        assertEquals(mapOf("Extras" to listOf("Case")), values.associate { it["cname"].asString to it["final_value"].asJsonArray.map { v -> v.asString } })
    }

    @Test
    fun aRefusedUploadAddsNoImageAndTheKeptImagesGoOutInTheirOrder() {
        StandIn.fixedHosts // the upload host, answered by the stand-in
        val (_, _, edit) = editFromMyListings("Belt sander") {
            // The listing's first image is copied with id 90, so the listing starts with two
            // images.
            val second = getAsJsonArray("listing_images")[0].asJsonObject.deepCopy()
            second.addProperty("id", 90)
            getAsJsonArray("listing_images").add(second)
        }
        Bookings.change(Bookings.community.getAsJsonObject("image_upload"), "aws_secret_access_key", "\"another-secret\"")
        val images = edit.findViewById<RecyclerView>(R.id.rvImagePosting)
        chooseImage(edit, "belt.png")
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong." }
        // No tile is added for the refused image, so the count stays at three.
        assertEquals(3, images.adapter!!.itemCount) // the two kept images and the add tile
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { edit.isFinishing }
        val sent = JsonParser.parseString(StandIn.server.requests.last { it.key == "api/v2/update_listing" }.value["listing_images"]).asJsonArray
        // The kept images are sent in list order with positions counted from 0: id 1 at position 0
        // and id 90 at position 1.
        assertEquals(listOf(1 to 0, 90 to 1), sent.map { it.asJsonObject.let { image -> image["id"].asInt to image["position"].asInt } })
    }

    @Test
    fun aListingWhoseOptionalConditionIsUnsetIsSaved() {
        // The listing has no custom values at all, so the Condition field stays unset, and the
        // save still goes through.
        val (_, detail, edit) = editFromMyListings("Mitre saw", "[]")
        edit.findViewById<EditText>(R.id.etListingTitle).setText("Mitre saw 250")
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { edit.isFinishing }
        assertEquals("Mitre saw 250", listing(detail.productDescription!!.listingId!!)["title"].asString)
    }
}
