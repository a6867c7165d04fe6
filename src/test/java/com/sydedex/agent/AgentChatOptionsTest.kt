package com.sydedex.agent

import android.content.Intent
import android.view.View
import com.product.raseel.R
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chat's Info screen, opened from the chat's menu. */
@RunWith(RobolectricTestRunner::class)
class AgentChatOptionsTest {

    private fun openInfo(chat: AgentChatActivity): AgentChatOptions {
        // The Info item is tapped only once the chat has made it visible, so the click is not lost
        // while the chat is still loading.
        StandIn.idleUntil { menuItem(chat, R.id.menuInfo)?.isVisible == true }
        shadowOf(chat).clickMenuItem(R.id.menuInfo)
        return StandIn.opened(AgentChatOptions::class.java)
    }

    @Test
    fun infoShowsTheCustomerAndTagsAndTapsStartTheDialerAndMail() {
        val info = openInfo(openSupportChat("p-1", "token-sam"))
        // The screen's texts are first filtered to the expected set, so only their order is
        // checked and any other labels are ignored.
        assertEquals(listOf("Info", "Sam Lee", "+1-5550001", "sam@example.com", "Raseel Support", "Billing", "Returning"),
            StandIn.texts(info).filter { it in listOf("Info", "Raseel Support", "Billing", "Returning", "Sam Lee", "+1-5550001", "sam@example.com") })

        info.findViewById<View>(R.id.etCustomerPhone).performClick()
        val dial = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+1-5550001", dial.dataString)
        info.findViewById<View>(R.id.etCustomerEmail).performClick()
        // The email row's intent arrives wrapped in a chooser, so the actual SENDTO intent is read
        // from its EXTRA_INTENT extra.
        val mail = shadowOf(info).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("sam@example.com", mail.data!!.schemeSpecificPart)
    }

    @Test
    fun aConversationWithoutAStatusStillOpensItsInfo() {
        // The conversation JSON has a channel and an agent name but no status field, which is the
        // case under test.
        val intent = Intent(RuntimeEnvironment.getApplication(), AgentChatOptions::class.java)
            .putExtra("conversation", """{"channel_id":7,"agent_name":"Raseel Support"}""")
        val info = Robolectric.buildActivity(AgentChatOptions::class.java, intent).setup().get()
        assertTrue(StandIn.texts(info).contains("Raseel Support"))
    }

    @Test
    fun closingAndReopeningInInfoIsStoredAndTheChatFollows() {
        val (person, token) = StandIn.newPerson()
        val chat = openSupportChat(person, token)
        val info = openInfo(chat)
        // Closing asks for confirmation first, and the stored status only changes once the
        // dialog's Close button is tapped.
        StandIn.tap(info, "Close conversation")
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(StandIn.texts(dialog).contains("Do you want to close this conversation?"))
        StandIn.tap(dialog, "Close")
        StandIn.idleUntil { info.isFinishing }
        // On the server, status 2 marks a closed conversation and status 1 an open one, as the
        // reopen half below shows.
        assertEquals(2, conversationOf(person)["status"].asInt)
        // The chat picks up the change only after Info's result is handed back to it; it then
        // shows the closed notice and hides the message input.
        StandIn.returnResult(chat, info)
        assertTrue(StandIn.texts(chat).contains("This conversation is closed"))
        assertFalse(chat.findViewById<View>(R.id.llMessageLayout).isShown)

        val again = openInfo(chat)
        StandIn.tap(again, "Reopen conversation")
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "REOPEN")
        StandIn.idleUntil { again.isFinishing }
        assertEquals(1, conversationOf(person)["status"].asInt)
        StandIn.returnResult(chat, again)
        assertTrue(chat.findViewById<View>(R.id.llMessageLayout).isShown)
        assertFalse(chat.findViewById<View>(R.id.tvClosed).isShown)
    }
}
