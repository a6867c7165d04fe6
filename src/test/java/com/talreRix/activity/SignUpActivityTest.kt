/*
 * Tests the first sign-up step, reached by continuing the login panel with an e-mail nobody has.
 * newcomer builds a complete valid form as a map from field ids to text. submit writes such a map
 * into the fields, sets the terms box and taps sign up. A test spoils one entry by adding a pair
 * with the same key, which replaces the earlier value in the map. picture writes a small PNG, and
 * pick answers the last activity this screen started for a result with that file's URI, as a
 * user's choice would.
 */
package com.talreRix.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.hbb20.CountryCodePicker
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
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
import java.io.File
import java.net.URL

/** The sign-up screen as the login panel opens it for an e-mail that nobody has. */
fun signUpScreen(): SignUpActivity {
    // The login panel sends this unknown e-mail to sign-up rather than to sign-in.
    openLoginPanel().continueWith("nobody.yet@example.com")
    return StandIn.opened(SignUpActivity::class.java)
}

/** Fills the form's fields (by view id) and the terms box, and taps the sign-up button. */
fun SignUpActivity.submit(fields: Map<Int, String>, acceptTerms: Boolean = true) {
    // Fields missing from the map keep their current text, so successive submits on one screen
    // reuse what earlier ones wrote.
    for ((id, text) in fields) findViewById<EditText>(id).setText(text)
    findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = acceptTerms
    findViewById<View>(R.id.btnSignUp).performClick()
}

fun newcomer(name: String) = mapOf(R.id.etFullName to name.capitalize(), R.id.etLastName to "Park", R.id.etUserName to name,
        R.id.etEmailSignUp to "$name@example.com", R.id.etContact to "5550100", R.id.etPasswordSignup to "${name}pass1")

/** Picks [picture] in the system's content chooser that this screen opened last, as the user does. */
fun Activity.pick(picture: File) {
    // Queued work is let run before the last started-for-result activity is read.
    StandIn.idleUntil { true }
    val request = shadowOf(this).nextStartedActivityForResult
    // The result goes back with RESULT_OK and the file's URI as data. nextStartedActivityForResult
    // removes the request it returns, so each pick answers a newer one.
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
}

fun picture(name: String): File = File(StandIn.context.filesDir, name).apply {
    // A 4 by 4 pixel ARGB bitmap is written as PNG into the app's files directory under the given
    // name, giving a real image file to pick.
    outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @Test
    fun aNewPersonSignsUpWithAnAvatarAndIsAskedToConfirmTheEmail() {
        StandIn.fixedHosts // S3, answered by the stand-in
        val signUp = signUpScreen()
        shadowOf(signUp.application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Tapping the avatar opens a dialog. Its negative button leads to the content chooser that
        // pick answers next.
        signUp.findViewById<View>(R.id.ivAvtar).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        signUp.pick(picture("lena.png"))
        // The dialog showing right after the pick belongs to the upload. The test waits until it
        // closes before checking that a request for uploads/…lena.png reached the server.
        val uploading = ShadowDialog.getLatestDialog()
        StandIn.idleUntil { !uploading.isShowing }
        assertTrue(StandIn.server.requests.any { it.key.startsWith("uploads/") && it.key.endsWith("lena.png") })
        // With country US and contact 5550100, the stored phone number comes out as "+1 5550100".
        signUp.findViewById<CountryCodePicker>(R.id.countryPicker).setCountryForNameCode("US")
        signUp.submit(newcomer("lena"))
        // Sign-up ends with a dialog whose text starts with "A confirmation e-mail". The test
        // waits for it before reading the new person from the server state.
        StandIn.idleUntil { StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("A confirmation e-mail") } }

        val person = StandIn.person("email", "lena@example.com")
        assertEquals("+1 5550100", person["phone_number"].asString)
        val image = person["image"].asString
        assertTrue(image, image.startsWith("https://raseel-uploads.s3.amazonaws.com/uploads/") && image.endsWith("lena.png"))
        // The token saved on the device must be the one the server gave the new person.
        assertEquals(person["session_token"].asString, Dependencies.getSessionToken(signUp))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        // OK on the confirmation dialog opens the splash screen with is_from_sign_up set.
        assertTrue(StandIn.opened(SplashActivity::class.java).intent.getBooleanExtra("is_from_sign_up", false))
    }

    @Test
    fun theFormChecksItsFieldsAndTheServerRefusesATakenEmail() {
        val signUp = signUpScreen()
        // Each of these submits spoils one field of an otherwise valid form, so each error can
        // only come from that field: an empty first name, the e-mail mo@example and the password
        // mo1.
        signUp.submit(newcomer("mo") + (R.id.etFullName to ""))
        assertEquals("First name is required", signUp.findViewById<EditText>(R.id.etFullName).error)
        signUp.submit(newcomer("mo") + (R.id.etEmailSignUp to "mo@example"))
        assertEquals("Please enter your e-mail", signUp.findViewById<EditText>(R.id.etEmailSignUp).error)
        signUp.submit(newcomer("mo") + (R.id.etPasswordSignup to "mo1"))
        assertEquals("Please enter a valid new password", signUp.findViewById<EditText>(R.id.etPasswordSignup).error)
        // With every field valid but the terms box cleared, the refusal is a toast rather than a
        // field error. None of these attempts may send a signup request for user name mo.
        signUp.submit(newcomer("mo"), acceptTerms = false)
        assertEquals("Please accept the Terms & Conditions.", ShadowToast.getTextOfLatestToast())
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/customer_signup" && it.value["username"] == "mo" })
        signUp.submit(newcomer("mo") + (R.id.etEmailSignUp to "sam@example.com"))
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "An account with this email already exists" }
        assertTrue(signUp.findViewById<EditText>(R.id.etEmailSignUp).isEnabled)
    }

    @Test
    fun theTermsAndPrivacyLinksOpenTheirPages() {
        StandIn.fixedHosts // the marketplace's domain, answered by the stand-in
        val signUp = signUpScreen()
        val links = signUp.findViewById<TextView>(R.id.tvTermsAndCondition)
        // The spans are tapped in the order they occur in the text, and each tap's started
        // activity is read at once, so opened lines up with the expected terms-then-privacy lists.
        val opened = (links.text as Spanned).getSpans(0, links.text.length, ClickableSpan::class.java).map {
            StandIn.waitBeforeTap()
            it.onClick(links)
            shadowOf(signUp).nextStartedActivity
        }
        assertEquals(listOf(WebViewActivity::class.java.name, WebViewActivity::class.java.name), opened.map { it.component!!.className })
        assertEquals(listOf("https://raseel.example/app_pages/terms", "https://raseel.example/app_pages/privacy/"),
                opened.map { it.getStringExtra("url_webview") })
        // Each URL is read directly, which checks that the page exists and holds its expected
        // heading text.
        val pages = opened.map { URL(it.getStringExtra("url_webview")).readText() } // the web engine's part
        assertTrue(pages.toString(), pages[0].contains("Terms of use") && pages[1].contains("Privacy policy"))
        assertEquals(listOf("Terms & Conditions", "Privacy Policy"), opened.map { it.getStringExtra("header_webview") })
        // isTNC is set only for the terms page, and the privacy page falls back to the default
        // false.
        assertEquals(listOf(true, false), opened.map { it.getBooleanExtra("isTNC", false) })
    }
}
