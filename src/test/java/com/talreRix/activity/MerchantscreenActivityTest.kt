/*
 * Signs in a person who has subscription plans and opens the merchant subscription screen from the
 * side menu. It checks that the WebView loads the marketplace address followed by that person's
 * subscription_token. The WebView does not fetch pages here, so the test reads the page itself
 * with URL.readText. It then follows the page's first link and expects HTTP 402 from it.
 */
package com.talreRix.activity

import android.view.View
import android.webkit.WebView
import com.product.raseel.R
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
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MerchantscreenActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @After
    fun removePeople() = Chats.clear()

    @Test
    fun aMerchantOpensTheSubscriptionPageWithTheirTokenAndItsPurchaseAnswersUnpaid() {
        StandIn.fixedHosts // the marketplace's domain, answered by the stand-in
        val merchant = Chats.person("Nia")
        merchant.addProperty("has_subscription_plans", true)
        Chats.signIn(merchant)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.waitBeforeTap()
        home.findViewById<View>(R.id.llMerchantsubscription).performClick()
        val screen = StandIn.opened(MerchantscreenActivity::class.java)
        val page = screen.findViewById<WebView>(R.id.webViewSubscription)
        // The screen loads its URL after it opens, so the test waits for the URL instead of
        // reading it at once.
        StandIn.idleUntil { shadowOf(page).lastLoadedUrl != null }
        val url = shadowOf(page).lastLoadedUrl
        assertEquals("https://raseel.example/" + merchant["subscription_token"].asString, url)
        assertTrue(StandIn.texts(screen).contains("Merchant Subscription"))
        // the web engine's part, which the host lacks: the page, then its purchase link
        val shown = URL(url).readText()
        assertTrue(shown, shown.contains("Merchant monthly, $9.99 a month"))
        // Takes the first href in the page and resolves it against the page's URL, so a relative
        // link also works.
        val purchase = URL(URL(url), Regex("href=\"([^\"]+)\"").find(shown)!!.groupValues[1]).openConnection() as HttpURLConnection
        assertEquals(402, purchase.responseCode)
    }
}
