/*
 * Robolectric tests of the support chat screen, plus helpers that the other test classes share.
 * openSupportChat signs a person in and walks the home page's side menu into AgentChatActivity.
 * conversationOf and menuItem then read the server's conversation and the toolbar. The tests check
 * a seeded conversation and a file download, a download that fails, and sending. They also cover a
 * conversation closed on the server, the typing row, and the confirmation before closing. Several
 * tests change the conversation JSON in StandIn.server.state() directly while the chat is open and
 * then wait for the screen to follow.
 */
package com.sydedex.agent

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.product.raseel.R
import com.sydedex.utils.filepicker.Util
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Signs [person] in, starts the app and opens "Chat support" from the home page's side menu. */
internal fun openSupportChat(person: String, token: String): AgentChatActivity {
    // Setup runs in this order: hosts, server, sign-in, and only then the launcher.
    StandIn.fixedHosts
    StandIn.useServer()
    StandIn.signIn(person, token)
    StandIn.startLauncher()
    return openSupportChat(StandIn.opened(HomePageActivity::class.java))
}

/** Opens "Chat support" from [home]'s side menu. */
internal fun openSupportChat(home: HomePageActivity): AgentChatActivity {
    // Two clicks: the menu button, then, after StandIn.waitBeforeTap, the llChatSupport row.
    home.findViewById<View>(R.id.menuIV).performClick()
    StandIn.waitBeforeTap()
    home.findViewById<View>(R.id.llChatSupport).performClick()
    return StandIn.opened(AgentChatActivity::class.java)
}

/** The stand-in's support conversation of the app's person [person]. */
internal fun conversationOf(person: String): JsonObject {
    val support = StandIn.server.state().getAsJsonObject("support")
    // single throws when zero or several match, so a missing or duplicated registration fails
    // here. The conversation is then found by the numeric user_id the server assigned, not by the
    // app's key.
    val user = support.getAsJsonArray("users").map { it.asJsonObject }.single { it["user_unique_key"].asString == person }
    return support.getAsJsonArray("conversations").map { it.asJsonObject }.single { it["user_id"].asInt == user["user_id"].asInt }
}

/** The chat's toolbar menu item [id] once the menu is prepared. */
internal fun menuItem(chat: AgentChatActivity, id: Int) = chat.findViewById<Toolbar>(R.id.my_toolbar).menu.findItem(id)

@RunWith(RobolectricTestRunner::class)
class AgentChatActivityTest {

    // newPerson with no names is expected to get the same greeting as the seeded person.
    private fun freshChat(): Pair<AgentChatActivity, JsonObject> {
        val (person, token) = StandIn.newPerson()
        val chat = openSupportChat(person, token)
        // Waiting for the greeting makes sure the conversation exists before conversationOf looks
        // it up, since single would throw on none.
        StandIn.idleUntil { StandIn.texts(chat).any { it.startsWith("Hi Sam Lee, welcome") } }
        return chat to conversationOf(person)
    }

    // Fills the input and taps send, as a user would.
    private fun send(chat: AgentChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.etMsg).setText(text)
        chat.findViewById<View>(R.id.ivSend).performClick()
    }

    @Test
    fun theConversationShowsItsMessagesAndAFileIsDownloadedThenOpened() {
        val chat = openSupportChat("p-1", "token-sam")
        StandIn.idleUntil { StandIn.texts(chat).contains("Thanks, I will have a look.") }
        assertTrue(StandIn.texts(chat).containsAll(listOf("Raseel Support", "Here is the manual with the billing steps.", "manual.pdf")))
        val list = chat.findViewById<RecyclerView>(R.id.rvMessages)
        // This seeded conversation holds four messages. Scrolling to 0 brings the earliest into
        // view so its text can be read, and the list then returns to 3.
        assertEquals(4, list.adapter!!.itemCount)
        list.scrollToPosition(0)
        StandIn.idleUntil { StandIn.texts(chat).contains("My last invoice shows the ladder twice.") }
        assertTrue(StandIn.texts(chat).contains("Hi Sam Lee, welcome to Raseel Support. How can we help you?"))
        list.scrollToPosition(3)

        // Position 2 is the file message; until it is downloaded, its play button is hidden.
        val row = chat.findViewById<RecyclerView>(R.id.rvMessages).findViewHolderForAdapterPosition(2)!!.itemView
        assertFalse(row.findViewById<View>(R.id.ivFilePlay).isShown)
        row.findViewById<View>(R.id.ivFileDownload).performClick()
        // Each check looks the holder up again rather than reusing row, because the adapter can
        // bind a new view for the position.
        StandIn.idleUntil { chat.findViewById<RecyclerView>(R.id.rvMessages).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ivFilePlay).isShown }
        // The expected path comes from the app's own Util with the file name and seed-3, so the
        // test checks the place where the app saves files.
        val file = File(Util.getDownloadDirectory("Documents"), Util.buildFileName("manual.pdf", "seed-3"))
        assertTrue(file.readText().startsWith("Raseel user manual"))

        val done = chat.findViewById<RecyclerView>(R.id.rvMessages).findViewHolderForAdapterPosition(2)!!.itemView
        assertFalse(done.findViewById<View>(R.id.ivFileDownload).isShown)
        done.findViewById<View>(R.id.ivFilePlay).performClick()
        // Play on a downloaded file starts an ACTION_VIEW intent typed application/pdf.
        val open = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
    }

    @Test
    fun aFileTheServerNoLongerHasShowsThatTheDownloadFailed() {
        val (chat, conversation) = freshChat()
        // The message is added directly to the open chat's server conversation, and the test waits
        // until the chat shows it.
        conversation.getAsJsonArray("messages").add(JsonParser.parseString("""{"id": 90001, "muid": "gone-1", "user_id": 1,
            "full_name": "Raseel Support", "message_status": 3, "message_type": 11, "message": "The old price list.",
            "date_time": "2026-12-15T09:00:00.000Z", "url": "https://chat.sydedex.example/files/gone.pdf", "file_name": "gone.pdf",
            "document_type": "file", "file_size": 10}"""))
        StandIn.waitUntil { StandIn.texts(chat).contains("gone.pdf") }
        // Position 1 is the added file message, right after the greeting at 0.
        chat.findViewById<RecyclerView>(R.id.rvMessages).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivFileDownload).performClick()
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "Download failed" }
        // After the failure the row still offers its download button.
        assertTrue(chat.findViewById<RecyclerView>(R.id.rvMessages).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivFileDownload).isShown)
    }

    @Test
    fun aSentMessageShowsAtOnceAndIsStoredAndOneToAConversationClosedMeanwhileIsNotSent() {
        val (chat, conversation) = freshChat()
        send(chat, "Where is my refund?")
        // shown before the server answers
        assertEquals(2, chat.findViewById<RecyclerView>(R.id.rvMessages).adapter!!.itemCount)
        assertEquals("", chat.findViewById<EditText>(R.id.etMsg).text.toString())
        // Also waits for the Sending... state to clear, so the message has been stored before it
        // is read back.
        StandIn.idleUntil { StandIn.texts(chat).contains("Where is my refund?") && !StandIn.texts(chat).contains("Sending...") }
        val stored = conversation.getAsJsonArray("messages").last().asJsonObject
        assertEquals("Where is my refund?", stored["message"].asString)

        // Status 2 is what a confirmed close leaves, as the last test asserts; here it is set on
        // the server while the chat stays open.
        conversation.addProperty("status", 2)
        send(chat, "Hello?")
        StandIn.idleUntil { StandIn.texts(chat).contains("Not sent") }
        // Still two stored messages, the greeting and the first question, so the second message
        // never reached the server.
        assertEquals(2, conversation.getAsJsonArray("messages").size())
        StandIn.waitUntil { StandIn.texts(chat).contains("This conversation is closed") }
        assertFalse(chat.findViewById<View>(R.id.llMessageLayout).isShown)
    }

    @Test
    fun theTypingRowShowsWhoTypesAndHidesAfterQuiet() {
        val (chat, conversation) = freshChat()
        // A one-entry typing array makes the chat show that name followed by "is typing...";
        // clearing the array hides llTyping again.
        conversation.add("typing", JsonParser.parseString("""[{"user_id": 1, "full_name": "Raseel Support"}]"""))
        StandIn.waitUntil { StandIn.texts(chat).contains("Raseel Support is typing...") }
        conversation.add("typing", JsonArray())
        StandIn.waitUntil { !chat.findViewById<View>(R.id.llTyping).isShown }
    }

    @Test
    fun closingAsksFirstAndACancelledCloseKeepsTheConversationOpen() {
        val (chat, conversation) = freshChat()
        assertTrue(menuItem(chat, R.id.tvCloseConversation).isVisible)
        shadowOf(chat).clickMenuItem(R.id.tvCloseConversation)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Cancel must leave the status at 1 and the input shown; idleUntil { true } lets pending
        // work run before the check.
        StandIn.tap(dialog.window!!.decorView, "Cancel")
        StandIn.idleUntil { true }
        assertEquals(1, conversation["status"].asInt)
        assertTrue(chat.findViewById<View>(R.id.llMessageLayout).isShown)

        shadowOf(chat).clickMenuItem(R.id.tvCloseConversation)
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Are you sure you want to close this conversation?"))
        // Only confirming with Close sets the status to 2. After that the input row and the close
        // item are hidden.
        StandIn.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Close")
        StandIn.idleUntil { conversation["status"].asInt == 2 && StandIn.texts(chat).contains("This conversation is closed") }
        assertFalse(chat.findViewById<View>(R.id.llMessageLayout).isShown)
        assertFalse(menuItem(chat, R.id.tvCloseConversation).isVisible)
    }
}
