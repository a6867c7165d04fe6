/*
 * Runs the email-and-password login screen. It reads intent extras to decide whether the back
 * arrow shows, zooms the background image, and sends clicks from the login, sign-up, social and
 * back views through one onClick. The Facebook button is shown only when the app config matches.
 * On login it checks both fields, posts them with device details, parses the reply into a customer
 * profile and stores it. It then either hands RESULT_OK back to the caller or opens the home page
 * as a new task, and the is_back_sm_screen extra decides which of those two exits is taken.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.example.bridenia.appdata.AppManager
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.HomePageActivity
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.CustomerDetail.CustomerProfileData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

class LoginSigupActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set from the is_back_sm_screen extra in applyBackButtonVisibility; it is true only when the
     * screen was opened with that extra set, which also makes the back arrow visible.
     */
    private  var isBackSmScreen:Boolean=false
    override fun onClick(view: View?) {
        when (view?.getId()) {
            R.id.loginBT -> {
                AppManager.getInstance().logoutAndRedirect(this, true)
                attemptLogin()
            }
            R.id.signUpBT ->{
                Transition.startActivity(this, SignUpActivity::class.java)
            }
            R.id.facebookBT -> {}
            R.id.googleBT -> {}
            R.id.backIV ->{
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_screen_new)
        // Runs right after setContentView because it looks up backIV, which exists only once the
        // layout is inflated.
        applyBackButtonVisibility()
        val animation = AnimationUtils.loadAnimation(
            getApplicationContext(),
            R.anim.zoom_in
        )
        val im_img = findViewById<ImageView>(R.id.backGroundIV)
        im_img.startAnimation(animation)
        // Makes this activity the click listener of all six views, so their taps arrive in
        // onClick.
        applyViewStyles()
        updateFacebookButtonVisibility()

    }

    fun attemptLogin() {
        val countryEt = findViewById<EditText>(R.id.etEmailET)
        // Both checks stop at the first blank field and show a toast anchored to the back arrow,
        // so no request is sent until both fields have text.
        if (Utils.isNullOrEmpty(countryEt.text.toString())) {
            Utils.showTypedToast(this, getString(R.string.please_enter_password), findViewById<ImageView>(R.id.backIV), 0)
            return
        }
        val passwordEt = findViewById<EditText>(R.id.passwordET)
        if (Utils.isNullOrEmpty(passwordEt.text.toString())) {
            Utils.showTypedToast(this, getString(R.string.Please_enter_password), findViewById<ImageView>(R.id.backIV), 0)
            return
        }
        // Request body for customerLOGIN: the entered email and password, plus the device type,
        // the token from Dependencies and the community code from Keys.
        val cr = CommonParams.Builder()
            .add("device_type", "ANDROID")
            .add("device_token", Dependencies.getDeviceToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("email", countryEt.text.toString())
            .add("password", passwordEt.text.toString())
            .build()
        RestClient.getApiInterface(this)
            .customerLOGIN(cr.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                public override fun success(baseModel: BaseModel) {
                    val customerModel = CustomerModel()
                    // If parsing or saving the profile throws, the error is printed and the login
                    // stops there: no customer data is saved and the home page is not opened.
                    try {
                        // Converts the generic reply into CustomerData, and saveCustomerProfile
                        // then copies part of it into the stored profile.
                        customerModel.data = baseModel.toResponseModel(CustomerData::class.java)
                        saveCustomerProfile(customerModel)
                    } catch ( ex:java.lang.Exception) {
                        ex.printStackTrace()
                        return
                    }
                    Utils.saveCustomerData(this@LoginSigupActivity, customerModel)
                    val intent = getIntent()
                    val bundle = intent?.getExtras()
                    // Callers that launched this screen with is_back_sm_screen set to true get
                    // RESULT_OK and this activity finishes, so the home page is not started.
                    if (bundle != null && bundle.getBoolean(
                            "is_back_sm_screen",
                            false
                        )
                    ) {
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                        return
                    }
                    // the landing page flag may be absent
                    Dependencies.getAppConfig(this@LoginSigupActivity)?.landingPageEnabled
                    val iD = Intent(this@LoginSigupActivity, HomePageActivity::class.java)
                    // CLEAR_TASK combined with NEW_TASK empties the back stack, so pressing back
                    // on the home page does not return to this login screen.
                    iD.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(iD)
                }

                // Any API error is shown as a toast with its message, anchored to the header, and
                // the fields keep their text so the user can retry.
                override fun failure(error: APIError) {
                    Utils.showTypedToast(
                        this@LoginSigupActivity,
                        error.message,
                        findViewById<TextView>(R.id.header),
                        0
                    )
                }
            })
    }

    fun applyBackButtonVisibility() {
        val bundle = intent.getExtras()
        if (bundle != null) {
            bundle.getBoolean("is_from_sign_up", false)
            isBackSmScreen = bundle.getBoolean("is_back_sm_screen", false)
            val view: View = findViewById<ImageView>(R.id.backIV)
            var i: Int
            // The back arrow is visible only when is_back_sm_screen is true; when the intent has
            // no extras at all, the layout's own visibility is kept.
            if (isBackSmScreen==true) {
                i = View.VISIBLE
            } else {
                i = View.GONE
            }
            view.setVisibility(i)
        }

    }
    fun applyViewStyles() {
        val viewArr = arrayOf<View>(
            findViewById<Button>(R.id.loginBT),
            findViewById<TextView>(R.id.signUpBT),
            findViewById<TextView>(R.id.facebookBT),
            findViewById<TextView>(R.id.googleBT),
            findViewById<ImageView>(R.id.backIV),
            findViewById<TextView>(R.id.header)
        )
        Utils.setClickListeners(this, *viewArr)

    }

    fun updateFacebookButtonVisibility() {
        val config = Dependencies.getAppConfig(this)
        // The button is shown only when a config exists, Facebook is enabled and the config's
        // connect id equals the app's facebook_ID string. For example, a config id that differs
        // from that resource hides the button.
        if (config == null || !config.isFacebookEnabled!! || config.facebookConnectId == null) {
            findViewById<TextView>(R.id.facebookBT).setVisibility(View.GONE)
        } else if (config.facebookConnectId!!.equals(getString(R.string.facebook_ID))) {
            findViewById<TextView>(R.id.facebookBT).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.facebookBT).setVisibility(View.GONE)
        }
    }
    fun saveCustomerProfile(customerModel: CustomerModel) {
        val customerProfileData = CustomerProfileData()
        customerProfileData.id = customerModel.data?.id?.toString()
        customerProfileData.personId = customerModel.data?.personId
        customerProfileData.communityId = customerModel.data?.communityId
        customerProfileData.email = customerModel.data?.email
        customerProfileData.givenName = customerModel.data?.givenName
        customerProfileData.image = customerModel.data?.image
        // The email status is always stored as accepted, whatever the reply contains, and the id
        // is stored as its string form.
        customerProfileData.emailStatus = "accepted"
        Dependencies.saveCustomerProfile(this, customerProfileData)
        Utils.saveCustomerData(this, customerModel)

    }
}
