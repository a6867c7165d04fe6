/*
 * Tests the splash screen. It covers the launch that fetches the community config and opens the
 * home page. It also covers the login panel, which checks an e-mail or user name with check_email
 * and then opens sign-in or sign-up or shows a status message. It covers signing in through
 * Facebook or Google. openLoginPanel and continueWith are shared with the sign-in and sign-up
 * tests, and person reads one person from StandIn's server state. Tests that change shared state,
 * either the community's landing_page_enabled flag or Keys.DeviceConst.deviceCode, restore it in a
 * finally block so later tests see the defaults.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.EditText
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.HomePageActivity
import com.talreRix.socialLogin.FacebookLoginData
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The login panel as a guest reaches it: the launcher, the home page's menu, the splash screen opened for a result. */
fun openLoginPanel(): SplashActivity {
    // From the launcher, the home page's menu icon opens the splash screen as the login panel,
    // waiting for a result.
    StandIn.startLauncher()
    StandIn.opened(HomePageActivity::class.java).findViewById<View>(R.id.menuIV).performClick()
    return StandIn.opened(SplashActivity::class.java)
}

/** Types an e-mail or user name into the login panel and continues. */
fun SplashActivity.continueWith(login: String) {
    findViewById<EditText>(R.id.etEmailSignIn).setText(login)
    findViewById<View>(R.id.btnContinue).performClick()
}

/** The stand-in's person whose [key] is [value]. */
fun StandIn.person(key: String, value: String) =
    server.state().getAsJsonArray("people").map { it.asJsonObject }.first { it[key]?.asString == value }

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @Test
    fun theStartFetchesTheConfigAndTheHomePageShowsCategoriesAndListings() {
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        // The config is fetched before the home page opens, so its currency is already stored.
        assertEquals("USD", Dependencies.getAppConfig(home).currency)
        // The test waits for the listing Cordless drill before checking the page's other texts.
        StandIn.idleUntil { StandIn.texts(home).contains("Cordless drill") }
        val shown = StandIn.texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("Tools", "Cameras", "Mirrorless camera")))
    }

    @Test
    fun withoutTheLandingPageTheHomePageShowsTheListingGrid() {
        // Turning landing_page_enabled off makes the home page request page 1 of get_listing and
        // show the grid. The flag is turned back on in finally.
        StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570")
            .getAsJsonObject("app_config").addProperty("landing_page_enabled", false)
        try {
            StandIn.startLauncher()
            val home = StandIn.opened(HomePageActivity::class.java)
            StandIn.idleUntil { StandIn.texts(home).contains("Ladder") }
            assertTrue(StandIn.server.requests.any { it.key == "api/v2/get_listing" && it.value["page"] == "1" })
        } finally {
            StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570")
                .getAsJsonObject("app_config").addProperty("landing_page_enabled", true)
        }
    }

    @Test
    fun aFailingConfigRequestShowsTheServersMessage() {
        // With device code 404, the config request fails and the server's message is shown as a
        // toast. 6570 is put back afterwards for later launches.
        Keys.DeviceConst.deviceCode = "404"
        try {
            StandIn.startLauncher()
            StandIn.idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Unknown community 404", ShadowToast.getTextOfLatestToast())
        } finally {
            Keys.DeviceConst.deviceCode = "6570"
        }
    }

    @Test
    fun aKnownEmailOnTheLoginPanelOpensSignIn() {
        openLoginPanel().continueWith("sam@example.com")
        val signIn = StandIn.opened(SignInActivity::class.java)
        // The sign-in screen receives the checked e-mail and shows the person's name, Sam.
        assertEquals("sam@example.com", signIn.email)
        assertTrue(StandIn.texts(signIn).contains("Sam"))
        assertTrue(StandIn.server.requests.any { it.key == "api/v2/check_email" && it.value["email"] == "sam@example.com" })
    }

    @Test
    fun whenTheEmailCheckFailsSignUpGetsTheTypedEmailInItsEmailField() {
        val splash = openLoginPanel()
        // The device code changes only after the panel has opened, so the launch succeeds and only
        // the check_email request fails. Sign-up still opens with the typed e-mail filled in.
        Keys.DeviceConst.deviceCode = "404"
        try {
            splash.continueWith("nobody.yet@example.com")
            val signUp = StandIn.opened(SignUpActivity::class.java)
            assertEquals("nobody.yet@example.com", signUp.findViewById<EditText>(R.id.etEmailSignUp).text.toString())
        } finally {
            Keys.DeviceConst.deviceCode = "6570"
        }
    }

    @Test
    fun theLoginPanelRefusesEmptyOrMalformedInput() {
        val splash = openLoginPanel()
        // A single space counts as empty input. sam@example is rejected on the device with a field
        // error and is never sent to check_email.
        splash.continueWith(" ")
        assertEquals("Please enter username or e-mail", ShadowToast.getTextOfLatestToast())
        splash.continueWith("sam@example")
        assertEquals("Please enter your e-mail", splash.findViewById<EditText>(R.id.etEmailSignIn).error)
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/check_email" && it.value["email"] == "sam@example" })
    }

    @Test
    fun eachAccountStatusShowsItsMessageAndAnUnknownPersonSignsUp() {
        val splash = openLoginPanel()
        for ((status, message) in listOf("pending_email_confirmation" to "Kindly confirm your e-mail.",
                "banned" to "This e-mail ID has been banned.",
                "deleted_user" to "The user with this e-mail ID has been deleted.",
                "pending_consent" to "Your e-mail has a pending consent.")) {
            // Each pass creates a new person with one email_status and continues with that
            // person's e-mail, and the panel shows the matching toast. After the loop, an unknown
            // e-mail opens sign-up.
            val id = StandIn.newPerson("email_status" to status).first
            splash.continueWith(StandIn.person("person_id", id)["email"].asString)
            StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == message }
        }
        splash.continueWith("nobody.yet@example.com")
        StandIn.opened(SignUpActivity::class.java)
    }

    @Test
    fun facebookSignInOfANewPersonAsksConsentThenSignsIn() {
        val splash = openLoginPanel()
        splash.findViewById<View>(R.id.rlFacebook).performClick()
        // The dialog shown after the Facebook tap is confirmed with its action button before the
        // profile is delivered.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        // Facebook's own sign-in can't run here: the app gets the profile that it hands back
        splash.onLoginResult(1, FacebookLoginData().apply {
            socialUserID = "fb-771"; firstName = "Fay"; lastName = "Book"; email = "fay.book@example.com"
        })
        // A new Facebook person is shown a consent dialog that starts with the
        // terms_condition_detail text. Accepting it signs the person in, the splash finishes with
        // RESULT_OK, and the new person is stored as accepted with the token saved on the device.
        val consent = splash.getString(R.string.terms_condition_detail)
        StandIn.idleUntil { StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith(consent) } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick()
        StandIn.idleUntil { splash.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(splash).resultCode)
        val person = StandIn.person("fb_id", "fb-771")
        assertEquals("accepted", person["membership_status"].asString)
        assertEquals(person["session_token"].asString, Dependencies.getSessionToken(splash))
    }

    @Test
    fun googleSignInOfAKnownPersonSignsInWithoutConsent() {
        val splash = openLoginPanel()
        splash.findViewById<View>(R.id.rlGoogleLogin).performClick()
        val signInScreen = shadowOf(splash).nextStartedActivityForResult
        // Google sign-in is started for a result with request code 1001. The account comes back
        // through receiveResult under the googleSignInAccount extra.
        assertEquals(1001, signInScreen.requestCode)
        // Google's sign-in can't run here: the app gets the account that it hands back
        shadowOf(splash).receiveResult(signInScreen.intent, Activity.RESULT_OK,
                Intent().putExtra("googleSignInAccount", googleAccount("""{"sub":"g-ana","email":"ana@example.com"}""")))
        StandIn.idleUntil { splash.isFinishing }
        assertEquals("token-ana", Dependencies.getSessionToken(splash))
        // Signing in with Google records g-ana as the Google id of the existing person p-2, with
        // no consent asked.
        assertEquals("g-ana", StandIn.person("person_id", "p-2")["google_id"].asString)
    }

    @Test
    fun socialSignInsWithoutAnEmailOrWithAnUnreadableTokenShowTheirMessages() {
        val splash = openLoginPanel()
        // A Facebook profile without an e-mail is refused with a toast before any fb_login request
        // is sent. A Google account whose token payload is not JSON shows its own message and
        // leaves the splash open.
        splash.onLoginResult(1, FacebookLoginData().apply { socialUserID = "fb-772"; firstName = "No" })
        assertEquals("Can't create an account without an e-mail address.", ShadowToast.getTextOfLatestToast())
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/fb_login" && it.value["fb_id"] == "fb-772" })
        splash.onSignedIn(googleAccount("not json"))
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "The Google sign-in could not be read, please try again" }
        assertFalse(splash.isFinishing)
    }

    /** The account that Google's sign-in hands back, with an ID token whose payload holds [claims]. */
    private fun googleAccount(claims: String): GoogleSignInAccount {
        // The claims are encoded as URL-safe Base64 without line breaks or padding. They form the
        // middle part of the three-part token "h.<payload>.s".
        val payload = Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return GoogleSignInAccount.zaa("""{"id":"g","tokenId":"h.$payload.s","expirationTime":"${Long.MAX_VALUE}",
            "grantedScopes":[],"obfuscatedIdentifier":"g"}""")
    }
}
