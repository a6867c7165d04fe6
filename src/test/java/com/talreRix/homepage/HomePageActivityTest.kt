package com.talreRix.homepage

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.product.raseel.R
import com.talreRix.activity.FavouritesActivity
import com.talreRix.activity.InBoxActivity
import com.talreRix.activity.MerchantscreenActivity
import com.talreRix.activity.MyListingActivity
import com.talreRix.activity.PostListingActivity
import com.talreRix.activity.ProfileDetailActivity
import com.talreRix.activity.SecurityTransactionActivity
import com.talreRix.activity.SignInActivity
import com.talreRix.activity.SplashActivity
import com.talreRix.activity.continueWith
import com.talreRix.activity.signInWith
import com.talreRix.appdata.Dependencies
import com.talreRix.settings.SettingActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Signs [login] in through the login panel that the signed-out [home]'s menu opens; the panel returns to [home] (request 9). */
internal fun signInFromMenu(home: HomePageActivity, login: String, password: String) {
    StandIn.waitBeforeTap()
    home.findViewById<View>(R.id.menuIV).performClick()
    val panel = StandIn.opened(SplashActivity::class.java)
    panel.continueWith(login)
    val signIn = StandIn.opened(SignInActivity::class.java)
    signIn.signInWith(password)
    // The sign-in screen finishes on success; only then is its result ready to hand back.
    StandIn.idleUntil { signIn.isFinishing }
    // Results travel outward: the sign-in screen answers the panel first, then the panel answers
    // the home page, the reverse of the order in which each was started.
    StandIn.returnResult(panel, signIn)
    StandIn.returnResult(home, panel)
}

/** Logs out through [home]'s side menu and its confirmation; the app restarts at its splash screen. */
internal fun logOutFromMenu(home: HomePageActivity) {
    home.findViewById<View>(R.id.menuIV).performClick()
    home.findViewById<View>(R.id.logoutRL).performClick()
    // The confirmation is the latest dialog shown; its yes button ends the session.
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
    StandIn.opened(SplashActivity::class.java)
}

/** The side menu: HomePageActivity's drawer and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
class HomePageActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    private fun home(): HomePageActivity {
        StandIn.startLauncher()
        return StandIn.opened(HomePageActivity::class.java)
    }

    /** The host draws no frames: runs the drawer's step of each frame (computeScroll) until [done]. */
    private fun HomePageActivity.slideDrawerUntil(done: (DrawerLayout) -> Boolean) {
        val drawer = findViewById<DrawerLayout>(R.id.mDrawerLayout)
        // Each round advances the main looper by 16 ms, about one frame at 60 frames a second,
        // then lets the drawer take one scroll step before testing done.
        StandIn.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); drawer.computeScroll(); done(drawer) }
    }

    /** Opens the drawer with the menu button, taps [row] and answers the screen the app starts. */
    private fun fromMenu(home: HomePageActivity, row: Int): Intent? {
        home.findViewById<View>(R.id.menuIV).performClick()
        home.slideDrawerUntil { it.isDrawerOpen(GravityCompat.START) }
        assertTrue(home.findViewById<View>(row).isShown)
        StandIn.waitBeforeTap()
        home.findViewById<View>(row).performClick()
        home.slideDrawerUntil { !it.isDrawerOpen(GravityCompat.START) }
        // Null when the tapped row started no screen, which the offline check relies on.
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun eachSideMenuRowOpensItsScreen() {
        StandIn.signIn("p-1", "token-sam")
        val home = home()
        // mapOf keeps insertion order, so the keys and values line up when compared below;
        // SettingActivity appears twice.
        val rows = mapOf(
            R.id.slider_rl_profile to ProfileDetailActivity::class.java, R.id.llMyListings to MyListingActivity::class.java,
            R.id.llPostAListing to PostListingActivity::class.java, R.id.llFavouritescreen to FavouritesActivity::class.java,
            R.id.llSecurity to SecurityTransactionActivity::class.java, R.id.llInBox to InBoxActivity::class.java,
            R.id.settingLL to SettingActivity::class.java, R.id.moreLL to SettingActivity::class.java
        )
        val opened = rows.keys.map { fromMenu(home, it)!! }
        assertEquals(rows.values.map { it.name }, opened.map { it.component!!.className })
        // Settings and More open the same activity and differ only in the "screen" extra.
        assertEquals(listOf("Settings", "More"), opened.takeLast(2).map { it.getStringExtra("screen") })
    }

    @Test
    fun theDrawerShowsThePersonOnlyTheRowsTheyMayUseAndNeedsTheNetwork() {
        // A person who may not post listings but has subscription plans: the merchant row must
        // open its screen, while the post row and the post button stay hidden.
        val (id, token) = StandIn.newPerson("displayed_name" to "Mia K", "is_post_listing_allowed" to false,
            "has_subscription_plans" to true)
        StandIn.signIn(id, token)
        val home = home()
        assertEquals(MerchantscreenActivity::class.java.name, fromMenu(home, R.id.llMerchantsubscription)!!.component!!.className)
        home.findViewById<View>(R.id.menuIV).performClick()
        home.slideDrawerUntil { it.isDrawerOpen(GravityCompat.START) }
        assertTrue(StandIn.texts(home).contains("Mia K"))
        assertFalse(home.findViewById<View>(R.id.llPostAListing).isShown)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.postMenu).visibility)

        val connectivity = shadowOf(home.getSystemService(ConnectivityManager::class.java))
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            // Marks both Wi-Fi and mobile as disconnected, so the app sees no network.
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false))
        }
        // Offline, the Settings row starts nothing and a retry toast shows instead.
        assertNull(fromMenu(home, R.id.settingLL))
        assertEquals(home.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSignedOutPersonIsSentToLogin() {
        val home = home()
        home.findViewById<View>(R.id.menuIV).performClick()
        // Signed out, the menu button starts the login flow for a result instead of opening the
        // drawer.
        val login = shadowOf(home).nextStartedActivityForResult
        assertEquals(SplashActivity::class.java.name, login.intent.component!!.className)
        assertEquals(9, login.requestCode)
        assertTrue(login.intent.getBooleanExtra("is_back_sm_screen", false))
        // The drawer is locked shut so that it cannot be swiped open without a session.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            home.findViewById<DrawerLayout>(R.id.mDrawerLayout).getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun signingInFromTheMenuWhileTheBannerRotationShowsItsLastImageLeavesTheHomePageUp() {
        val earlier = StandIn.server.requests.size
        val home = home()
        fun landingShown(loads: Int) = StandIn.server.requests.drop(earlier).count { it.key == "api/v2/landing_page" } == loads && StandIn.callsAnswered()
        StandIn.idleUntil { landingShown(1) }
        // Two banners every 3000 ms (the stand-in's carousal_time): the second shows after one period.
        val loaded = System.currentTimeMillis()
        // 3300 ms is the 3000 ms period plus 300 ms of margin, so the second and last banner is
        // showing when sign-in starts.
        StandIn.waitUntil { System.currentTimeMillis() - loaded > 3300 }
        signInFromMenu(home, "ana", "secret456")
        // Signing in loads the landing page a second time; the home page must survive this and
        // still show a banner.
        StandIn.waitUntil { landingShown(2) }
        assertFalse(home.isFinishing)
        assertTrue(home.findViewById<ImageView>(R.id.bannerImage).drawable != null)
    }

    @Test
    fun aLandingPageWithoutBannersStillShowsTheHomePage() {
        // The server state is changed in place, and the original images are restored in finally so
        // that a failure cannot leave later tests without banners.
        val banners = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570")
            .getAsJsonObject("landing_page").getAsJsonObject("banners")
        val images = banners.remove("images")
        banners.add("images", com.google.gson.JsonArray())
        try {
            val home = home()
            // With no banners, the listing "Cordless drill" appearing shows that the rest of the
            // page still loaded.
            StandIn.idleUntil { StandIn.texts(home).contains("Cordless drill") }
            assertFalse(home.isFinishing)
        } finally {
            banners.add("images", images)
        }
    }

    @Test
    fun loggingOutEndsTheSessionClearsThePersonAndRestartsTheApp() {
        val (id, token) = StandIn.newPerson()
        StandIn.signIn(id, token)
        val home = home()
        logOutFromMenu(home)
        assertTrue(home.isFinishing)
        assertEquals("", Dependencies.getSessionToken(home))
        assertFalse(StandIn.server.state().getAsJsonArray("people").any { it.asJsonObject["session_token"]?.asString == token })
    }
}
