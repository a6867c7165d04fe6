/*
 * Robolectric tests that start the app against StandIn.server and read the support state it keeps.
 * The first test checks registration on the home page and the greeting shown in Chat support. The
 * second test signs two people in from the menu one after the other. Each of them must get a
 * greeting with their own name.
 */
package com.sydedex

import android.widget.TextView
import com.product.raseel.R
import com.sydedex.agent.conversationOf
import com.sydedex.agent.openSupportChat
import com.talreRix.activity.person
import com.talreRix.homepage.HomePageActivity
import com.talreRix.homepage.logOutFromMenu
import com.talreRix.homepage.signInFromMenu
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's calls into the support chat: registration at the home page's start and the side menu's "Chat support"
 * (its pushes: MyFirebaseInstanceIdServiceTest.aNewTokenIsSavedAndSupportChatPushesGoToTheSupportChat).
 */
@RunWith(RobolectricTestRunner::class)
class HippoConfigTest {

    @Test
    fun theHomePageRegistersThePersonAndChatSupportOpensTheSupportConversationTheServerMakes() {
        // Same setup order as openSupportChat(person, token): fixedHosts, useServer, signIn, then
        // startLauncher.
        StandIn.fixedHosts
        StandIn.useServer()
        val (person, token) = StandIn.newPerson("given_name" to "Nia", "family_name" to "Cole")
        StandIn.signIn(person, token)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        val users = StandIn.server.state().getAsJsonObject("support").getAsJsonArray("users").map { it.asJsonObject }
        StandIn.idleUntil { users.any { it["user_unique_key"].asString == person } }
        // single fails the test when the person is registered twice.
        assertEquals(0, users.single { it["user_unique_key"].asString == person }["agent_type"].asInt)

        val chat = openSupportChat(home)
        StandIn.idleUntil { StandIn.texts(chat).contains("Hi Nia Cole, welcome to Raseel Support. How can we help you?") }
        assertEquals("Raseel", chat.findViewById<TextView>(R.id.tv_toolbar_name).text.toString())
        // conversationOf matches the conversation by the user_id the server assigned;
        // customer_name joins the given and family names.
        assertEquals("Nia Cole", conversationOf(person)["customer_name"].asString)
    }

    @Test
    fun chatSupportOpensTheOwnConversationOfWhoeverSignedInFromTheMenuAlsoAfterALogout() {
        StandIn.fixedHosts
        StandIn.useServer()
        StandIn.startLauncher()
        var home = StandIn.opened(HomePageActivity::class.java)
        // Each round uses a new person, so the second greeting shows that the chat followed the
        // new sign-in and did not reuse the first person's conversation.
        for ((given, family) in listOf("Ida" to "Moss", "Bo" to "Kim")) {
            val (person, _) = StandIn.newPerson("given_name" to given, "family_name" to family)
            signInFromMenu(home, StandIn.person("person_id", person)["email"].asString, "secret123")
            val chat = openSupportChat(home)
            // The wait accepts any greeting and the assertion then demands this round's name, so a
            // greeting left from the previous person fails instead of hanging.
            StandIn.idleUntil { StandIn.texts(chat).any { it.startsWith("Hi ") } }
            assertTrue(StandIn.texts(chat).contains("Hi $given $family, welcome to Raseel Support. How can we help you?"))
            logOutFromMenu(home)
            // Logging out opens the home page again, and the next round must use that new
            // activity.
            home = StandIn.opened(HomePageActivity::class.java)
        }
    }
}
