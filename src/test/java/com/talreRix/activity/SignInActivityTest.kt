/*
 * Tests the password step of signing in, which is reached in two ways. Through the login panel,
 * SignInActivity is opened for a result and hands RESULT_OK back. Through signInScreen, it is
 * built directly with is_back_sm_screen false, so a success ends on the home page. signInWith
 * types a password and taps the button. The checks read the stored person, customer and session
 * token from Dependencies and the requests logged by StandIn's server.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The sign-in screen as the login panel opens it when it was not itself opened for a result. */
fun signInScreen(login: String): SignInActivity {
    // The launcher and the home page are brought up first, so the sign-in screen built next sits
    // above a running home page.
    StandIn.startLauncher()
    StandIn.opened(HomePageActivity::class.java)
    // The username extra carries the login to sign in as. is_back_sm_screen false is the case that
    // withNoScreenWaitingSignInOpensTheHomePage shows ending on the home page.
    val intent = Intent(StandIn.context, SignInActivity::class.java).putExtra("username", login).putExtra("is_back_sm_screen", false)
    // setup() takes the activity through create, start and resume, so its views can be clicked at
    // once.
    return Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
}

fun SignInActivity.signInWith(password: String) {
    findViewById<EditText>(R.id.metPassword).setText(password)
    findViewById<View>(R.id.btnSignIn).performClick()
}

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @Test
    fun theRightPasswordSignsInAndReturnsToTheScreenThatAskedForIt() {
        // Opening through the login panel makes the splash screen the one waiting for the sign-in
        // result.
        val splash = openLoginPanel()
        splash.continueWith("ana")
        val signIn = StandIn.opened(SignInActivity::class.java)
        signIn.signInWith("secret456")
        // The result code is read only once the activity is finishing.
        StandIn.idleUntil { signIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertEquals("p-2", Dependencies.getPersonId(signIn))
        assertEquals("Ana", Dependencies.getCustomer(signIn)!!.data!!.givenName)
        // The login request must carry the typed login "ana" in its email field.
        assertTrue(StandIn.server.requests.any { it.key == "api/v2/customer_login" && it.value["email"] == "ana" })
        // The sign-in result is handed to the splash screen, which then ends with RESULT_OK
        // itself, so a success passes up the whole chain.
        StandIn.returnResult(splash, signIn)
        assertEquals(Activity.RESULT_OK, shadowOf(splash).resultCode)
    }

    @Test
    fun withNoScreenWaitingSignInOpensTheHomePage() {
        signInScreen("sam@example.com").signInWith("secret123")
        StandIn.opened(HomePageActivity::class.java)
        // The token is read through the application context rather than the sign-in activity.
        assertEquals("token-sam", Dependencies.getSessionToken(StandIn.context))
    }

    @Test
    fun anEmptyOrWrongPasswordIsRefused() {
        val signIn = signInScreen("sam@example.com")
        // An empty password is refused on the device: a toast appears right after the click, and
        // no login request carries an empty password.
        signIn.signInWith("")
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast())
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/customer_login" && it.value["password"] == "" })
        // secret124 differs from sam's password secret123 only in its last digit, so this request
        // reaches the server and is refused there while the screen stays open.
        signIn.signInWith("secret124")
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "The password is incorrect" }
        assertFalse(signIn.isFinishing)
        assertEquals("", Dependencies.getSessionToken(signIn))
    }

    @Test
    fun thePasswordCanBeShownAndTheLinksOpenForgotPasswordAndSignUp() {
        val signIn = signInScreen("sam@example.com")
        val password = signIn.findViewById<EditText>(R.id.metPassword)
        // The eye button toggles. The first tap clears the transformation method so the password
        // shows as plain text, and the second tap puts one back.
        signIn.findViewById<View>(R.id.ibViewPasswordSignIn).performClick()
        assertNull(password.transformationMethod)
        signIn.findViewById<View>(R.id.ibViewPasswordSignIn).performClick()
        assertTrue(password.transformationMethod != null)
        // The application's shadow records started activities, and nextStartedActivity hands them
        // out one per call in order, so each check reads the activity its own tap started.
        val started = shadowOf(RuntimeEnvironment.getApplication())
        signIn.findViewById<View>(R.id.tvForgotPassword).performClick()
        assertEquals(ForgotPasswordActivity::class.java.name, started.nextStartedActivity.component!!.className)
        val link = signIn.findViewById<TextView>(R.id.tvCreateAnAccount)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        assertEquals(SignUpActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }
}
