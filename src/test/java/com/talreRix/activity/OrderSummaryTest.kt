/*
 * Drives the order screen under Robolectric against the StandIn server, from both the buyer's and
 * the seller's side. Each test seeds a booking with order(), changes fields on its transaction,
 * and opens the screen in one of two ways: sign-in, home page and inbox, or a direct intent. It
 * then taps through the screen and checks the shown texts, the toasts and what was posted. Orders
 * and server state are shared JSON, read back with orderOf() and sent(), so an assertion can check
 * both a request and its stored effect. Orders are cleared after every test, and changed community
 * config is reset in a finally block.
 */
package com.talreRix.activity

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.product.raseel.R
import com.talreRix.dialog.CancellationPolicyDialog
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.Chats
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
class OrderSummaryTest {

    /**
     * The buyer and seller person objects every order joins; the seller's object is also edited in
     * place when a test adds saved disbursements to it.
     */
    private val buyer = Chats.person("Maya")
    private val seller = Chats.person("Omar")

    /**
     * Number of requests the server had logged when this instance was built; JUnit builds a new
     * instance for each test, so sent() skips whatever earlier tests sent.
     */
    private val earlier = StandIn.server.requests.size

    /**
     * Runs before each test so every screen in it talks to the StandIn server.
     */
    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @After
    fun removeOrders() = Chats.clear()

    /**
     * Finds the transaction whose conversation_id equals the conversation's id by JsonElement
     * equality; first() throws NoSuchElementException if no order matches.
     */
    private fun orderOf(conversation: JsonObject): JsonObject = StandIn.server.state().getAsJsonArray("transactions")
        .map { it.asJsonObject }.first { it["conversation_id"] == conversation["id"] }

    /** A fresh order of Maya from Omar (the seeded ladder order: accepted, cash on delivery, $10 deposit) with [fields] changed; its conversation. */
    private fun order(vararg fields: Pair<String, Any?>): JsonObject {
        val conversation = Chats.booking(buyer, seller)
        // Each pair replaces that key on the stored transaction, because JsonObject.add
        // overwrites. Gson turns maps and lists into nested JSON, and a null value becomes
        // JsonNull.
        fields.forEach { (key, value) -> orderOf(conversation).add(key, Gson().toJsonTree(value)) }
        // The seller's message gives the inbox a row with the text "About order <id>", which
        // openFromInbox waits for and taps.
        Chats.say(conversation, seller, "About order ${conversation["id"]}", "2026-12-20T10:00")
        return conversation
    }

    /** What this test sent last to [path]. */
    private fun sent(path: String) = StandIn.server.requests.drop(earlier).lastOrNull { it.key == path }?.value

    /** The order screen the app starts next, once its order is shown. */
    private fun reopened(): OrderSummary {
        val screen = StandIn.opened(OrderSummary::class.java)
        // orderSummaryModel stays null until the order has been received, so callers always get a
        // screen whose texts and buttons are already filled.
        StandIn.idleUntil { screen.orderSummaryModel != null }
        return screen
    }

    /** [person] signs in, opens the inbox from the home page's side menu and taps the order's conversation. */
    private fun openFromInbox(person: JsonObject, conversation: JsonObject): OrderSummary {
        Chats.signIn(person)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.waitBeforeTap()
        home.findViewById<View>(R.id.llInBox).performClick()
        val inbox = StandIn.opened(InBoxActivity::class.java)
        val text = "About order ${conversation["id"]}"
        // The conversation list fills in after the inbox opens, so the test polls for the seeded
        // message's text; tapping earlier would find no row.
        StandIn.idleUntil { StandIn.texts(inbox).contains(text) }
        StandIn.tap(inbox, text)
        return reopened()
    }

    /** Fills the shown feedback dialog: a like, a dislike or no grade ([like] null), then [text]; its submit button. */
    private fun feedback(like: Boolean?, text: String): Button {
        val dialog = ShadowDialog.getLatestDialog()
        // A null like taps neither icon and leaves the dialog without a grade; true taps ivLike
        // and false taps ivUnlike.
        like?.let { dialog.findViewById<View>(if (it) R.id.ivLike else R.id.ivUnlike).performClick() }
        dialog.findViewById<EditText>(R.id.etFeedBack).setText(text)
        // The submit button is returned unclicked so a test can first check whether it is enabled.
        return dialog.findViewById(R.id.btnAction)
    }

    @Test
    fun theSellerSeesTheOrderWithItsImagesFieldsAddressAndBill() {
        // Shared community config edited in place; the flag brings the VAT row into the bill and
        // is switched back off in finally so later tests run untaxed.
        val config = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570").getAsJsonObject("app_config")
        config.addProperty("enable_taxation", true)
        try {
            // The same image is listed twice, so the pager must hold two pages; its URL points at
            // the StandIn server.
            val image = mapOf("id" to 2, "position" to 1, "get_image_url" to StandIn.server.url() + "images/ladder.png")
            // Preauthorized with stripe puts the seller at the accept-or-decline step.
            // discount_applied 100 and shipping_price_cents 300 show as -$1.00 and $3.0. The text
            // field shows its title and value, and the drop-down's selected "Helmet", priced 2.0,
            // adds an Extras row of $2.00.
            val conversation = order("current_state" to "preauthorized", "payment_gateway" to "stripe", "listing_images" to listOf(image, image),
                "promo_code" to "WELCOME10", "discount_applied" to 100, "shipping_price_cents" to 300,
                "shipping_address" to mapOf("name" to "Maya K", "street1" to "1 Main St", "city" to "New York", "postal_code" to "10001"),
                "transaction_taxes" to listOf(mapOf("name" to "VAT", "amount" to 1.5)), "transaction_checkout_fields" to listOf(
                    mapOf("field_type" to "TextField", "title" to "Note", "value" to "Leave at door", "transaction_checkout_field_selections" to listOf<Any>()),
                    mapOf("field_type" to "DropdownField", "title" to "Extras", "value" to "Helmet",
                        "transaction_checkout_field_selections" to listOf(mapOf("label" to "Helmet", "value" to 2.0)))))
            val screen = openFromInbox(seller, conversation)
            val shown = StandIn.texts(screen)
            val pager = screen.findViewById<ViewPager>(R.id.viewpager)
            assertEquals(2, pager.adapter!!.count)
            StandIn.idleUntil { pager.currentItem == 1 } // the slideshow moves on
            // containsAll ignores order and duplicates; on failure the message prints every text
            // found on the screen.
            assertTrue(shown.toString(), shown.containsAll(listOf("Ladder", "Payment authorized", "Accept the request to confirm the order",
                "Note", "Leave at door", "Helmet", "Maya K", "1 Main St, New York", "10001", "Accept Request", "Not This Time", "Chat with Maya")))
            // Unlike the check above, the bill must match as an exact ordered slice starting at
            // "Price per day", so any extra, missing or reordered row fails. The Sub Total of
            // $10.0 is the $5.0 day price times the 2 days shown.
            val bill = listOf("Price per day", "$5.0", "Tue,Dec 01-Wed,Dec 02", "2 days", "Sub Total", "$10.0",
                "Promo (WELCOME10)", "-$1.00", "VAT", "$1.5", "Extras", "$2.00",
                "Security Deposit:", "$10.00", "Shipping Fee", "$3.0", "Payment Total", "$24.50", "Raseel Fee", "-$1.00", "Total Price", "$24.50")
            assertEquals(bill, shown.drop(shown.indexOf("Price per day")).take(bill.size))
            StandIn.tap(screen, "Chat with Maya")
            // The chat button must start ChatActivity with this conversation's id in its
            // conversation_id extra.
            assertEquals(conversation["id"].asString, StandIn.opened(ChatActivity::class.java).intent.getStringExtra("conversation_id"))
        } finally {
            // Runs even when an assertion fails, so no later test sees taxation enabled.
            config.addProperty("enable_taxation", false)
        }
    }

    @Test
    fun afterThePaymentTheOrderIsFoundThroughItsTransaction() {
        val conversation = order("current_state" to "preauthorized", "payment_gateway" to "stripe")
        Chats.signIn(buyer)
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java)
        // what WebViewActivity starts when the payment page reports its success
        StandIn.context.startActivity(Intent(StandIn.context, OrderSummary::class.java).putExtra("is_payment_done", true)
            .putExtra("transaction_id", orderOf(conversation)["transaction_id"].asString).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val screen = reopened()
        // Given only a transaction id, the screen must send that id to msg_detail and still send
        // the order's conversation id to orderDetails.
        assertEquals(orderOf(conversation)["transaction_id"].asString, sent("api/v2/msg_detail")!!["transaction_id"])
        assertEquals(conversation["id"].asString, sent("api/v2/orderDetails")!!["conversation_id"])
        // Without the inbox step the screen still shows the buyer's waiting text naming the
        // seller.
        assertTrue(StandIn.texts(screen).containsAll(listOf("Ladder", "Payment authorized", "Waiting for Omar to accept the request")))
        screen.onBackPressed() // not opened from the inbox: back goes to the home page
        StandIn.opened(HomePageActivity::class.java)
    }

    @Test
    fun afterThePaymentMarkingTheOrderCompletedNamesItsConversation() {
        // With no changes, order() gives the seeded accepted cash-on-delivery order, whose buyer
        // view offers Mark Completed.
        val conversation = order()
        Chats.signIn(buyer)
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java)
        StandIn.context.startActivity(Intent(StandIn.context, OrderSummary::class.java).putExtra("is_payment_done", true)
            .putExtra("transaction_id", orderOf(conversation)["transaction_id"].asString).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        StandIn.tap(reopened(), "Mark Completed")
        feedback(like = true, text = "Sturdy ladder").performClick()
        StandIn.idleUntil { sent("api/v2/mark_as_complete_dispute") != null }
        // The completion request must carry the conversation id as id, even though the screen was
        // opened by transaction id.
        assertEquals(conversation["id"].asString, sent("api/v2/mark_as_complete_dispute")!!["id"])
    }

    @Test
    fun anOrderTheServerDoesNotFindShowsItsMessageAndCloses() {
        Chats.signIn(buyer)
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java)
        // what a tapped order notification starts, for an order that is gone meanwhile
        StandIn.context.startActivity(Intent(StandIn.context, OrderSummary::class.java).putExtra("conversation_id", "999999")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // "999999" matches no seeded conversation, so the server finds no order; the screen shows
        // the toast and finishes itself, which the test polls for through isFinishing.
        val screen = StandIn.opened(OrderSummary::class.java)
        StandIn.idleUntil { screen.isFinishing }
        assertEquals("There is no order in this conversation", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSellerAcceptsTheRequestAndTheScreenShowsItAccepted() {
        val conversation = order("current_state" to "preauthorized", "payment_gateway" to "stripe")
        StandIn.tap(openFromInbox(seller, conversation), "Accept Request")
        // Accepting starts a new order screen, so the texts are read from that instance rather
        // than the tapped one.
        val again = reopened()
        // Accepting is sent to accept_reject_payment as status "paid"; afterwards the accept
        // button is no longer shown.
        assertEquals("paid", sent("api/v2/accept_reject_payment")!!["status"])
        assertTrue(StandIn.texts(again).containsAll(listOf("Request accepted, payment received", "Waiting for Maya to mark the order completed")))
        assertFalse(again.findViewById<View>(R.id.btnAccept).isShown)
    }

    @Test
    fun aRequestAnsweredMeanwhileShowsTheServersMessage() {
        val conversation = order("current_state" to "preauthorized", "payment_gateway" to "stripe")
        val screen = openFromInbox(seller, conversation)
        // The state changes on the server after the screen has rendered, so the screen still
        // offers Accept Request. The server's refusal must reach the user as a toast and leave the
        // screen open.
        orderOf(conversation).addProperty("current_state", "canceled")
        StandIn.tap(screen, "Accept Request")
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This request has already been answered", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theBuyerMarksTheOrderCompletedOnlyWithAGrade() {
        val screen = openFromInbox(buyer, order())
        assertFalse(StandIn.texts(screen).contains("Dispute")) // cash on delivery: no dispute
        StandIn.tap(screen, "Mark Completed")
        // Submit stays disabled while no grade is chosen, even with text entered; tapping ivLike
        // enables it.
        val submit = feedback(like = null, text = "Sturdy ladder")
        assertFalse(submit.isEnabled)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivLike).performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()
        val again = reopened()
        // Only these four keys are compared: a like is sent as feedback "1" and grade "1",
        // together with status confirmed and the typed text.
        assertEquals(mapOf("status" to "confirmed", "feedback" to "1", "grade" to "1", "text" to "Sturdy ladder"),
            sent("api/v2/mark_as_complete_dispute")!!.filterKeys { it in listOf("status", "feedback", "grade", "text") })
        assertTrue(StandIn.texts(again).containsAll(listOf("Order completed", "You gave feedback")))
    }

    @Test
    fun theSellerFirstSettlesTheSecurityDepositThenGivesFeedback() {
        // A confirmed order puts the seller at the feedback step, and unlike the buyer the seller
        // is offered no skip.
        val conversation = order("current_state" to "confirmed")
        val screen = openFromInbox(seller, conversation)
        assertFalse(StandIn.texts(screen).contains("Skip Feedback"))
        StandIn.tap(screen, "Give Feedback")
        // Step 1 settles the security deposit. Submitting it marks the deposit refunded on the
        // server, and only then does the next dialog show Step 2 for the actual feedback.
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Step 1"))
        feedback(like = true, text = "Returned clean").performClick()
        StandIn.idleUntil { StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Step 2") }
        assertEquals("refunded", orderOf(conversation)["deposit_status"].asString)
        feedback(like = true, text = "Friendly buyer").performClick()
        assertTrue(StandIn.texts(reopened()).containsAll(listOf("Order completed", "You gave feedback")))
    }

    @Test
    fun theBuyerMaySkipTheFeedback() {
        val screen = openFromInbox(buyer, order("current_state" to "confirmed"))
        StandIn.tap(screen, "Skip Feedback")
        assertTrue(StandIn.texts(reopened()).contains("You skipped the feedback"))
        // Skipping is sent to the feedback path with feedback "0".
        assertEquals("0", sent("api/v2/feedback")!!["feedback"])
    }

    @Test
    fun theSellerChoosesAPayoutMethodOnceTheEscrowIsSettled() {
        // A confirmed escrow order at step 4 is where the payout is chosen. The saved disbursement
        // with id 7 becomes the first radio option, labelled by its type and an amount.
        val conversation = order("payment_gateway" to "escrow", "current_state" to "confirmed", "escrow_step" to 4)
        seller.add("saved_disbursements", Gson().toJsonTree(listOf(mapOf("id" to 7, "type" to "wire"))))
        val screen = openFromInbox(seller, conversation)
        assertTrue(StandIn.texts(screen).containsAll(listOf("Items accepted, payment released", "wire-$9.0", "Choose how you want to be paid")))
        assertEquals("", screen.findViewById<TextView>(R.id.transferImage).text) // steps 1 to 3 done
        StandIn.tap(screen, "Set Disbursement Method")
        // Without a selection the button only shows a toast; the null check confirms nothing was
        // sent to escrow_payment.
        assertEquals("Please select a disbursement method", ShadowToast.getTextOfLatestToast())
        assertEquals(null, sent("api/v2/escrow_payment"))
        screen.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0).performClick()
        StandIn.tap(screen, "Set Disbursement Method")
        StandIn.idleUntil { StandIn.texts(screen).contains("Disbursement method saved") }
        // The chosen option's id is sent as disbursement_method "7".
        assertEquals("7", sent("api/v2/escrow_payment")!!["disbursement_method"])
    }

    @Test
    fun theBuyerGoesToTheEscrowPageToPay() {
        // An accepted escrow order at step 2 is where the buyer must pay in.
        val conversation = order("payment_gateway" to "escrow", "current_state" to "accepted", "escrow_step" to 2)
        val screen = openFromInbox(buyer, conversation)
        assertTrue(StandIn.texts(screen).containsAll(listOf("Offer accepted", "Pay into escrow by wire transfer")))
        StandIn.tap(screen, "Go to Escrow")
        val page = StandIn.opened(WebViewActivity::class.java)
        // The page URL is the server base plus the escrow app page path with the transaction id as
        // a query parameter, and the web screen's heading reads Escrow.
        assertEquals(StandIn.server.url() + "en/app_pages/escrow?transaction_id=" + orderOf(conversation)["transaction_id"].asString,
            shadowOf(page.findViewById<WebView>(R.id.wvWebsite)).lastLoadedUrl)
        assertEquals("Escrow", page.findViewById<TextView>(R.id.tvHeading).text)
    }

    @Test
    fun theBuyerSeesTheChargesAndCancelsWithAReason() {
        val conversation = order()
        val screen = openFromInbox(buyer, conversation)
        // The policy link is a ClickableSpan inside the text. single() requires exactly one span,
        // and calling its onClick stands for a tap on the link.
        val link = screen.findViewById<TextView>(R.id.clickHearTV)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        // The policy dialog is a fragment added through the fragment manager, so the test polls
        // until it is attached before reading its view.
        StandIn.idleUntil { screen.supportFragmentManager.fragments.any { it is CancellationPolicyDialog } }
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<CancellationPolicyDialog>().single()
        assertTrue(StandIn.texts(dialog.requireView()).toString(), StandIn.texts(dialog.requireView()).containsAll(listOf("Cancellation Policy", "10%", "$5")))
        dialog.dismiss()

        StandIn.tap(screen, "Cancel Booking")
        // Cancel Booking shows the same CancellationPolicyDialog instance again; the test keeps
        // its reference and waits until that instance is added with a view.
        StandIn.idleUntil { dialog.isAdded && dialog.view != null }
        dialog.requireView().findViewById<View>(R.id.confirmBT).performClick()
        // Confirming without a reason only toasts. After "Plans changed" is picked, the booking is
        // canceled, the screen closes, and the reason is stored on the order.
        assertEquals("Please select a reason first.", ShadowToast.getTextOfLatestToast())
        StandIn.tap(dialog.requireView(), "Plans changed")
        dialog.requireView().findViewById<View>(R.id.confirmBT).performClick()
        StandIn.idleUntil { screen.isFinishing }
        assertEquals("Booking cancelled successfully.", ShadowToast.getTextOfLatestToast())
        assertEquals("Plans changed", orderOf(conversation)["cancel_reason"].asString)
        assertEquals("canceled", orderOf(conversation)["current_state"].asString)
    }

    @Test
    fun fieldsWithoutAValueShowNothingAndTheFileRowStaysOpen() {
        // Neither field has a value key, so the screen must not print "null" for either of them.
        val conversation = order("transaction_checkout_fields" to listOf(
            mapOf("field_type" to "TextField", "title" to "Note", "transaction_checkout_field_selections" to listOf<Any>()),
            mapOf("field_type" to "FileUpload", "title" to "Receipt", "transaction_checkout_field_selections" to listOf<Any>())))
        val screen = openFromInbox(seller, conversation)
        assertTrue(StandIn.texts(screen).contains("Receipt"))
        assertFalse(StandIn.texts(screen).contains("null"))
        // Tapping the file row when no file exists must leave the screen open.
        screen.findViewById<View>(R.id.rlItemFile).performClick()
        assertFalse(screen.isFinishing)
    }
}
