package com.talreRix.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactVendorActivityTest {

    /**
     * The drill is looked up again in the server state each time it is read, so changes to it show
     * up in later reads.
     */
    private val drill get() = StandIn.server.state().getAsJsonArray("listings").map { it.asJsonObject }
        .first { it["title"].asString == "Cordless drill" }

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /** A new person taps the drill (Ana's) on the home page, then Contact on its detail screen. */
    private fun contactAboutTheDrill(): ContactVendorActivity {
        val (id, token) = StandIn.newPerson()
        StandIn.signIn(id, token)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.idleUntil { "Cordless drill" in StandIn.texts(home) }
        StandIn.tap(home, "Cordless drill")
        val detail = StandIn.opened(ProductDetailActivity::class.java)
        // The wait lasts until the detail screen has loaded the listing, because the chat button
        // needs it.
        StandIn.idleUntil { detail.productDescription != null }
        detail.findViewById<View>(R.id.buttonChat).performClick()
        return StandIn.opened(ContactVendorActivity::class.java)
    }

    @Test
    fun aVisitorWritesToTheListerAndTheInboxOpens() {
        val contact = contactAboutTheDrill()
        // The label is built from the lister's name, Ana R.
        assertEquals("Send a message to Ana R", contact.findViewById<TextView>(R.id.tvLabel).text.toString())
        contact.findViewById<EditText>(R.id.etMessage).setText("Is it free on Friday?")
        contact.findViewById<View>(R.id.btnSendMessage).performClick()
        val inbox = StandIn.opened(InBoxActivity::class.java)
        assertTrue(contact.isFinishing)
        // The new conversation is the last one in the state, and it is tied to the drill's listing
        // id.
        val conversation = StandIn.server.state().getAsJsonArray("conversations").last().asJsonObject
        assertEquals(drill["listing_id"], conversation["listing_id"])
        assertEquals("Is it free on Friday?", conversation["messages"].asJsonArray[0].asJsonObject["content"].asString)
        StandIn.idleUntil { "Is it free on Friday?" in StandIn.texts(inbox) }
    }

    @Test
    fun aBlankMessageCannotBeSentAndARefusalShowsTheServersMessage() {
        val contact = contactAboutTheDrill()
        val message = contact.findViewById<EditText>(R.id.etMessage)
        val send = contact.findViewById<View>(R.id.btnSendMessage)
        message.setText("   ")
        // Whitespace alone does not count as text, so send stays disabled until there are real
        // words.
        assertFalse(send.isEnabled)
        message.setText("Still there?")
        assertTrue(send.isEnabled)
        val listing = drill
        val id = listing["listing_id"]
        // The stored listing id is set to 0, so the server answers that the listing is gone.
        listing.addProperty("listing_id", 0) // deleted meanwhile
        try {
            send.performClick()
            StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "This listing does not exist anymore" }
        } finally {
            // The real id is put back whether or not the wait above succeeds.
            listing.add("listing_id", id)
        }
        // A refused send leaves the contact screen open.
        assertFalse(contact.isFinishing)
    }
}
