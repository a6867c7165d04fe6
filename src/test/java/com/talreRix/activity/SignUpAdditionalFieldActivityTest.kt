/*
 * Tests the second sign-up step, where the fields the community asks new people for are filled in.
 * withPersonFields writes a JSON list of field definitions into community 6570's app_config in
 * StandIn's server state. It then runs the test and empties the list again in a finally block, so
 * other tests see no custom fields. customFieldsScreen passes the first step with a valid form and
 * lands on SignUpAdditionalFieldActivity. uploadFile walks the file field through its type dialog,
 * the image picker and the upload. The tests then check the toasts for refused input and the
 * custom field values sent with customer_signup.
 */
package com.talreRix.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.easyfilepicker.activity.ImagePickActivity
import com.google.gson.JsonParser
import com.product.raseel.R
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpAdditionalFieldActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /** Runs [test] while the community asks new people for [fields] (JSON), then asks for none again. */
    private fun withPersonFields(fields: String, test: () -> Unit) {
        // The config object is edited in place in the server state, and JsonObject.add replaces
        // any person_custom_field already there.
        val config = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570").getAsJsonObject("app_config")
        config.add("person_custom_field", JsonParser.parseString(fields))
        try {
            test()
        } finally {
            // This resets the list to empty, not to whatever it held before, and it does so even
            // when the test fails.
            config.add("person_custom_field", JsonParser.parseString("[]"))
        }
    }

    /** From the login panel through the first sign-up step to the custom fields. */
    private fun customFieldsScreen(name: String): SignUpAdditionalFieldActivity {
        val signUp = signUpScreen()
        // With custom fields configured, the first step's button reads Continue. Its tap opens the
        // additional screen instead of signing up.
        assertEquals("Continue", signUp.findViewById<android.widget.Button>(R.id.btnSignUp).text.toString())
        signUp.submit(newcomer(name))
        return StandIn.opened(SignUpAdditionalFieldActivity::class.java)
    }

    /** Picks an image for the file field and waits until it is uploaded. */
    private fun uploadFile(screen: SignUpAdditionalFieldActivity) {
        screen.findViewById<View>(R.id.rlChooseFile).performClick()
        // The dialog that opens offers file types. The test waits until it lists Select File and
        // Image, chooses Image and confirms.
        val fileTypes = ShadowDialog.getLatestDialog()
        StandIn.idleUntil { StandIn.texts(fileTypes.window!!.decorView).containsAll(listOf("Select File", "Image")) }
        StandIn.tap(fileTypes.window!!.decorView, "Image")
        fileTypes.findViewById<View>(R.id.dialog_radio_buttons_btn_ok).performClick()
        // The picker is built from the intent the screen started for a result, so it runs with the
        // options the screen passed. Its result is then returned to the screen.
        val picker = Robolectric.buildActivity(ImagePickActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent).setup().get()
        picker.pick(picture("card.png"))
        StandIn.returnResult(screen, picker)
        StandIn.idleUntil { screen.findViewById<View>(R.id.rlImageDoc).isShown } // uploaded
    }

    @Test
    fun theCustomFieldsAreFilledInAndSentWithTheSignUp() = withPersonFields("""[
            {"id": 31, "type": "TextField", "name": "Favourite colour", "required": true},
            {"id": 32, "type": "DateField", "name": "Birthday", "required": true},
            {"id": 33, "type": "DropdownField", "name": "Size", "required": true, "custom_field_options": [{"id": 331, "title": "S"}, {"id": 332, "title": "M"}]},
            {"id": 34, "type": "CheckboxField", "name": "Interests", "required": true, "custom_field_options": [{"id": 341, "title": "Tools"}, {"id": 342, "title": "Cameras"}]},
            {"id": 35, "type": "FileUpload", "name": "ID card", "required": true}]""") {
        StandIn.fixedHosts // S3, answered by the stand-in
        val screen = customFieldsScreen("rui")
        screen.findViewById<EditText>(R.id.etCustomFieldValue).setText("Blue")
        screen.findViewById<View>(R.id.etDateValue).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 0, 15) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Position 0 of the spinner is the "Select one" prompt, so position 2 is the second
        // option, M, with id 332.
        screen.findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(2)
        StandIn.idleUntil { true }
        // The second row of the checkbox list is Cameras, with id 342.
        screen.findViewById<RecyclerView>(R.id.rvCheckBoxContent).getChildAt(1).findViewById<CheckBox>(R.id.cbTick).performClick()
        uploadFile(screen)

        screen.findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = true
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        StandIn.idleUntil { StandIn.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("A confirmation e-mail") } }
        // Values are looked up by custom_field_id, so the order of the stored list does not
        // matter.
        val values = StandIn.person("email", "rui@example.com")["custom_field_values"].asJsonArray.map { it.asJsonObject }
        fun value(id: Int) = values.first { it["custom_field_id"].asInt == id }
        assertEquals("Blue", value(31)["text_value"].asString)
        assertEquals(listOf("2030", "01", "15"), (1..3).map { value(32)["date_value(${it}i)"].asString })
        assertTrue(value(33)["selected_option_ids"].asJsonArray.map { it.asString }.contains("332"))
        // The checkbox field's stored list holds an empty string ahead of the ticked id 342.
        assertEquals(listOf("", "342"), value(34)["selected_option_ids"].asJsonArray.map { it.asString })
        assertTrue(value(35)["file_upload_value"].asString.startsWith("https://raseel-uploads.s3.amazonaws.com/uploads/"))
    }

    @Test
    fun aRequiredFieldLeftEmptyOrUnacceptedTermsAreRefused() = withPersonFields(
            """[{"id": 31, "type": "TextField", "name": "Favourite colour", "required": true}]""") {
        val screen = customFieldsScreen("noor")
        // With the required text field empty, the tap gives a toast naming the field. Filling the
        // field moves the refusal on to the terms box, and neither tap sends a signup request for
        // noor.
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        assertEquals("Please fill Favourite colour", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.etCustomFieldValue).setText("Green")
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        assertEquals("Please accept the Terms & Conditions.", ShadowToast.getTextOfLatestToast())
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/customer_signup" && it.value["username"] == "noor" })
    }

    @Test
    fun anOptionalDateFieldLeftUnsetDoesNotStopTheSignUp() = withPersonFields(
            """[{"id": 32, "type": "DateField", "name": "Birthday", "required": false}]""") {
        val screen = customFieldsScreen("tove")
        screen.findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = true
        // An optional date left unset, with terms accepted, still sends the signup request, which
        // is all this test waits for.
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        StandIn.idleUntil { StandIn.server.requests.any { it.key == "api/v2/customer_signup" && it.value["username"] == "tove" } }
    }

    @Test
    fun aSignUpRefusedForTheTermsSendsTheFileOnceWhenTriedAgain() = withPersonFields(
            """[{"id": 35, "type": "FileUpload", "name": "ID card", "required": true}]""") {
        StandIn.fixedHosts // S3, answered by the stand-in
        val screen = customFieldsScreen("lea")
        uploadFile(screen)
        // The first tap after the upload is refused for the terms, and the second tap sends. The
        // attributes must hold exactly one entry, so the refused attempt left no second copy of
        // the file value.
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        assertEquals("Please accept the Terms & Conditions.", ShadowToast.getTextOfLatestToast())
        screen.findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = true
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        StandIn.idleUntil { StandIn.server.requests.any { it.key == "api/v2/customer_signup" && it.value["username"] == "lea" } }
        val sent = StandIn.server.requests.first { it.key == "api/v2/customer_signup" && it.value["username"] == "lea" }.value
        assertEquals(1, JsonParser.parseString(sent["custom_field_values_attributes"]).asJsonArray.size())
    }

    @Test
    fun aDropDownChoiceTakenBackOrChangedIsNotSent() = withPersonFields("""[{"id": 33, "type": "DropdownField", "name": "Size",
            "required": true, "custom_field_options": [{"id": 331, "title": "S"}, {"id": 332, "title": "M"}]}]""") {
        val screen = customFieldsScreen("ines")
        val size = screen.findViewById<Spinner>(R.id.spnCustomFieldValues)
        // pick sets a spinner position and waits until the chosen title shows on screen.
        fun pick(position: Int, title: String) = size.setSelection(position).also { StandIn.waitUntil { StandIn.texts(screen).contains(title) } }
        pick(1, "S")
        // Going back to "Select one" takes the S choice back, so the required field counts as
        // empty and the next tap is refused with a toast.
        pick(0, "Select one")
        screen.findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked = true
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        assertEquals("Please fill Size", ShadowToast.getTextOfLatestToast())
        pick(1, "S")
        // Changing S to M must replace the choice rather than add to it. After empty entries are
        // dropped, the only sent id is 332.
        pick(2, "M")
        screen.findViewById<View>(R.id.btnSignUpAdditional).performClick()
        StandIn.idleUntil { StandIn.server.requests.any { it.key == "api/v2/customer_signup" && it.value["username"] == "ines" } }
        val sent = StandIn.server.requests.first { it.key == "api/v2/customer_signup" && it.value["username"] == "ines" }.value
        val ids = JsonParser.parseString(sent["custom_field_values_attributes"]).asJsonArray[0].asJsonObject["selected_option_ids"]
        assertEquals(listOf("332"), ids.asJsonArray.map { it.asString }.filter { it.isNotEmpty() })
    }
}
