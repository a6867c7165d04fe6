package com.talreRix.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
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

    private lateinit var seller: String

    @Before
    fun signIn() {
        seller = newSeller()
    }

    @After
    fun removeListings() = dropListingsOf(seller)

    /** [seller]'s listing [title] (used, expiring in 60 days), opened for editing from My listings and its detail's menu. */
    private fun editFromMyListings(title: String, values: String =
            """[{"type":"DropdownField","cname":"Condition","custom_field_id":11,"option_selected_ids":[111],"final_value":["New"]}]"""
    ): Triple<MyListingActivity, ProductDetailActivity, EditListingActivity> {
        val listing = ownListing(seller, title)
        listing.addProperty("valid_until", Bookings.day(60) + "T00:00:00.000Z")
        listing.add("custom_field_values", JsonParser.parseString(values))
        val (_, mine) = myListings()
        val detail = mine.open(title)
        detail.findViewById<View>(R.id.menuDot).performClick()
        StandIn.idleUntil { "Edit Listing" in StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView) }
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Edit Listing")
        val edit = StandIn.opened(EditListingActivity::class.java)
        Bookings.answered()
        return Triple(mine, detail, edit)
    }

    private fun EditListingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun listing(id: Int): JsonObject = StandIn.server.state().getAsJsonArray("listings")
        .map { it.asJsonObject }.first { it["listing_id"].asInt == id }

    @Test
    fun theOwnerEditsTheFilledFormAndTheDetailAndMyListingsShowTheChanges() {
        StandIn.fixedHosts // the upload host, answered by the stand-in
        val (mine, detail, edit) = editFromMyListings("Hammer drill")
        assertEquals(listOf("Tools", "Power tools", "Rent", "Hammer drill", "12.5", "1 Main St", Bookings.named(Bookings.day(60))),
            listOf(R.id.etCategory, R.id.etSubCategory, R.id.etListingType, R.id.etListingTitle, R.id.etPriceValue,
                R.id.etLocationPosting, R.id.etExpiryDate).map { edit.text(it) })
        val condition = edit.findViewById<ViewGroup>(R.id.rlCustomFieldPosting).getChildAt(0)
        assertEquals("New", condition.findViewById<TextView>(R.id.tvDropDownValue).text.toString())
        assertTrue(StandIn.texts(edit).containsAll(listOf("15 Jan 2027", "16 Jan 2027", "Per day")))

        edit.findViewById<EditText>(R.id.etListingTitle).setText("Hammer drill SDS")
        edit.findViewById<EditText>(R.id.etPriceValue).setText("14")
        condition.findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(2)
        addImage(edit, "sds.png")
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { edit.isFinishing }

        val listing = listing(detail.productDescription!!.listingId!!)
        assertEquals(14.0, listing["price_float"].asDouble, 0.0)
        assertEquals(3, listing["sub_category_id"].asInt)
        assertEquals("Used", listing["custom_field_values"].asJsonArray[0].asJsonObject["final_value"].asJsonArray[0].asString)
        assertEquals(listOf("2027-01-15", "2027-01-16"), listing["listing_blockdates"].asJsonArray.map { it.asJsonObject["date"].asString })
        assertEquals(2, listing["listing_images"].asJsonArray.size())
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
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.etListingTitle).setText("Heat gun 2000W")
        StandIn.server.state().getAsJsonArray("listings").remove(listing(detail.productDescription!!.listingId!!))
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "This listing does not exist anymore" }
        assertFalse(edit.isFinishing)
    }

    @Test
    fun aListingWhoseOptionalConditionIsUnsetIsSaved() {
        val (_, detail, edit) = editFromMyListings("Mitre saw", "[]")
        edit.findViewById<EditText>(R.id.etListingTitle).setText("Mitre saw 250")
        edit.findViewById<View>(R.id.btnSavePostListing).performClick()
        StandIn.idleUntil { edit.isFinishing }
        assertEquals("Mitre saw 250", listing(detail.productDescription!!.listingId!!)["title"].asString)
    }
}
