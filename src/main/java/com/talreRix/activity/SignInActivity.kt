/*
 * Signs in a returning customer: the stored profile's name and picture are shown, the account
 * email comes from the launching intent, and the user only types a password. In parallel, onCreate
 * asks for location permissions. Once they are granted, a LocationFetcher runs under an indefinite
 * waiting snackbar until the first nonzero fix is saved, then stops. Sign-in sends the credentials
 * through RestClient. On success the parsed customer data is saved, and the screen then either
 * returns RESULT_OK to its caller or restarts the app at the home page. The email has to be loaded
 * from the intent before the sign-in button can send it.
 */
package com.talreRix.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.example.bridenia.appdata.AppManager
import com.google.android.material.snackbar.Snackbar
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.HomePageActivity
import com.talreRix.listeners.OnLocationChangedListener
import com.talreRix.locations.LocationFetcher
import com.talreRix.locations.LocationUtils
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : BaseActivity(), View.OnClickListener, OnLocationChangedListener {
    // Kept so onLocationChanged can dismiss the waiting message. It is replaced each time
    // showWaitingSnackbar runs.
    var snackbar: Snackbar? = null
    // Sent as the account identifier with the password. It stays empty unless loadEmailFromIntent
    // finds an email or username extra.
    var email = ""

    // Created on the first startLocationUpdates and reused afterwards. It is disconnected after
    // the first usable fix and in onDestroy.
    private var locationFetcher: LocationFetcher? = null
    // Closes the keyboard when a touch starts outside the focused text field.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val scrcoords = Rect()
                view.getGlobalVisibleRect(scrcoords)
                // rawX and rawY are screen coordinates, which is why they are compared with the
                // field's global visible rect rather than its local bounds.
                if (!scrcoords.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.clearFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tapped view still receives the touch after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev)
    }

    // The profile header and create-account link are set up first. Location updates start here
    // only if permissions are already granted; otherwise the grant callback starts them later.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        showCustomerProfile()
        if (checkLocationPermissions()) startLocationUpdates()
        loadEmailFromIntent()
        setupViews()
        setupNoop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.e("TAG", "onRequestPermissionsResult: $requestCode")
        // 1 is the request code passed in checkLocationPermissions. Only the first result, coarse
        // location, is checked before updates start.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates()
            }
        }
    }


    override fun onClick(v: View?) {
        val vId = v?.id
        when (vId) {
            R.id.btnSignIn -> signIn()
            R.id.tvForgotPassword -> openForgotPassword()
            R.id.ibViewPasswordSignIn -> {
                // A null transformation means the password is currently shown as plain text, so
                // this branch masks it and switches to the inactive eye icon, and the else branch
                // unmasks it. Each branch then moves the cursor back to the end of the text.
                if (metPassword.transformationMethod == null) {
                    metPassword.transformationMethod = PasswordTransformationMethod()
                    ibViewPasswordSignIn.setImageResource(R.drawable.ic_eye_inactive)
                    metPassword.setSelection(metPassword.text!!.length)
                } else {
                    metPassword.transformationMethod = null
                    ibViewPasswordSignIn.setImageResource(R.drawable.ic_eye_active)
                    metPassword.setSelection(metPassword.text!!.length)
                }
            }
        }
    }

    private fun setupViews() {
        Utils.setClickListeners(this, btnSignIn, tvForgotPassword, ibViewPasswordSignIn)
    }

    private fun setupNoop() {
    }

    // Builds a "not you" line followed by a space and a link styled in the button colour without
    // underline; tapping it opens SignUpActivity.
    private fun setupCreateAccountLink() {
        tvCreateAnAccount.text = getString(R.string.not_you)
        val ss = SpannableString(getString(R.string.create_account))
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Transition.forwardToActivity(this@SignInActivity, SignUpActivity::class.java, true)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(applicationContext, R.color.btn_normal_bg_color)
                ds.isUnderlineText = false
            }
        }
        // The span covers the whole create_account string, so a tap anywhere on it opens sign-up.
        // LinkMovementMethod is what routes taps in the TextView to the ClickableSpan.
        ss.setSpan(clickableSpan, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvCreateAnAccount.append(" ")
        tvCreateAnAccount.append(ss)
        tvCreateAnAccount.movementMethod = LinkMovementMethod.getInstance()
    }

    // Uses the email extra and falls back to username. With neither, or with no extras at all,
    // email stays an empty string and is sent that way.
    private fun loadEmailFromIntent() {
        val intent = intent
        val b1 = intent.extras
        if (b1 != null) {
            email = b1.getString("email", "")
            if (email.isEmpty()) {
                email = b1.getString("username", "")
            }
        }
    }

    // Runs only when a customer profile is stored. The image is loaded as a center-cropped bitmap
    // with a placeholder, and the custom target's setResource puts the bitmap straight onto
    // ivUserImage.
    private fun showCustomerProfile() {
        setupCreateAccountLink()
        val cData = Dependencies.getCustomerProfile(this)
        if (cData != null) {
            tvCustomerName.text = cData.givenName
            val options = RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).
                    placeholder(R.drawable.ic_profile_placeholder).dontAnimate()
            val requestBuilder = Glide.with(this)
                    .asBitmap().apply(options)
            requestBuilder.load(cData.image)
            requestBuilder.into(object : BitmapImageViewTarget(ivUserImage) {
                override fun setResource(bitmap: Bitmap?) {
                    ivUserImage.setImageBitmap(bitmap)
                }
            })
        }
    }

    fun openForgotPassword() {
        Transition.forwardToActivity(this, ForgotPasswordActivity::class.java)
    }

    // From API 29, background location is requested as well. The Boolean result decides whether
    // location updates start.
    private fun checkLocationPermissions(): Boolean {
        val permissions: Array<String>
        permissions = if (Build.VERSION.SDK_INT < 29)
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        else
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        return AppManager.getInstance()
                .askUserToGrantPermission(this, permissions, getString(R.string.please_grant_permission_location_text), 1)
    }

    private fun startLocationUpdates() {
        // Checks permissions again itself, so both onCreate and the grant callback can call it
        // directly.
        val granted = checkLocationPermissions()
        if (!granted) return
        // The waiting snackbar appears before the fetcher starts and stays until onLocationChanged
        // dismisses it.
        showWaitingSnackbar()
        // A later call reuses the existing fetcher through initialize instead of creating a second
        // one.
        if (locationFetcher == null)
            locationFetcher = LocationFetcher(this, 1000L, 2)
        else
            locationFetcher!!.initialize()
    }

    override fun onDestroy() {
        // Stops the fetcher before the activity is torn down.
        locationFetcher?.disconnect()
        super.onDestroy()
    }

    // Uses an indefinite duration, so the message stays until onLocationChanged dismisses it. Text
    // may wrap to three lines and is centered, and the text appearance is applied only from API
    // 23. An exception anywhere in the block is printed and skips show.
    fun showWaitingSnackbar() {
        try {
            snackbar = Snackbar.make(window.decorView.findViewById(android.R.id.content),
                    getString(R.string.waiting_for_locations_text), Snackbar.LENGTH_INDEFINITE)
            val view = snackbar!!.view
            val textView = view.findViewById<View>(R.id.snackbar_text) as TextView
            textView.maxLines = 3
            textView.gravity = Gravity.CENTER_HORIZONTAL
            if (Build.VERSION.SDK_INT >= 17) {
                textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            if (Build.VERSION.SDK_INT >= 23) {
                textView.setTextAppearance(R.style.CustomTextAppearance_Light)
            }
            textView.setTextColor(ContextCompat.getColor(this, R.color.white))
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.black_30))
            snackbar!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLocationChanged(location: Location, provider: Int) {
        // A fix at exactly 0,0 is treated as no fix and ignored. The first nonzero fix is saved,
        // the fetcher is disconnected and the waiting message removed, so each start saves one
        // location.
        if (location.latitude == 0.0 && location.longitude == 0.0) return
        LocationUtils.saveLocation(this, location)
        locationFetcher?.disconnect()
        snackbar?.dismiss()
    }

    private fun signIn() {
        // An empty password only shows a toast; no request is sent.
        if (Utils.isNullOrEmpty(metPassword.text.toString())) {
            val toastMsg = getString(R.string.please_enter_password)
            Utils.showTypedToast(this, toastMsg, btnSignIn, Toast.LENGTH_SHORT)
        } else {
            // device_type is always ANDROID, community_id comes from Keys.DeviceConst.deviceCode,
            // and email comes from loadEmailFromIntent.
            val cParams: CommonParams = CommonParams.Builder()
                    .add("device_type", "ANDROID")
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("community_id", Keys.DeviceConst.deviceCode)
                    .add("email", email)
                    .add("password", metPassword.text.toString())
                    .build()
            RestClient.getApiInterface(this).customerLOGIN(cParams.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(`object`: BaseModel) {
                    val user = CustomerModel()
                    // A parse failure is logged, and nothing is saved and no navigation happens.
                    try {
                        user.data = `object`.toResponseModel(CustomerData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    // Customer data is saved before choosing where to go, so both exits below
                    // happen with the signed-in user already stored.
                    Utils.saveCustomerData(this@SignInActivity, user)
                    var goBackSm = false
                    if (this@SignInActivity.intent != null) {
                        val bundle = this@SignInActivity.intent.extras
                        if(bundle != null) {
                            // When the caller set is_back_sm_screen, the screen returns RESULT_OK
                            // with an empty intent to whoever started it, instead of opening the
                            // home page.
                            goBackSm = bundle.getBoolean("is_back_sm_screen", false)
                            if(goBackSm) {
                                val returnIntent = Intent()
                                setResult(Activity.RESULT_OK, returnIntent)
                                finish()
                                return
                            }
                        }
                    }
                    // The landing page setting may be missing
                    val landingPageEnabled = Dependencies.getAppConfig(this@SignInActivity).landingPageEnabled
                    val intent = Intent(this@SignInActivity, HomePageActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so the home page
                    // becomes the root and back does not return to sign-in.
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }

                override fun failure(error: APIError) {
                    // The API error message is shown via Utils.showTypedToast with the sign-in
                    // button passed along, and the screen stays open for another attempt.
                    Utils.showTypedToast(this@SignInActivity, error.message, btnSignIn, Toast.LENGTH_SHORT)
                }
            })
        }
    }
}
