package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.product.raseel.R
import com.talreRix.support.Bookings
import com.talreRix.support.Bookings.day
import com.talreRix.support.Bookings.named
import com.talreRix.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {

    /**
     * The buyer's id, used by orders to pick out this test's transactions.
     */
    private lateinit var buyer: String

    @Before
    fun signIn() {
        buyer = Bookings.signInNewBuyer()
    }

    @After
    fun clear() = Bookings.clear()

    /**
     * Field 1 is a required text field. Field 2 is an optional dropdown whose options carry a
     * price, shown as label(price), for example "Full(9.0)".
     */
    private val fields = """[{"id":1,"title":"Purpose","field_type":"TextField","is_required":true,"checkout_field_options":[]},
        {"id":2,"title":"Insurance","field_type":"DropdownField","is_required":false,"checkout_field_options":[
        {"id":"21","label":"Basic","price":5.0,"description":"Damage"},{"id":"22","label":"Full","price":9.0,"description":"Theft"}]}]"""

    /**
     * Only transactions with this buyer and this listing's id count, so orders that other tests
     * left in the state are ignored.
     */
    private fun orders(listing: JsonObject) = StandIn.server.state().getAsJsonArray("transactions").map { it.asJsonObject }
        .filter { it["buyer_id"]?.asString == buyer && it["listing_id"].asInt == listing["listing_id"].asInt }

    private fun book(checkout: Activity): String? {
        checkout.findViewById<View>(R.id.btnCheckout).performClick()
        Bookings.answered()
        // Returns the latest toast, which is the validation message when checkout refuses to book.
        return ShadowToast.getTextOfLatestToast()
    }

    private fun type(checkout: Activity, vararg values: Pair<Int, String>) =
        values.forEach { (id, text) -> checkout.findViewById<EditText>(id).setText(text) }

    @Test
    fun cashOnDeliveryBooksTheDaysWithTheCheckoutFields() {
        Bookings.change(Bookings.community.getAsJsonObject("app_config"), "checkout_fields", fields)
        val listing = Bookings.newListing(101, "Tile saw")
        val checkout = Bookings.openCheckout("Tile saw")
        Bookings.pickDays(checkout, day(3), day(4))
        val body = checkout.findViewById<ViewGroup>(R.id.llCustomFieldBody)
        body.getChildAt(0).findViewById<EditText>(R.id.etCustomFieldValue).setText("Fixing the deck")
        // Tapping the dropdown field opens a list dialog; the option is picked and then confirmed
        // with Submit.
        body.getChildAt(1).findViewById<View>(R.id.etCustomFieldValue).performClick()
        StandIn.idleUntil { true }
        val list = ShadowDialog.getLatestDialog().window!!.decorView
        StandIn.tap(list, "Full(9.0)")
        StandIn.tap(list, "Submit")
        StandIn.tap(checkout, "Cash on Delivery")
        // Choosing Full shows its label and its $9.00 price, and the total becomes $54.00.
        assertTrue(StandIn.texts(checkout).containsAll(listOf("Full", "$9.00", "$54.00")))
        book(checkout)

        val summary = StandIn.opened(CustomSummaryActivity::class.java)
        assertTrue(StandIn.texts(summary).containsAll(listOf("Tile saw", named(day(3)), named(day(4)))))
        val order = orders(listing).single()
        // Cash on delivery stores the gateway as cashon and the state as preauthorized, and the
        // booking starts on the first picked day.
        assertEquals("cashon preauthorized ${day(3)}", order["payment_gateway"].asString + " " + order["current_state"].asString
                + " " + order["booking"].asJsonObject["start_on"].asString)
        val sent = order["transaction_checkout_fields"].asJsonArray.map { it.asJsonObject["value"].asString }
        // Field values are stored in field order, and the dropdown sends its label rather than its
        // option id.
        assertEquals(listOf("Fixing the deck", "Full"), sent)
    }

    @Test
    fun whatIsMissingIsAskedForAndDaysTakenMeanwhileAreRefused() {
        Bookings.change(Bookings.community.getAsJsonObject("app_config"), "checkout_fields", fields)
        Bookings.change(Bookings.community.getAsJsonObject("app_config"), "transaction_agreement_in_use", "true")
        val listing = Bookings.newListing(101, "Tile saw")
        val checkout = Bookings.openCheckout("Tile saw")
        // Each tap of the button reports the first thing still missing, in this order: dates, the
        // required field, the payment method, then the agreement.
        assertEquals("Please select booking dates", book(checkout))
        Bookings.pickDays(checkout, day(3), day(4))
        assertEquals("Purpose is required", book(checkout))
        checkout.findViewById<ViewGroup>(R.id.llCustomFieldBody).getChildAt(0)
            .findViewById<EditText>(R.id.etCustomFieldValue).setText("Fixing the deck")
        assertEquals("Please select a payment method", book(checkout))
        StandIn.tap(checkout, "Cash on Delivery")
        assertEquals("Please accept the transaction agreement", book(checkout))
        checkout.findViewById<View>(R.id.cbAgreement).performClick()
        // Another paid booking that covers days 4 to 5 is added after the days were picked, so the
        // stay of days 3 to 4 now overlaps it.
        Bookings.add("transactions", """{"transaction_id":97003,"listing_id":${listing["listing_id"]},"current_state":"paid",
            "unit_type":"day","booking":{"start_on":"${day(4)}","end_on":"${day(5)}","per_hour":false,"unit":"day"}}""")
        assertEquals("Those dates are not available", book(checkout))
        // No transaction is stored for any of the refused attempts.
        assertTrue(orders(listing).isEmpty())
    }

    @Test
    fun aBoughtItemIsShippedToTheGivenAddress() {
        val listing = Bookings.newListing(103, "Film camera")
        val checkout = Bookings.openCheckout("Film camera")
        repeat(2) { checkout.findViewById<View>(R.id.ivIncrement).performClick() }
        StandIn.idleUntil { true }
        // The shipping option's label carries its price; it adds $20.0 to the total.
        StandIn.tap(checkout, "Shipping(+$20.0)")
        assertEquals("Please enter the shipping address", book(checkout))
        type(checkout, R.id.etFirstAndLastName to "Sam Lee", R.id.etPhone to "5550001", R.id.etStreetAddressLine1 to "9 Elm St",
            R.id.etCity to "Albany", R.id.etZipAndPostalCode to "12207", R.id.etCountry to "US")
        // After the two taps the quantity reads 2, and the total is the $900.00 subtotal plus $20
        // shipping, which makes $920.00.
        assertTrue(StandIn.texts(checkout).containsAll(listOf("2", "$900.00", "$920.00")))
        book(checkout)

        StandIn.opened(CustomSummaryActivity::class.java)
        val order = orders(listing).single()
        // The purchase is stored with delivery as the method, quantity 2, state free, and the city
        // from the address form.
        assertEquals("delivery 2 free Albany", order["delivery_method"].asString + " " + order["item_quantity"].asInt + " "
                + order["current_state"].asString + " " + order["shipping_address"].asJsonObject["city"].asString)
    }

    @Test
    fun aFileFieldTakesThePickedFileUploadedToStorage() {
        StandIn.fixedHosts // S3, answered by the stand-in
        Bookings.change(Bookings.community.getAsJsonObject("app_config"), "checkout_fields",
            """[{"id":3,"title":"ID document","field_type":"FileUpload","is_required":true,"checkout_field_options":[]}]""")
        val listing = Bookings.newListing(103, "Film camera")
        val checkout = Bookings.openCheckout("Film camera")
        val row = checkout.findViewById<RecyclerView>(R.id.rvFileUpload).getChildAt(0)
        row.findViewById<View>(R.id.rlChooseFile).performClick()
        // The file picker is not really shown: its request is taken, and a result holding a file
        // URI of a temp PDF is fed back to the checkout.
        val picker = shadowOf(checkout).nextStartedActivityForResult
        val file = File.createTempFile("licence", ".pdf").apply { writeText("%PDF-1.4 licence") }
        shadowOf(checkout).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The row shows its document tile only once the upload has finished, so booking waits for
        // that.
        StandIn.idleUntil { checkout.findViewById<RecyclerView>(R.id.rvFileUpload).getChildAt(0).findViewById<View>(R.id.rlImageDoc).isShown }
        book(checkout)

        StandIn.opened(CustomSummaryActivity::class.java)
        val link = orders(listing).single()["transaction_checkout_fields"].asJsonArray[0].asJsonObject["value"].asString
        // The field's stored value is the URL of the uploaded file, under the uploads folder of
        // the storage bucket.
        assertTrue(link, link.startsWith("https://raseel-uploads.s3.amazonaws.com/uploads/"))
    }
}
