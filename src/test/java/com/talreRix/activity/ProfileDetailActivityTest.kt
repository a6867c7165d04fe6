/*
 * Exercises the profile screen opened from the home page's side menu: editing names and phone,
 * changing the password, and refusal of bad input. openProfile signs in, launches the app, opens
 * the menu and taps its profile entry. answered clicks a button and returns the next toast,
 * clearing old ones first. Edits are checked against the server's stored person, the locally kept
 * customer from Dependencies.getCustomer and the header text.
 */
package com.talreRix.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The signed-in person's profile, opened from the side menu. */
@RunWith(RobolectricTestRunner::class)
class ProfileDetailActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    private fun openProfile(personId: String, token: String): ProfileDetailActivity {
        StandIn.signIn(personId, token)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        home.findViewById<View>(R.id.menuIV).performClick()
        // A pause after the menu opens, before its profile entry is tapped.
        StandIn.waitBeforeTap()
        home.findViewById<View>(R.id.slider_rl_profile).performClick()
        return StandIn.opened(ProfileDetailActivity::class.java)
    }

    /**
     * first throws if no stored person has this person_id.
     */
    private fun person(id: String) =
        StandIn.server.state().getAsJsonArray("people").first { it.asJsonObject["person_id"].asString == id }.asJsonObject

    private fun ProfileDetailActivity.type(field: Int, text: String) = findViewById<EditText>(field).setText(text)

    private fun ProfileDetailActivity.answered(click: Int): String? {
        // After reset no toast is reported until a new one appears, so the wait cannot end on an
        // older toast.
        ShadowToast.reset()
        findViewById<View>(click).performClick()
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun theProfileShowsTheStoredDetailsAndSavesEdits() {
        // A fresh person, so edits and password changes leave p-1's record untouched.
        val (id, token) = StandIn.newPerson()
        val profile = openProfile(id, token)
        // The header shows the first name and last initial, the fields the full values.
        assertEquals(listOf("Sam L", person(id)["email"].asString, "Sam", "Lee", "+15550001"),
            listOf(R.id.tvFirstAndLastName, R.id.etEmail, R.id.etFullName, R.id.etLastName, R.id.etPhone)
                .map { profile.findViewById<TextView>(it).text.toString() })
        profile.type(R.id.etFullName, "Rita")
        profile.type(R.id.etLastName, "Moreno")
        profile.type(R.id.etPhone, "+15550999")
        assertEquals(profile.getString(R.string.profile_updated), profile.answered(R.id.btnProfileEdit))
        // displayed_name is derived from the given name and last initial: Rita Moreno gives Rita
        // M.
        assertEquals(listOf("Rita", "Moreno", "Rita M", "+15550999"),
            listOf("given_name", "family_name", "displayed_name", "phone_number").map { person(id)[it].asString })
        assertEquals("Rita M", Dependencies.getCustomer(profile)!!.data!!.disPlayedName)
        assertEquals("Rita M", profile.findViewById<TextView>(R.id.tvFirstAndLastName).text.toString())
    }

    @Test
    fun thePasswordIsChangedWithTheOldOne() {
        val (id, token) = StandIn.newPerson()
        val profile = openProfile(id, token)
        profile.findViewById<View>(R.id.tvChangePassword).performClick()
        profile.type(R.id.etOldPassword, "secret123")
        profile.type(R.id.etNewPassword, "fresh-pass-1")
        assertEquals(profile.getString(R.string.password_changed), profile.answered(R.id.buttonSubmit))
        assertEquals("fresh-pass-1", person(id)["password"].asString)
        // The password section closes after a successful change.
        assertFalse(profile.findViewById<View>(R.id.changePwdRL).isShown)
    }

    @Test
    fun wrongOrMissingEntriesAreRefused() {
        val profile = openProfile("p-1", "token-sam")
        profile.type(R.id.etFullName, "")
        profile.findViewById<View>(R.id.btnProfileEdit).performClick()
        // An empty first name gets a field error instead of a request.
        assertEquals("First name is required", profile.findViewById<EditText>(R.id.etFullName).error?.toString())

        profile.findViewById<View>(R.id.tvChangePassword).performClick()
        profile.findViewById<View>(R.id.buttonSubmit).performClick()
        // Submitting with no old password is refused on the field.
        assertEquals(profile.getString(R.string.please_enter_password), profile.findViewById<EditText>(R.id.etOldPassword).error?.toString())
        profile.type(R.id.etOldPassword, "wrong-one")
        // A three-character new password is refused locally.
        profile.type(R.id.etNewPassword, "abc")
        profile.findViewById<View>(R.id.buttonSubmit).performClick()
        assertEquals(profile.getString(R.string.please_enter_valid_new_password), profile.findViewById<EditText>(R.id.etNewPassword).error?.toString())
        profile.type(R.id.etNewPassword, "another-pass")
        // Only a wrong old password reaches the server, which refuses it.
        assertEquals("The old password is incorrect", profile.answered(R.id.buttonSubmit))
        assertEquals("secret123", person("p-1")["password"].asString)
        // No update request for p-1 went out, since the empty-name edit was stopped on the device.
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/customer_update_profile" && it.value["person_id"] == "p-1" })
    }
}
