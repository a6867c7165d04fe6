/*
 * Robolectric tests of the screens that the home page's side menu opens: the dark mode switch, the
 * language picker and the More page list. Before each test, signIn points the app at StandIn's
 * server and saves person p-1. Each test then goes through openFromSideMenu, which starts the app
 * from its launcher and records the home page in the shared field home. The dark mode and language
 * tests change process-wide state (the default night mode and the default Locale) and put it back
 * in finally blocks so that later tests start from it.
 */
package com.talreRix.settings

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.Utility.ThemeHelper
import com.talreRix.activity.SplashActivity
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.Locale

/** Settings (dark mode, language) and More, both opened from the side menu. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * Runs before every test. useServer also ends the screens of earlier tests, so each test
     * starts with no screens open.
     */
    @Before
    fun signIn() {
        StandIn.useServer()
        StandIn.signIn("p-1", "token-sam")
    }

    /** The home page that the last openFromSideMenu started. */
    private lateinit var home: HomePageActivity

    /**
     * Each call starts the launcher again and replaces home. waitBeforeTap lets the app's
     * double-tap guard pass, so the row tap is not dropped after the menu tap.
     */
    private fun openFromSideMenu(row: Int): SettingActivity {
        StandIn.startLauncher()
        home = StandIn.opened(HomePageActivity::class.java)
        home.findViewById<View>(R.id.menuIV).performClick()
        StandIn.waitBeforeTap()
        home.findViewById<View>(row).performClick()
        return StandIn.opened(SettingActivity::class.java)
    }

    /**
     * Compares the relative luminance of the window background with 0.5: white gives 1.0 and black
     * gives 0.0. The cast fails if the background is not a plain colour.
     */
    private fun Activity.looksDark() = ColorUtils.calculateLuminance((window.decorView.background as ColorDrawable).color) < 0.5

    @Test
    fun theDarkModeSwitchDarkensTheScreensAndIsKept() {
        val settings = openFromSideMenu(R.id.settingLL)
        val switch = settings.findViewById<Switch>(R.id.switchDarkOnOff)
        assertFalse(switch.isChecked)
        assertFalse(home.looksDark() || settings.looksDark())
        try {
            switch.performClick()
            StandIn.idleUntil { true }
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            // A new process starts without screens or a default mode: the app's start applies the kept one.
            StandIn.useServer()
            // With the default cleared, only the mode that the app saved can make the reopened
            // screens dark.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
            val again = openFromSideMenu(R.id.settingLL)
            assertEquals(Configuration.UI_MODE_NIGHT_YES, again.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            assertTrue(again.findViewById<Switch>(R.id.switchDarkOnOff).isChecked)
            assertTrue(home.looksDark() && again.looksDark())
            again.findViewById<Switch>(R.id.switchDarkOnOff).performClick()
            // Reads the saved mode right after the click, before the looper runs.
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, ThemeHelper.getThemeMode(again))
            StandIn.idleUntil { true }
            val light = openFromSideMenu(R.id.settingLL)
            assertFalse(home.looksDark() || light.looksDark())
        } finally {
            // Put back even when an assertion fails, so that later tests draw light screens.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    @Test
    fun aChosenLanguageRestartsTheAppInItAndAnUnavailableOneIsRefused() {
        // The default Locale is restored in finally, so a language picked here does not carry over
        // into later tests.
        val before = Locale.getDefault()
        try {
            val settings = openFromSideMenu(R.id.settingLL)
            settings.findViewById<View>(R.id.lanuageChangeRL).performClick()
            StandIn.waitUntil { StandIn.texts(settings).contains("French") }
            // Each language is shown by its English name followed by its own name. "Done" is the
            // button.
            assertEquals(listOf("Change Language", "Arabic", "العربية", "English", "English", "French", "Français", "Done"),
                StandIn.texts(settings))
            settings.findViewById<RecyclerView>(R.id.lngRecyclerView).smoothScrollToPosition(3)
            // waitUntil moves the looper's clock with real time, so the smooth scroll plays out
            // and German comes into view.
            StandIn.waitUntil { StandIn.texts(settings).contains("German") }
            val done = settings.findViewById<View>(R.id.doneBT)
            StandIn.tap(settings, "German")
            // An unavailable language only shows the not_available toast and leaves Done disabled.
            assertEquals(settings.getString(R.string.not_available), ShadowToast.getTextOfLatestToast())
            assertFalse(done.isEnabled)
            settings.findViewById<RecyclerView>(R.id.lngRecyclerView).smoothScrollToPosition(0)
            StandIn.waitUntil { StandIn.texts(settings).contains("Arabic") }
            StandIn.tap(settings, "Arabic")
            assertTrue(done.isEnabled)
            done.performClick()
            // Done restarts the app through SplashActivity, which then opens the home page. Both
            // must use Arabic, and the splash screen must lay out right to left.
            val splash = StandIn.opened(SplashActivity::class.java)
            assertEquals("ar", splash.resources.configuration.locales[0].language)
            assertEquals(View.LAYOUT_DIRECTION_RTL, splash.resources.configuration.layoutDirection)
            val home = StandIn.opened(HomePageActivity::class.java)
            assertEquals("ar", home.resources.configuration.locales[0].language)
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun moreListsTheCommunitysPagesAndATapOpensOne() {
        val more = openFromSideMenu(R.id.moreLL)
        StandIn.idleUntil { StandIn.texts(more).contains("Privacy policy") }
        assertEquals(listOf("More", "About us", "How it works", "Terms of use", "Privacy policy"), StandIn.texts(more))
        StandIn.tap(more, "How it works")
        val page = shadowOf(more).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The address is the server's URL plus "en/pages/how-it-works". The next line fetches it
        // over HTTP to check that the page's text is there.
        assertEquals(StandIn.server.url() + "en/pages/how-it-works", page.dataString)
        assertTrue(URL(page.dataString).readText().contains("book the dates you need"))
    }
}
