/*
 * Tests the Security Transactions screen, which lists deposit orders for the signed-in person with
 * their status, grade and chat links. order creates a booking conversation between the buyer and
 * seller fixtures, finds the transaction stored for that conversation and lets a test change it.
 * open signs a person in and opens the screen from the home page's side menu. It waits until
 * either the list has an adapter or the no-results message shows. Chats.clear runs after each
 * test.
 */
package com.talreRix.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.product.raseel.R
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

@RunWith(RobolectricTestRunner::class)
class SecurityTransactionActivityTest {

    private val buyer = Chats.person("Maya")
    private val seller = Chats.person("Omar")

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @After
    fun removeOrders() = Chats.clear()

    /** A fresh order of Maya from Omar (the seeded ladder order, with a $10 deposit), [change]d; its conversation. */
    private fun order(change: JsonObject.() -> Unit = {}): JsonObject {
        val conversation = Chats.booking(buyer, seller)
        // JsonElement equality, so the ids must match in JSON type as well as value; first throws
        // when no transaction has this conversation, and change runs with the transaction as
        // receiver.
        StandIn.server.state().getAsJsonArray("transactions").map { it.asJsonObject }.first { it["conversation_id"] == conversation["id"] }.change()
        // The conversation is returned, not the transaction, since tests match chats by its id.
        return conversation
    }

    /** [person] signs in and opens Security Transactions from the home page's side menu. */
    private fun open(person: JsonObject): SecurityTransactionActivity {
        Chats.signIn(person)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.waitBeforeTap()
        home.findViewById<View>(R.id.llSecurity).performClick()
        val screen = StandIn.opened(SecurityTransactionActivity::class.java)
        // Either outcome ends the wait: a filled list or the no-results message.
        StandIn.idleUntil { screen.findViewById<RecyclerView>(R.id.securityRV).adapter != null || screen.findViewById<View>(R.id.msgText).isShown }
        return screen
    }

    @Test
    fun theDepositsAreListedAndOpenTheirOrderOrTheChat() {
        val conversation = order()
        val screen = open(buyer)
        val id = conversation["id"].asString
        assertTrue(StandIn.texts(screen).toString(), StandIn.texts(screen).containsAll(listOf("Security Transactions", "Ladder",
            "Status: held", "Grade: Negative", "Chat with Omar")))
        // The seeded order has no admin_conversation_id, so no admin chat is offered.
        assertFalse(StandIn.texts(screen).contains("Chat with Admin"))
        StandIn.tap(screen, "Ladder")
        val order = StandIn.opened(OrderSummary::class.java)
        assertEquals(id, order.intent.getStringExtra("conversation_id"))
        StandIn.idleUntil { order.orderSummaryModel != null }
        // The list screen is tapped again, now on its chat link.
        StandIn.tap(screen, "Chat with Omar")
        assertEquals(id, StandIn.opened(ChatActivity::class.java).intent.getStringExtra("conversation_id"))
    }

    @Test
    fun aClaimedDepositOffersTheAdminsChatAndOnlyARefundGradesPositive() {
        // p-3 is the admin the claim conversation is opened with.
        val admin = StandIn.server.state().getAsJsonArray("people").map { it.asJsonObject }.first { it["person_id"].asString == "p-3" }
        val claim = Chats.conversation(seller, admin)
        // Grade 0 shows as Negative; admin_conversation_id gives the claimed order its admin chat.
        order { addProperty("title", "Claimed ladder"); addProperty("deposit_status", "claimed")
            add("deposit_feedback", JsonObject().apply { addProperty("grade", 0) }); add("admin_conversation_id", claim["id"]) }
        // Grade 1, the refunded order's, is the one shown as Positive.
        order { addProperty("title", "Refunded ladder"); addProperty("deposit_status", "refunded")
            add("deposit_feedback", JsonObject().apply { addProperty("grade", 1) }) }
        val screen = open(seller)
        val shown = StandIn.texts(screen)
        // Fixes the order: the claimed ladder's rows, then the refunded ladder's, and only the
        // claimed one has Chat with Admin.
        assertEquals(shown.toString(), listOf("Claimed ladder", "Status: claimed", "Grade: Negative", "Chat with Maya", "Chat with Admin",
            "Refunded ladder", "Status: refunded", "Grade: Positive", "Chat with Maya"),
            shown.filter { it.endsWith("ladder") || it.startsWith("Status") || it.startsWith("Grade") || it.startsWith("Chat") })
        StandIn.tap(screen, "Chat with Admin")
        assertEquals(claim["id"].asString, StandIn.opened(ChatActivity::class.java).intent.getStringExtra("conversation_id"))
    }

    @Test
    fun someoneWithoutDepositsSeesNoResults() {
        // A fixture person with no orders, so only the message shows.
        val screen = open(Chats.person("Lena"))
        assertTrue(screen.findViewById<View>(R.id.msgText).isShown)
        assertFalse(screen.findViewById<View>(R.id.securityRV).isShown)
    }
}
