/*
 * Robolectric tests of the broadcast screens, reached from an agent's chat menu. openBroadcasts
 * signs in the agent account, waits for the broadcast menu item and opens AgentBroadcastActivity.
 * The same activity shows the history list and then one broadcast's details, and back steps from
 * the details to the history. The tests check paging by ten in both lists, which recipient rows
 * open a chat, and the empty state. The empty-state test edits the server state and restores it.
 */
package com.sydedex.agent

import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.product.raseel.R
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The broadcasts, opened from an agent's chat menu. */
@RunWith(RobolectricTestRunner::class)
class AgentBroadcastActivityTest {

    private fun openBroadcasts(): AgentBroadcastActivity {
        val chat = openSupportChat("p-3", "token-admin")
        // Clicks only once the item is visible; for a customer it stays hidden, as the first test
        // asserts.
        StandIn.idleUntil { menuItem(chat, R.id.broadcastStatus)?.isVisible == true }
        shadowOf(chat).clickMenuItem(R.id.broadcastStatus)
        return StandIn.opened(AgentBroadcastActivity::class.java)
    }

    private fun title(screen: AgentBroadcastActivity) = screen.findViewById<TextView>(R.id.tv_toolbar_name).text.toString()

    @Test
    fun aCustomerHasNoBroadcastsAndTheAdminsHistoryComesTenAtATime() {
        val customer = openSupportChat("p-1", "token-sam")
        StandIn.idleUntil { StandIn.texts(customer).contains("Thanks, I will have a look.") }
        // The customer's chat has loaded a known message, so the hidden item reflects the finished
        // menu and not one still being prepared.
        assertFalse(menuItem(customer, R.id.broadcastStatus).isVisible)

        val broadcasts = openBroadcasts()
        StandIn.idleUntil { StandIn.texts(broadcasts).contains("Year in review") }
        assertEquals("Broadcast History", title(broadcasts))
        val list = broadcasts.findViewById<RecyclerView>(R.id.list_view)
        // The first page holds ten entries. One scroll to the end loads the other two, 12 in all.
        // A second scroll reaches the oldest entry and the count stays 12, so no further page
        // follows.
        assertEquals(10, list.adapter!!.itemCount)
        // A distance large enough to reach the end of the list in one call, which triggers loading
        // the next page.
        list.scrollBy(0, 100_000)
        StandIn.idleUntil { list.adapter!!.itemCount == 12 }
        list.scrollBy(0, 100_000)
        StandIn.idleUntil { StandIn.texts(broadcasts).contains("Welcome to Raseel") }
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun aBroadcastListsItsRecipientsAndOnlyOneWhoRepliedOpensTheirChat() {
        val broadcasts = openBroadcasts()
        StandIn.tap(broadcasts, "Year in review")
        StandIn.idleUntil { StandIn.texts(broadcasts).contains("Ana Ruiz") }
        assertEquals("Broadcast Details", title(broadcasts))
        assertTrue(StandIn.texts(broadcasts).containsAll(listOf("Raseel Support", "Year in review", "Open Raseel to read it", "Email")))
        val recipients = broadcasts.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(10, recipients.adapter!!.itemCount)
        val scroll = broadcasts.findViewById<NestedScrollView>(R.id.nestedScrollView)
        // The recipients list sits inside a NestedScrollView. Paging is therefore driven by
        // scrolling the outer view to its content's full height, and not the RecyclerView itself.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        StandIn.idleUntil { recipients.adapter!!.itemCount == 12 }
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        StandIn.idleUntil { StandIn.texts(broadcasts).contains("Iris Vogel") }
        // Goes back to the top before the taps that follow.
        scroll.scrollTo(0, 0)

        StandIn.tap(broadcasts, "Ana Ruiz")
        // No activity was started: a recipient without a reply opens nothing.
        assertNull(shadowOf(broadcasts).nextStartedActivity)
        StandIn.tap(broadcasts, "Sam Lee")
        val chat = StandIn.opened(AgentChatActivity::class.java)
        StandIn.idleUntil { StandIn.texts(chat).contains("Thanks, I will have a look.") }
        assertEquals("Sam Lee", chat.findViewById<TextView>(R.id.tv_toolbar_name).text.toString())

        broadcasts.onBackPressed()
        // Either condition ends the wait, and the title assertion then decides. Details and
        // history are shown by this one activity instance.
        StandIn.idleUntil { StandIn.texts(broadcasts).contains("Holiday hours") || title(broadcasts) == "Broadcast History" }
        assertEquals("Broadcast History", title(broadcasts))
        broadcasts.onBackPressed()
        // The second back from the history finishes the activity.
        assertTrue(broadcasts.isFinishing)
    }

    @Test
    fun withNoBroadcastsTheHistoryShowsItsEmptyState() {
        val support = StandIn.server.state().getAsJsonObject("support")
        // remove returns the seeded array, so that finally can put it back. Without that, the
        // empty list would remain for anything that reads this state later.
        val kept = support.remove("broadcasts")
        try {
            support.add("broadcasts", JsonArray())
            val broadcasts = openBroadcasts()
            StandIn.idleUntil { StandIn.texts(broadcasts).contains("No broadcasts yet") }
            assertEquals(0, broadcasts.findViewById<RecyclerView>(R.id.list_view).adapter!!.itemCount)
        } finally {
            support.add("broadcasts", kept)
        }
    }
}
