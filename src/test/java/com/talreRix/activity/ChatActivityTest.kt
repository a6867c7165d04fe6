package com.talreRix.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.support.Chats
import com.talreRix.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @After
    fun removeChats() = Chats.clear()

    /** The chat as the inbox opens it (InBoxActivity.openChat). */
    private fun openFromInbox(conversation: JsonObject, name: String): ChatActivity {
        val intent = Intent(StandIn.context, ChatActivity::class.java)
            .putExtra("conversation_name", name).putExtra("conversation_id", conversation["id"].asString)
            .putExtra("is_show_booking_summary", false).putExtra("is_from_inbox", true)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.etSendMessage).setText(text)
        chat.findViewById<View>(R.id.ivSend).performClick()
    }

    /**
     * Reads the message contents in the order the server stores them, so last() is the newest
     * message.
     */
    private fun stored(conversation: JsonObject) = conversation.getAsJsonArray("messages").map { it.asJsonObject["content"].asString }

    @Test
    fun theTrailIsShownByDayAMessageIsSentAndTheChatIsMarkedRead() {
        val me = Chats.person("Maya")
        val omar = Chats.person("Omar")
        val talk = Chats.conversation(me, omar)
        Chats.say(talk, me, "Is the tent still free?", "2026-12-10T12:00")
        Chats.say(talk, omar, "Yes, until Sunday.", "2026-12-11T12:00")
        Chats.signIn(me)
        // Omar's unread reply gives the signed-in person a notification count of 1 before the chat
        // is opened.
        assertEquals(1, Dependencies.getCustomer(StandIn.context)!!.data!!.notificationCount)

        val chat = openFromInbox(talk, "Omar")
        StandIn.idleUntil { StandIn.texts(chat).contains("Yes, until Sunday.") }
        assertTrue(StandIn.texts(chat).containsAll(listOf("Omar", "10 Dec 2026", "Is the tent still free?", "11 Dec 2026")))
        // Opening the chat marks it read: the count drops to 0 and the person's id is added to the
        // conversation's read_by.
        StandIn.idleUntil { Dependencies.getCustomer(chat)!!.data!!.notificationCount == 0 }
        assertTrue(talk.getAsJsonArray("read_by").contains(me["person_id"]))

        // Leading and trailing spaces are trimmed before sending, so the stored text and the shown
        // text are the inner words, and the input is then cleared.
        send(chat, "  Great, I'll take it.  ")
        StandIn.idleUntil { StandIn.texts(chat).contains("Great, I'll take it.") }
        assertEquals("Great, I'll take it.", stored(talk).last())
        assertEquals("", chat.findViewById<EditText>(R.id.etSendMessage).text.toString())

        // The request count is taken before the blank send, so only requests made after that point
        // are checked for a sendMessage call.
        val requests = StandIn.server.requests.size
        send(chat, "   ")
        assertFalse(StandIn.server.requests.drop(requests).any { it.key == "api/v2/sendMessage" })
    }

    @Test
    fun aRefusedMessageKeepsItsTextAndShowsTheServersMessage() {
        val me = Chats.person("Maya")
        val talk = Chats.conversation(me, Chats.person("Omar"))
        Chats.signIn(me)
        val chat = openFromInbox(talk, "Omar")
        StandIn.idleUntil { chat.findViewById<View>(R.id.tvNoMessages).isShown }

        // Taking the person out of the participants makes the server refuse the send with its own
        // message, which the chat shows as a toast.
        talk.getAsJsonArray("participants").remove(me["person_id"])
        send(chat, "Hello?")
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "You are not part of this conversation" }
        // After a refusal the typed text stays in the input and the send button stays enabled, so
        // the user can try again.
        assertEquals("Hello?", chat.findViewById<EditText>(R.id.etSendMessage).text.toString())
        assertTrue(chat.findViewById<View>(R.id.ivSend).isEnabled)
        assertTrue(stored(talk).isEmpty())
    }

    @Test
    fun aMessageWithALinkAmongItsWordsShowsItsText() {
        val me = Chats.person("Maya")
        val omar = Chats.person("Omar")
        val talk = Chats.conversation(me, omar)
        Chats.say(talk, omar, "Photos at https://media-uploads.example/tent.png", "2026-12-11T12:00")
        Chats.signIn(me)
        val chat = openFromInbox(talk, "Omar")
        StandIn.idleUntil { StandIn.texts(chat).contains("11 Dec 2026") }
        assertTrue(StandIn.texts(chat).contains("Photos at https://media-uploads.example/tent.png"))
    }
}
