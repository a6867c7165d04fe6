package com.talreRix.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.product.raseel.R
import com.talreRix.activity.ChatActivity
import com.talreRix.activity.OrderSummary
import com.talreRix.activity.SplashActivity
import com.talreRix.appdata.Dependencies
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyFirebaseInstanceIdServiceTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @After
    fun removeChats() = Chats.clear()

    /**
     * Robolectric's shadow of the system notification manager, so posted notifications can be read
     * back by index.
     */
    private val notifications get() = shadowOf(StandIn.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Throws if no customer is stored, so each test signs a person in before reading the count.
     */
    private fun count() = Dependencies.getCustomer(StandIn.context)!!.data!!.notificationCount

    @Test
    fun withTheHomePageInFrontAMessageRaisesItsUnreadBadge() {
        val me = Chats.person("Maya")
        val omar = Chats.person("Omar")
        val talk = Chats.conversation(me, omar)
        Chats.signIn(me)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        // The badge starts hidden because nothing is unread yet.
        assertFalse(home.findViewById<View>(R.id.tvNotificationCountUpper).isShown)

        // The message is put in the conversation before its push arrives, so anything the app
        // fetches in response already contains it.
        Chats.say(talk, omar, "Is the tent still free?", "2026-12-20T12:00")
        Chats.chatPush(talk, omar, "Is the tent still free?")
        assertEquals(1, count())
        assertEquals("1", home.findViewById<TextView>(R.id.tvNotificationCountUpper).text.toString())
        assertTrue(home.findViewById<View>(R.id.tvNotificationCountUpper).isShown)
    }

    @Test
    fun inTheBackgroundAMessagePostsANotificationThatOpensTheChat() {
        val me = Chats.person("Maya")
        val omar = Chats.person("Omar")
        val talk = Chats.conversation(me, omar)
        Chats.signIn(me)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        // Pausing and stopping the home page puts the app in the background, the case in which a
        // push becomes a system notification.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home)
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home)

        Chats.say(talk, omar, "Can I pick it up at six?", "2026-12-20T12:00")
        Chats.chatPush(talk, omar, "Can I pick it up at six?")
        val posted = notifications.getNotification(0)
        assertEquals("Omar", posted.extras.getCharSequence("android.title").toString())
        assertEquals("Can I pick it up at six?", posted.extras.getCharSequence("android.text").toString())

        // Sending the notification's intent must open the chat with the sender's name and message;
        // backing out then starts the home page instead of only closing the chat.
        posted.contentIntent.send()
        val chat = StandIn.opened(ChatActivity::class.java)
        StandIn.idleUntil { StandIn.texts(chat).containsAll(listOf("Omar", "Can I pick it up at six?")) }
        chat.onBackPressed()
        assertEquals(HomePageActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOpenChatCountsOtherChatsMessagesAndReloadsForItsOwn() {
        val me = Chats.person("Maya")
        val omar = Chats.person("Omar")
        val ines = Chats.person("Ines")
        val talk = Chats.conversation(me, omar)
        val other = Chats.conversation(me, ines)
        Chats.say(talk, omar, "Hi Maya", "2026-12-20T12:00")
        Chats.signIn(me)
        val intent = Intent(StandIn.context, ChatActivity::class.java)
            .putExtra("conversation_name", "Omar").putExtra("conversation_id", talk["id"].asString).putExtra("is_from_inbox", true)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        // Opening the chat from the inbox brings the unread count to 0 before the pushes below.
        StandIn.idleUntil { count() == 0 }

        Chats.say(other, ines, "Hello from Ines", "2026-12-20T12:05")
        Chats.chatPush(other, ines, "Hello from Ines")
        // A push for a different conversation shows its text as a toast and raises the count by
        // one.
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "Hello from Ines" }
        assertEquals(1, count())

        Chats.say(talk, omar, "On my way", "2026-12-20T12:10")
        Chats.chatPush(talk, omar, "On my way")
        // A push for the open conversation reloads its messages instead, and nothing is posted as
        // a notification.
        StandIn.idleUntil { StandIn.texts(chat).contains("On my way") }
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun anOrderUpdateRestartsTheOpenOrderSummary() {
        val me = Chats.person("Maya")
        val omar = Chats.person("Omar")
        val order = Chats.booking(me, omar)
        Chats.signIn(me)
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java)
        val intent = Intent(StandIn.context, OrderSummary::class.java).putExtra("conversation_id", order["id"].asString)
            .putExtra("conversation_name", "Omar").putExtra("is_from_inbox", true)
        val summary = Robolectric.buildActivity(OrderSummary::class.java, intent).setup().get()

        // Sent with type 3, the push this test treats as an order update: the open summary must
        // finish and restart for the same conversation, with no notification.
        Chats.chatPush(order, omar, "Omar accepted your request", type = 3)
        assertTrue(summary.isFinishing)
        val restarted = shadowOf(summary).nextStartedActivity
        assertEquals(OrderSummary::class.java.name, restarted.component!!.className)
        assertEquals(order["id"].asString, restarted.getStringExtra("conversation_id"))
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aNewTokenIsSavedAndSupportChatPushesGoToTheSupportChat() {
        StandIn.startLauncher()
        // Calls the token callback directly on a created service; the token it receives must end
        // up as the stored device token.
        Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get().onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", Dependencies.getDeviceToken(StandIn.context))

        // A push with only a title and a text, tied to no conversation, posts a notification that
        // opens SplashActivity.
        Chats.push("title" to "Support", "text_message" to "How can we help?")
        val posted = notifications.getNotification(1)
        assertEquals("How can we help?", posted.extras.getCharSequence("android.text").toString())
        assertEquals(SplashActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }
}
