/*
 * Tests the payment page of checkout. Each test signs in a new buyer, adds the listing "Tile saw",
 * books days 3 and 4 with a payment method, and lets Bookings.browse answer the gateway page as
 * paid or unpaid. Then either checkout receives the page's result or the page finishes on its own.
 * The test checks the screen that follows and the buyer's transaction in StandIn's server state.
 * Bookings.clear runs after each test.
 */
package com.talreRix.activity

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonObject
import com.product.raseel.R
import com.talreRix.support.Bookings
import com.talreRix.support.Bookings.day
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    /**
     * This is set before each test, so order() only matches transactions of this test's buyer.
     */
    private lateinit var buyer: String

    @Before
    fun signIn() {
        buyer = Bookings.signInNewBuyer()
    }

    @After
    fun clear() = Bookings.clear()

    /**
     * single throws if the buyer has no transaction for the listing or has more than one.
     */
    private fun order(listing: JsonObject) = StandIn.server.state().getAsJsonArray("transactions").map { it.asJsonObject }
        .single { it["buyer_id"]?.asString == buyer && it["listing_id"].asInt == listing["listing_id"].asInt }

    /** Books two days paying by [method]; the payment page once the gateway's page has answered the test as the web engine. */
    private fun pay(method: String, paid: Boolean): Pair<CheckoutActivity, WebViewActivity> {
        val checkout = Bookings.openCheckout("Tile saw")
        Bookings.pickDays(checkout, day(3), day(4))
        // The payment method is chosen by tapping its label text on the checkout screen.
        StandIn.tap(checkout, method)
        checkout.findViewById<View>(R.id.btnCheckout).performClick()
        val page = StandIn.opened(WebViewActivity::class.java)
        Bookings.browse(page.findViewById<WebView>(R.id.wvWebsite), paid)
        // This advances the main looper's clock by 3 seconds, so work the page posted with a delay
        // has run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return checkout to page
    }

    @Test
    fun aPaidPaymentComesBackToCheckoutWhichPlacesTheBooking() {
        // Razorpay is switched on in the community's payments settings before the checkout opens.
        Bookings.change(Bookings.community.getAsJsonObject("payments"), "razorpay_in_use", "true")
        val listing = Bookings.newListing(101, "Tile saw")
        val (checkout, page) = pay("Pay by Razorpay", paid = true)
        // A paid Razorpay payment hands its result back to checkout, which places the booking. The
        // state becomes preauthorized, and view details opens the order with its conversation id.
        StandIn.returnResult(checkout, page)
        Bookings.answered()

        val summary = StandIn.opened(CustomSummaryActivity::class.java)
        assertTrue(StandIn.texts(summary).contains("Tile saw"))
        assertEquals("preauthorized", order(listing)["current_state"].asString)
        summary.findViewById<View>(R.id.ll_Viewdetails).performClick()
        val details = StandIn.opened(OrderSummary::class.java)
        assertEquals(order(listing)["conversation_id"].asString, details.intent.getStringExtra("conversation_id"))
    }

    @Test
    fun anUnpaidPaymentShowsThatItFailedAndPlacesNothing() {
        val listing = Bookings.newListing(101, "Tile saw")
        val (checkout, page) = pay("Pay by Stripe", paid = false)
        // An unpaid page shows "Payment cancelled." itself. Once its result reaches checkout, a
        // dialog says the booking failed, and the transaction stays initiated and unpaid.
        assertEquals("Payment cancelled.", ShadowToast.getTextOfLatestToast())
        StandIn.returnResult(checkout, page)

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("Payment failed. Your booking was not placed.", message.text.toString())
        assertEquals("initiated", order(listing)["current_state"].asString)
        assertFalse(order(listing)["paid"].asBoolean)
    }

    @Test
    fun aPaidCardPaymentOpensTheOrderPlacedByTheGateway() {
        val listing = Bookings.newListing(101, "Tile saw")
        val (_, page) = pay("Pay by Stripe", paid = true)
        // A paid Stripe page finishes itself and opens the order summary directly, so no result is
        // handed back to checkout.
        assertTrue(page.isFinishing)

        val details = StandIn.opened(OrderSummary::class.java)
        assertEquals(order(listing)["transaction_id"].asString, details.intent.getStringExtra("transaction_id"))
        assertEquals("preauthorized", order(listing)["current_state"].asString)
    }
}
