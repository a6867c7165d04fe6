/*
 * Tests the inbox reached from the home page's side menu. People and conversations are built
 * through Chats on StandIn's server and cleared after each test. One test fills twelve
 * conversations, then checks paging in tens, a pull to refresh and the opening of a chat. The
 * other starts empty, adds a booking message along with its push, and checks the notification
 * count, the new row and the order summary it opens.
 */
package com.talreRix.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.Chats
import com.talreRix.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InBoxActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @After
    fun removeChats() = Chats.clear()

    /** From the app's start: the home page's side menu, Inbox. */
    private fun openInbox(): InBoxActivity {
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.waitBeforeTap()
        home.findViewById<View>(R.id.llInBox).performClick()
        return StandIn.opened(InBoxActivity::class.java)
    }

    /** A pull on the list, as SwipeRefreshLayout reports it. */
    private fun pull(inbox: InBoxActivity) {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, instead of replaying a drag gesture.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(inbox.findViewById(R.id.swipeRefreshInBox)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun theInboxPagesRefreshesAndOpensAConversation() {
        val me = Chats.person("Maya")
        val omar = Chats.person("Omar")
        val first = Chats.conversation(me, omar)
        // The first message goes to first, and each later one to a new conversation, giving twelve
        // conversations. The minute field, 01 to 12, makes Note 12 the newest.
        for (i in 1..12) Chats.say(if (i == 1) first else Chats.conversation(me, omar), omar, "Note $i", "2026-12-20T10:%02d".format(i))
        Chats.signIn(me)
        val inbox = openInbox()
        StandIn.idleUntil { StandIn.texts(inbox).contains("Note 12") }
        val list = inbox.findViewById<RecyclerView>(R.id.rvAllLastMessages)
        // The first page holds ten of the twelve conversations.
        assertEquals(10, list.adapter!!.itemCount)

        list.scrollToPosition(9)
        // Scrolling to row 9, the last one loaded, must request offset 10, which brings the count
        // to 12.
        StandIn.waitUntil { list.adapter!!.itemCount == 12 }
        assertTrue(StandIn.server.requests.any { it.key == "api/v2/inbox" && it.value["offset"] == "10" })

        // A newer message in the first conversation, which only a refresh can bring in.
        Chats.say(first, omar, "Fresh news", "2026-12-21T09:00")
        pull(inbox)
        StandIn.idleUntil { StandIn.texts(inbox).contains("Fresh news") }
        StandIn.tap(inbox, "Fresh news")
        val chat = StandIn.opened(ChatActivity::class.java)
        assertEquals(first["id"].asString, chat.intent.getStringExtra("conversation_id"))
        StandIn.idleUntil { StandIn.texts(chat).containsAll(listOf("Omar", "Note 1", "Fresh news")) }
    }

    @Test
    fun anEmptyInboxShowsTheFirstMessageThatArrivesAndABookingOpensItsOrder() {
        val me = Chats.person("Lena")
        val seller = Chats.person("Omar")
        Chats.signIn(me)
        val inbox = openInbox()
        StandIn.idleUntil { inbox.findViewById<View>(R.id.tvNoMessages).isShown }

        val order = Chats.booking(me, seller)
        Chats.say(order, seller, "Your ladder is ready", "2026-12-20T10:00")
        Chats.chatPush(order, seller, "Your ladder is ready")
        // The push raises the stored customer's notification count to 1 at once, before the list
        // shows the message.
        assertEquals(1, Dependencies.getCustomer(inbox)!!.data!!.notificationCount)
        StandIn.idleUntil { StandIn.texts(inbox).contains("Your ladder is ready") }
        assertTrue(StandIn.texts(inbox).contains("Order accepted"))

        StandIn.tap(inbox, "Your ladder is ready")
        // A booking conversation starts OrderSummary rather than ChatActivity. It is read from the
        // application's record of started activities.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OrderSummary::class.java.name, opened.component!!.className)
        assertEquals(order["id"].asString, opened.getStringExtra("conversation_id"))
    }
}
