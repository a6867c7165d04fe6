/*
 * Runs a sign-up screen. onCreate reads an email or username from the launching intent, prefills
 * one of them, wires the click, focus, keyboard and text listeners, and builds the clickable
 * terms, privacy and log-in links. Picking an avatar uploads it through AppManager and stores the
 * returned URL in imageLink, which both validation and submission read. When the app config has
 * person custom fields, the button validates the form, saves it through
 * Dependencies.saveSignUpUserData and opens SignUpAdditionalFieldActivity. Otherwise it posts
 * customerSignUp, saves the returned user data, then calls loginViaPerSonID and shows an
 * email-confirmation dialog.
 */
package com.talreRix.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.example.bridenia.appdata.AppManager
import com.hbb20.CountryCodePicker
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.ImageChooser
import com.talreRix.Utility.Transition
import com.talreRix.Utility.ValidateClass
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.dialog.DottedProgressDialog
import com.talreRix.listeners.AWSUploadListener
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.CustomerDetail.SignUpUserData
import com.talreRix.models.CustomerDetail.UserData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONObject

/**
 * The activity is its own click, focus and image-selection listener, so onClick, onFocusChange and
 * onImagesSelected each dispatch on the view id or the picker result.
 */
class SignUpActivity : BaseActivity(), View.OnClickListener, View.OnFocusChangeListener, ImageChooser.OnImageSelectListener {

    /**
     * Created in onCreate before any listener is wired, so validateFields can always reach it.
     */
    private lateinit var validateClass: ValidateClass
    /**
     * Assigned in setupInitialState; nullable, so onActivityResult and openImagePicker use safe
     * calls.
     */
    var imageChooser: ImageChooser? = null
    /**
     * Set to true only when personCustomField is non-empty. It relabels the button, hides the
     * terms row, skips the terms checkbox check in validateFields and sends the button to the
     * two-step flow.
     */
    var hasCustomFields = false

    //for data
    private var imageLink: String = ""
    /**
     * Starts as the picker's default code with a leading plus and is replaced whenever the user
     * picks another country; submitSignUp and storeSignUpData both read it.
     */
    private var countryCode: String = ""
    /**
     * Filled from the intent extras and used only to decide which field setupInitialState
     * prefills.
     */
    private var email: String = ""
    private var username: String = ""


    /**
     * Order matters: setContentView must run before any synthetic view is touched, and readExtras
     * must run before setupInitialState, which reads email and username.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        validateClass = ValidateClass(this)

        readExtras()
        setupInitialState()
        setupViewListeners()
        setupFocusListener()
        setupTermsAndLinks()
        setupImeAction()
    }

    /**
     * A missing bundle or a missing key leaves the field as an empty string, and
     * setupInitialState's isNotEmpty check treats that as absent.
     */
    private fun readExtras() {
        val bundle = intent.extras
        if (bundle != null) {
            email = bundle.getString("email", "")
            username = bundle.getString("username", "")
        }
    }

    private fun setupImeAction() {
        // Pressing Done on the password keyboard runs the same path as tapping the button.
        // Returning true consumes the action; any other action returns false so the default
        // handling still applies.
        etPasswordSignup.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnSignUp.performClick()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun setupFocusListener() {
        // The email field is registered here, so onFocusChange shows its verified or failure icon
        // after the user leaves it.
        etEmailSignUp.onFocusChangeListener = this
    }

    /**
     * Builds tvTermsAndCondition as: detail text, space, terms link, space, "and", space, privacy
     * link. Each ClickableSpan covers its whole string.
     */
    private fun setupTermsAndLinks() {
        //Terms and conditions and privacy policy.
        tvTermsAndCondition.text = getString(R.string.terms_condition_detail)
        var ss = SpannableString(getString(R.string.terms_conditions))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (!Utils.isClickAllowed) {
                    return
                }
                // domainString is joined directly to the path, so it needs a trailing slash for
                // the page path to form correctly.
                val terms_condition_url = Dependencies.getAppConfig(this@SignUpActivity).domainString
                val intent = Intent(
                    this@SignUpActivity,
                    WebViewActivity::class.java
                )
                intent.putExtra("url_webview", "${terms_condition_url}app_pages/terms")
                intent.putExtra(
                    "header_webview",
                    this@SignUpActivity.getString(R.string.terms_conditions)
                )
                // isTNC is true for the terms page and false for the privacy page below, so
                // WebViewActivity receives both the URL and this flag.
                intent.putExtra("isTNC", true)
                startActivity(intent)
                this@SignUpActivity.overridePendingTransition(
                    R.anim.right_in,
                    R.anim.left_out
                )
            }

            // Colours the link with btn_normal_bg_color and removes the underline. The privacy and
            // log-in spans repeat the same styling.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    applicationContext,
                    R.color.btn_normal_bg_color
                )
                ds.isUnderlineText = false
            }
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spaces and "and" appended next to the span from
        // becoming clickable.
        ss.setSpan(clickableSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvTermsAndCondition.append(" ")
        tvTermsAndCondition.append(ss)
        tvTermsAndCondition.append(" ")


        tvTermsAndCondition.append(getString(R.string.and))
        tvTermsAndCondition.append(" ")


        // Without LinkMovementMethod the ClickableSpans would never get taps. It applies to the
        // whole TextView, so the privacy span appended afterwards works too.
        tvTermsAndCondition.movementMethod = LinkMovementMethod.getInstance()

        // ss is reused for the privacy link; the terms span is already attached to the text
        // appended earlier.
        ss = SpannableString(getString(R.string.privacy_policy))
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Marks the view pressed before the Utils.isClickAllowed gate, so the pressed
                // state is set even when the click is ignored.
                tvTermsAndCondition.isPressed = true
                if (!Utils.isClickAllowed) {
                    return
                }
                val terms_condition_url = Dependencies.getAppConfig(this@SignUpActivity).domainString
                val intent = Intent(
                    this@SignUpActivity,
                    WebViewActivity::class.java
                )
                // The privacy path ends with a slash, while the terms path does not.
                intent.putExtra("url_webview", "${terms_condition_url}app_pages/privacy/")
                intent.putExtra(
                    "header_webview",
                    this@SignUpActivity.getString(R.string.privacy_policy)
                )
                intent.putExtra("isTNC", false)
                startActivity(intent)
                this@SignUpActivity.overridePendingTransition(
                    R.anim.right_in,
                    R.anim.left_out
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    applicationContext,
                    R.color.btn_normal_bg_color
                )
                ds.isUnderlineText = false
            }
        }
        ss.setSpan(clickableSpan1, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTermsAndCondition.append(ss)
        // Builds "already have an account" + space + log-in link + ".", with only the log-in text
        // clickable.
        tvAlreadyHaveAccount.text = getString(R.string.already_have_an_account)
        val ss2 = SpannableString(getString(R.string.log_in))
        val continueClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The log-in link opens SplashActivity through Transition.openActivity and does
                // not go through the Utils.isClickAllowed gate.
                Transition.openActivity(
                    this@SignUpActivity,
                    SplashActivity::class.java, false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    applicationContext,
                    R.color.btn_normal_bg_color
                )
                ds.isUnderlineText = false
            }
        }
        ss2.setSpan(continueClickableSpan, 0, ss2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAlreadyHaveAccount.append(" ")
        tvAlreadyHaveAccount.append(ss2)
        tvAlreadyHaveAccount.append(".")
        tvAlreadyHaveAccount.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupInitialState() {
        imageChooser = ImageChooser(this)
        progressBarAvtar.visibility = View.GONE
        rlEditImage.visibility = View.VISIBLE
        val appConfig = Dependencies.getAppConfig(this)
        // A null or empty personCustomField list both count as having no custom fields, so the
        // terms row stays visible.
        if (appConfig.personCustomField != null && appConfig.personCustomField!!.isNotEmpty()) {
            hasCustomFields = true
            llTermsCondition.visibility = View.GONE
            btnSignUp.text = getString(R.string.continu)
        } else {
            llTermsCondition.visibility = View.VISIBLE
        }
        rlProfilePic.visibility = View.VISIBLE
        // Captures the default code before the user touches the picker; the listener set in
        // setupViewListeners keeps it current afterwards.
        countryCode = countryPicker.defaultCountryCodeWithPlus
        countryPicker.changeDefaultLanguage(Utils.getPickerLanguage(this))
        // Email takes priority: when the email extra is non-empty, the username is not prefilled
        // even if it was passed.
        if (email.isNotEmpty()) {
            etEmailSignUp.setText(email)
        } else {
            etUserName.setText(username)
        }
    }

    private fun setupViewListeners() {
        val views = arrayOf<View>(
            btnSignUp,
            ibViewPassword,
            llBack,
            ivAvtar
        )
        // The array is spread into the vararg, so this activity's onClick handles all four views.
        Utils.setClickListeners(this, *views)
        // Updates countryCode on every picker change; without this the default code from
        // setupInitialState would be submitted.
        countryPicker.setOnCountryChangeListener(CountryCodePicker.OnCountryChangeListener {
            val selectedCountryCodeWithPlus =
                countryPicker.selectedCountryCodeWithPlus
            countryCode = selectedCountryCodeWithPlus
        })
        setupPasswordWatcher()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request codes 3111 or 4222 are forwarded to imageChooser; all others
        // stop after super.
        if (requestCode == 3111 || requestCode == 4222) {
            imageChooser?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ibViewPassword -> {
                // A null transformationMethod means the password is shown. The toggle flips
                // between masked and plain, swaps the eye icon, and moves the cursor back to the
                // end of the text.
                if (etPasswordSignup.transformationMethod == null) {
                    etPasswordSignup.transformationMethod = PasswordTransformationMethod()
                    ibViewPassword.setImageResource(R.drawable.ic_eye_inactive)
                    etPasswordSignup.setSelection(etPasswordSignup.text!!.length)
                } else {
                    etPasswordSignup.transformationMethod = null
                    ibViewPassword.setImageResource(R.drawable.ic_eye_active)
                    etPasswordSignup.setSelection(etPasswordSignup.text!!.length)
                }
            }
            R.id.btnSignUp -> {
                // On the custom-fields path nothing is sent to the server here; the form is saved
                // and the next activity finishes sign-up.
                if (hasCustomFields) {
                    if (validateFields()) {
                        storeSignUpData()
                        Transition.startActivity(
                            this, SignUpAdditionalFieldActivity::class.java
                        )
                    }
                } else {
                    // Email is locked while validating and submitting. It is unlocked again on a
                    // validation failure here or in submitSignUp's failure callback, and stays
                    // locked after success.
                    etEmailSignUp.isEnabled = false
                    if (validateFields()) {
                        submitSignUp()
                    } else {
                        etEmailSignUp.isEnabled = true
                    }
                }
            }
            R.id.ivAvtar ->
                openImagePicker()
            R.id.llBack -> {
                Transition.exit(this)
            }
        }
    }

    /**
     * Email icon rules: focused shows no icon; unfocused and empty shows none; a valid address
     * shows the verified icon; an invalid one shows the failure icon.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (view?.id) {
            R.id.etEmailSignUp -> {
                if (hasFocus) {
                    etEmailSignUp.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                } else {
                    if (etEmailSignUp.text.toString().isEmpty()) {
                        etEmailSignUp.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, 0, 0
                        )
                    } else {
                        if (Utils.isValidEmail(etEmailSignUp.text.toString())) {
                            etEmailSignUp.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_icon_verified,
                                0
                            )
                        } else {
                            etEmailSignUp.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_failure,
                                0
                            )
                        }
                    }
                }
            }
            R.id.etPasswordSignup -> {
                if (hasFocus) {
                    ibViewPassword.visibility = View.VISIBLE
                } else {
                    ibViewPassword.visibility = View.GONE
                    // Losing focus hides the eye button and always masks the password again,
                    // resetting the icon to match.
                    etPasswordSignup.transformationMethod = PasswordTransformationMethod()
                    ibViewPassword.setImageResource(R.drawable.ic_eye_inactive)
                }
            }
        }
    }

    /**
     * Sends the same fields twice: as flat form parameters and as one JSON string under
     * customer_data. phone_number joins the code and number with a space, such as "+1 5551234".
     */
    private fun submitSignUp() {
        val params = CommonParams.Builder()
            .add("device_type", "ANDROID")
            .add("device_token", Dependencies.getDeviceToken(this))
            .add("email", etEmailSignUp.text.toString())
            .add("family_name", etLastName.text.toString())
            .add("given_name", etFullName.text.toString())
            .add("username", etUserName.text.toString())
            .add("password", etPasswordSignup.text.toString())
            .add("phone_number",countryCode + " " + etContact.text)
            .add("image", imageLink)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()

        val json = JSONObject()
        json.put("device_type", "ANDROID")
        json.put("device_token", Dependencies.getDeviceToken(this))
        json.put("email", etEmailSignUp.text.toString())
        json.put("family_name", etLastName.text.toString())
        json.put("given_name", etFullName.text.toString())
        json.put("username", etUserName.text.toString())
        json.put("password", etPasswordSignup.text.toString())
        json.put("phone_number",countryCode + " " + etContact.text)
        json.put("image", imageLink)
        json.put("community_id", Keys.DeviceConst.deviceCode)

        // customer_data is added to the built map, so it travels in the same request as the flat
        // fields.
        params.map["customer_data"] = json.toString()

        RestClient.getApiInterface(this)
            .customerSignUp(params.map)
            .enqueue(object :
                ResponseResolver<BaseModel>(
                    this@SignUpActivity,
                    true,
                    true
                ) {
                // Success chains into saveUserDataAndLogin, which stores the response and then
                // makes the second call, loginWithPersonId.
                override fun success(obj: BaseModel) {
                    Log.e("Success",obj.message)
                    saveUserDataAndLogin(obj)
                }

                // Re-enables the email field locked in onClick, so the user can correct it and
                // retry.
                override fun failure(error: APIError) {
                    etEmailSignUp.isEnabled = true
                    Utils.showToast(this@SignUpActivity, error.message, Toast.LENGTH_SHORT)
                }
            })
    }

    private fun openImagePicker() {
        imageChooser?.selectImage()
    }

    /**
     * Only the first chosen image is used. The progress dialog opened here is dismissed in both
     * upload callbacks and in the catch block.
     */
    override fun onImagesSelected(tags: List<ChosenImage>) {
        if (tags.isNotEmpty()) {
            try {
                DottedProgressDialog.show(this)
                val imagePath = tags[0].originalPath
                val fileUploadConfig = Dependencies.getAppConfig(this).fileUploadConfig
                val appManager = AppManager.getInstance()
                appManager.uploadFile(
                    this,
                    fileUploadConfig!!,
                    imagePath!!,
                    fileUploadConfig.key,
                    object : AWSUploadListener {
                        override fun onUploadFailure(error: String) {
                            DottedProgressDialog.dismiss()
                            Utils.showToast(this@SignUpActivity, error, Toast.LENGTH_SHORT)
                        }

                        // The avatar shows the local file, not the uploaded URL. Glide
                        // centre-crops it and caches the decoded resource on disk, and setResource
                        // also hides progressBarAvtar.
                        override fun onUploadSuccess(url: String) {
                            DottedProgressDialog.dismiss()
                            val file = File(imagePath)
                            val requestOptions =
                                RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.ic_profile_placeholder).dontAnimate()
                            val requestBuilder =
                                Glide.with(this@SignUpActivity).asBitmap()
                                    .apply(requestOptions)
                            requestBuilder.load(file)
                            requestBuilder.into(object : BitmapImageViewTarget(ivAvtar) {
                                override fun setResource(resource: Bitmap?) {
                                    ivAvtar.setImageBitmap(resource)
                                    progressBarAvtar.visibility = View.GONE
                                }

                            })
                            // imageLink changes only after a successful upload, so a failed upload
                            // keeps the previous link. While profileMandatory is set and no upload
                            // has succeeded, validateFields fails.
                            imageLink = url
                        }
                    })
            } catch (e: Exception) {
                DottedProgressDialog.dismiss()
                e.printStackTrace()
                Utils.showToast(this, getString(R.string.please_try_again), Toast.LENGTH_SHORT)
            }
        } else {
            // An empty selection shows the same retry message, as a typed toast anchored on
            // llBack.
            val s = getString(R.string.please_try_again)
            Utils.showTypedToast(this, s, llBack, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Stops at the first failing check, in this order: mandatory photo, first name, last name,
     * username, email, contact, password, then the terms checkbox. Any earlier failure returns
     * false before later fields are checked.
     */
    private fun validateFields(): Boolean {
        if (Dependencies.getAppConfig(this).profileMandatory && imageLink.isEmpty()) {
            Utils.showMessage(this, getString(R.string.profile_pic_is_mandatory), ivAvtar)
            return false
        }
        // The not-null assertions unwrap the nullable Boolean results of the ValidateClass checks
        // before they are negated.
        if (!validateClass.validateFirstName(etFullName)!!) {
            return false
        }
        if (!validateClass.validateLastName(etLastName)!!) {
            return false
        }
        if (!validateClass.validateUserName(etUserName)) {
            return false
        }
        if (!validateClass.validateEmail(
                etEmailSignUp,
                getString(R.string.email_field_required),
                true
            )
        ) {
            return false
        }
        if (!validateClass.validateContact(etContact)) {
            return false
        }
        if (!validateClass.validatePassword(
                true,
                etPasswordSignup, getString(R.string.please_enter_password),
                getString(R.string.please_enter_valid_new_password)
            )!!
        ) {
            return false
        }
        // The terms checkbox is required only on the direct sign-up path, matching the terms row
        // that setupInitialState hides when custom fields exist.
        if (!hasCustomFields) {
            if (!cbTermsAndCondition.isChecked) {
                Utils.showMessage(
                    this, getString(R.string.please_accept_terms_conditions),
                    cbTermsAndCondition
                )
                return false
            }
        }
        return true
    }


    /**
     * Unlike submitSignUp, the phone number and country code are stored in separate fields, and
     * nothing is sent to the server. The next activity reads the saved model through Dependencies.
     */
    private fun storeSignUpData() {
        val model = SignUpUserData()
        model.firstName = etFullName.text.toString()
        model.lastName = etLastName.text.toString()
        model.userName = etUserName.text.toString()
        model.email = etEmailSignUp.text.toString()
        model.phone = etContact.text.toString()
        model.password = etPasswordSignup.text.toString()
        model.countryCode = countryCode
        model.imageLink = imageLink
        Dependencies.saveSignUpUserData(this, model)
    }

    private fun saveUserDataAndLogin(userModel: BaseModel) {
        val model = CustomerModel()
        try {
            // If converting the response to UserData throws, the exception is only printed. The
            // model is then saved with userData left unset, and the login call still runs.
            model.userData = userModel.toResponseModel(UserData::class.java)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        Utils.saveUserData(this, model)
        // Runs only after Utils.saveUserData has stored the sign-up result.
        loginWithPersonId()
    }

    /**
     * Logs in using the person id and session token read from Dependencies, plus the community id
     * and device details.
     */
    private fun loginWithPersonId() {

        val params: CommonParams = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("device_type", "ANDROID")
            .add("device_token", Dependencies.getDeviceToken(this))
            .build()

        RestClient.getApiInterface(this)
            .loginViaPerSonID(params.map)
            .enqueue(object :
                ResponseResolver<BaseModel>(
                    this@SignUpActivity,
                    true,
                    true
                ) {
                override fun success(response: BaseModel) {
                    val model = CustomerModel()
                    try {
                        // A failed conversion leaves model.data unset, but the model is still
                        // saved and the confirmation dialog still appears.
                        model.data = response.toResponseModel(CustomerData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Utils.saveCustomerData(this@SignUpActivity, model)
                    // The message is the email_confirmation_text, a space, the community name from
                    // communityCustomizationsByLocale, and a final period.
                    AlertDialogSingleButton.show(
                            this@SignUpActivity,
                            this@SignUpActivity.getString(R.string.email_confirmation_text) + " " +
                                    Dependencies.getAppConfig(this@SignUpActivity).communityCustomizationsByLocale?.name + ".",
                            false,
                            false,
                            false
                        )
                }

                override fun failure(error: APIError) {
                    Utils.showToast(this@SignUpActivity, error.message, Toast.LENGTH_SHORT)
                }
            })
    }

    private fun setupPasswordWatcher() {
        etPasswordSignup.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Strips spaces as they are typed: "ab c" becomes "abc". setText fires this watcher
            // again, but the second pass finds no space and stops; the cursor then moves to the
            // end.
            override fun afterTextChanged(editable: Editable?) {
                if (!etPasswordSignup.text.toString().isEmpty() && etPasswordSignup.text.toString().contains(" ")) {
                    etPasswordSignup.setText(etPasswordSignup.text.toString().replace(" ", ""))
                    etPasswordSignup.setSelection(etPasswordSignup.text!!.length)
                }
            }
        })
    }
}
