/*
 * Runs the entry screen: it reads launch flags, registers the push token, starts the address
 * service, prepares the Facebook and Google login helpers, then either fetches the app config or,
 * when opened from sign-up, shows the login form using the config already stored. The config
 * response decides whether a stored person id and session token are replayed through
 * loginViaPersonId, the home page is opened, or the splash animates into the email form. Email
 * entry asks the server whether the account exists and routes to sign-up or sign-in by the
 * returned email status. Social logins go through onSignInResponse, which may ask for policy
 * consent via checkPolicies2 before logging in by person id. When opened with is_back_sm_screen, a
 * successful login returns RESULT_OK instead of opening the home page.
 */
package com.talreRix.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.bridenia.appdata.AppManager
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.snackbar.Snackbar
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.LocaleHelper
import com.talreRix.Utility.Transition
import com.talreRix.Utility.ValidateClass
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.AlertDialog
import com.talreRix.fcm.FCMTokenInterface
import com.talreRix.fcm.MyFirebaseInstanceIdService
import com.talreRix.homepage.HomePageActivity
import com.talreRix.listeners.OnLocationChangedListener
import com.talreRix.locations.LocationFetcher
import com.talreRix.locations.LocationUtils
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.CustomerDetail.CustomerProfileData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.service.AddressFetchService
import com.talreRix.socialLogin.FacebookLogin
import com.talreRix.socialLogin.FacebookLoginData
import com.talreRix.socialLogin.GoogleUtil
import com.talreRix.socialLogin.OnFacebookLoginListener
import com.talreRix.structure.BaseActivity

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity  : BaseActivity(),
        View.OnClickListener
        , OnFacebookLoginListener, OnLocationChangedListener, GoogleUtil.GoogleLoginListener {

    // Set from the "is_from_sign_up" extra; when true, onCreate skips fetchAppConfig and shows the
    // login buttons and animation straight away from the stored config.
    var isFromSignUp: Boolean = false
    /**
     * Whether the activity was opened from another screen; shows the back button
     * and returns a result after login.
     */
    var isBackFromSmScreen: Boolean = false

    // Created in initLoginProviders; its callback manager receives every activity result whose
    // request code is neither 9 nor 1001.
    var facebookLogin: FacebookLogin? = null

    var callbackManager: CallbackManager? = null

    // Last account passed to onSignedIn; the Google login request itself uses the method
    // parameter, not this field.
    var googleAccount: GoogleSignInAccount? = null

    // Filled by onLoginResult just before loginWithFacebook reads it; that method force-unwraps
    // its names, id and picture, so it must be non-null by then.
    var facebookLoginData: FacebookLoginData? = null

    // Set in initLoginProviders during onCreate; onClick and onActivityResult unwrap it with !!,
    // so it must be built before any click or result arrives.
    var googleUtil: GoogleUtil? = null

    // Holds the customer parsed by onSignInResponse or checkPolicies2; checkPolicies2 reads its
    // session token, so a social sign-in response must have set it first.
    var customerModel: CustomerModel? = null

    // Created on the first startLocationFetch call; later calls only restart its updates, and
    // onLocationChanged disconnects it after the first usable fix.
    var locationFetcher: LocationFetcher? = null

    // Indefinite "waiting for location" bar; it stays on screen until onLocationChanged dismisses
    // it.
    var snackbar: Snackbar? = null


    // Must run after setContentView because it changes backIV. With no extras both flags stay
    // false and backIV keeps its layout visibility.
    fun readIntentExtras() {
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            isFromSignUp = bundle.getBoolean("is_from_sign_up", false)
            isBackFromSmScreen = bundle.getBoolean("is_back_sm_screen", false)
            if (isBackFromSmScreen) {
                backIV.visibility = View.VISIBLE
            } else {
                backIV.visibility = View.GONE
            }
        }
    }

    // The empty RESULT_OK intent tells a caller that used startActivityForResult that login
    // finished; used after the sign-in screen (request 9) succeeds and after loginViaPersonId when
    // isBackFromSmScreen is set.
    fun finishWithResult() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    // Launches HomePageActivity through the shared back transition helper, whatever the config's
    // landing page flag holds.
    fun openHomePage() {
        var isHomePageEnabled = Dependencies.getAppConfig(this).landingPageEnabled
        Transition.launchWithBackTransition(this, HomePageActivity::class.java,
                true)
    }

    fun animateSplashIn() {
        // For these two community codes the coloured view is hidden and the splash text image is
        // shown instead.
        if (Keys.DeviceConst.deviceCode.equals("918") || Keys.DeviceConst.deviceCode.equals("6570")) {
            this.colorVW.visibility = View.GONE
            this.imgSplashText.visibility = View.VISIBLE
        }
        var metrics: DisplayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Lifts the text by half the screen height minus 150dp while shrinking it to 70%; e.g. a
        // 1920px-tall screen with 150dp = 450px gives translationY = -(960 - 450) = -510px.
        imgSplashText.animate().setDuration(600).scaleX(0.7f).scaleY(0.7f).translationY(-(metrics.heightPixels / 2 - Utils.dpToPx(this, 150f)).toFloat())
        // Same lift with a 90dp offset, so the welcome block ends up nearer the top than the text
        // image.
        llWelcome.animate().setDuration(600).scaleX(0.7f).scaleY(0.7f).translationY(-(metrics.heightPixels / 2 - Utils.dpToPx(this, 90f)).toFloat())
        Utils.setVisibilityAll(View.GONE, iv_jungleworks)
        val fadeOutAnimation = AlphaAnimation(1.0f, 0.0f)
        val fadeInAnimation = AlphaAnimation(0.0f, 1.0f)


        // animateSplashIn is called from network callbacks as well as onCreate, so the view work
        // is posted to the UI thread.
        this.runOnUiThread {
            fadeInAnimation.duration = 500
            fadeOutAnimation.duration = 500
            // The buttons and welcome block are made invisible when the 500ms fade starts and
            // visible when it ends, so both appear together even though only the button row is
            // faded.
            fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    llActionsButton.visibility = View.VISIBLE
                    llWelcome.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation) {
                    llActionsButton.visibility = View.INVISIBLE
                    llWelcome.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            llActionsButton.startAnimation(fadeInAnimation)

        }

    }


    // Every view listed here sends its clicks to onClick below.
    fun setupClickableViews() {
        Utils.setClickListeners(this,
                backIV,
                btnContinue, llContinue, rlFacebook, rlGoogleLogin)
    }

    /**
     * In this function we show the Facebook and Google login buttons to user
     * according to at which ids these login platforms are configured for current community.
     */
    fun updateLoginButtonVisibility() {

        // Tracks whether the Facebook button ends up visible; together with the Google flag it
        // decides whether the "or" divider is shown.
        var isFacebookLightEnabled = false

        if (Dependencies.getAppConfig(this)
                        != null) {
            // The enabled flag is force-unwrapped, so a config without it throws here.
            val isFB: Boolean = Dependencies.getAppConfig(this)
                    .isFacebookEnabled!!
            if (isFB
                    && Dependencies.getAppConfig(this)
                            .facebookConnectId != null) {
                val facebookConnectId = Dependencies.getAppConfig(this)
                        .facebookConnectId
                // Facebook is offered only when the community's configured connect id equals the
                // app's own Facebook id resource; any other id hides the button.
                if (facebookConnectId!!.equals(getString(R.string.facebook_ID))) {
                    rlFacebook.visibility = View.VISIBLE
                    isFacebookLightEnabled = true
                } else {
                    rlFacebook.visibility = View.GONE
                }
            } else {
                rlFacebook.visibility = View.GONE
            }
        } else {
            rlFacebook.visibility = View.GONE
        }
        var isGoogleLightEnabled = false
        // Google visibility depends only on the config's enabled flag, with no id check.
        val isGoogleEnabled = Dependencies.getAppConfig(this).isGoogleEnabled!!
        if (isGoogleEnabled) {
            rlGoogleLogin.visibility = View.VISIBLE
            isGoogleLightEnabled = true
        } else {
            rlGoogleLogin.visibility = View.GONE
        }

        // The divider is shown only when at least one social button is visible.
        if (isGoogleLightEnabled || isFacebookLightEnabled) {
            tvOr.visibility = View.VISIBLE
        } else {
            tvOr.visibility = View.GONE
        }
    }


    /**
     * In this function we initialize the social login providers like Facebook, Google.
     */
    fun initLoginProviders() {
        // Order matters: the callback manager is taken from the Facebook helper, so that helper
        // must exist first.
        facebookLogin = FacebookLogin(this)
        callbackManager = facebookLogin!!.getCallbackManager(this)
        googleUtil = GoogleUtil.GoogleBuilder(this).build()
    }

    /**
     * We start the Address fetching service in this method
     */
    fun startAddressFetchService() {
        val addressFetchServiceIntent = Intent(this,
                AddressFetchService::class.java)
        startService(addressFetchServiceIntent)
    }

    // Shows the waiting bar before checking permission, so when permission is missing the bar
    // stays up and onRequestPermissionsResult calls this method again after a grant.
    fun startLocationFetch() {

        showLocationWaitSnackbar()
        val haslocationPermission = requestLocationPermissions()
        if (!haslocationPermission) return

        if (locationFetcher == null) {
            // The first call constructs the fetcher with 1000 and 2; a repeat call reuses it and
            // only restarts updates.
            locationFetcher = LocationFetcher(this,
                    (10 * 100).toLong(), (2))
        } else {
            locationFetcher!!.startLocationUpdates()
        }
    }

    // A tap outside the focused text field clears its focus and hides the keyboard; the event is
    // still passed to super so normal touch handling goes on.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Raw coordinates are screen based, matching the global rectangle of the field.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9: sign in screen, 1001: Google sign in
        if (9 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finishWithResult()
            }
        } else if (requestCode == 1001) {
            // Request 1001 carries the Google sign-in result; the helper then reports back through
            // onSignedIn.
            googleUtil!!.handleSignInResult(data)
        } else {
            // Any other request code is handed to the Facebook callback manager, which ends in
            // onLoginResult.
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }

    }

    // Finishes through the shared transition helper instead of the default back behaviour.
    override fun onBackPressed() {
        Transition.transitFinish(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.backIV -> onBackPressed()
            R.id.btnContinue, R.id.llContinue -> {
                validateEmailAndContinue()
            }
            R.id.rlFacebook -> {
                // Facebook login starts only after the user confirms this dialog; cancelling does
                // nothing.
                AlertDialog.Builder(this@SplashActivity).apply {
                    withTitle(getString(R.string.app_name) + " "
                            + getString(R.string.want_to_use_facebookcom_to_sign_in))
                    withMessage(getString(R.string.allow_the_app_website_to_share_information))
                    withListener(object : AlertDialog.Listener {
                        override fun onConfirm() {
                            facebookLogin?.login()
                        }

                        override fun onCancel() {

                        }
                    })
                }.create().show()

            }
            R.id.rlGoogleLogin -> {
                // The previous Google session is signed out before each sign-in attempt.
                googleUtil!!.signOut()
                googleUtil!!.signIn()
            }
            else -> {

            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Facebook SDK is initialised before initLoginProviders builds the Facebook helper.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // setting the content view of the activity
        setContentView(R.layout.activity_splash)
        // reading the intent extras of this activity
        readIntentExtras()
        // fetching the FCM token used for push notifications and saving it locally
        registerFcmToken()
        // creating and starting the intent for starting the service of Address fetching
        startAddressFetchService()

        // For this community code the splash text is shown on a white background.
        if (Keys.DeviceConst.deviceCode.equals("6570")) {
            this.imgSplashText.visibility = View.VISIBLE
            this.colorVW.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }

        // Initializing the facebook & google login providers
        initLoginProviders()

        // A screen opened from sign-up already has a stored config, so it shows the login form
        // directly; otherwise the config is fetched and its callback picks the next step.
        if (isFromSignUp) {
            updateLoginButtonVisibility()
            animateSplashIn()
        } else {
            fetchAppConfig()
        }
        setupClickableViews()
        // The app mode link is always hidden on this screen.
        val goToAppModeTV = findViewById<TextView>(R.id.goToAppMode)
        goToAppModeTV.visibility = View.GONE
    }


    // Request code 1 is the one used by requestLocationPermissions; only the first grant result is
    // checked before retrying the location fetch.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.e("TAG", "onRequestPermissionsResult: $requestCode")
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationFetch()
            }
        }
    }

    /**
     * this function sends the user's consent to the policies, saves the
     * returned profile and logs the user in again.
     */
    fun checkPolicies2() {

        // The session token is force-unwrapped from customerModel, so this needs a prior
        // onSignInResponse.
        var params = CommonParams.Builder()
                .add("session_token", customerModel?.data?.sessionToken!!)
                .add("consent", "accepted")
                .add("community_id", Keys.DeviceConst.deviceCode)
                .build()

        RestClient.getApiInterface(this).checkPolicies(params.map).enqueue(object : ResponseResolver<BaseModel>(this, false, true) {
            override fun success(t: BaseModel) {
                // If parsing fails the model keeps null data; it is still saved, and the profile
                // below is built with null fields.
                var customerModel = CustomerModel()
                try {
                    customerModel.data = t.toResponseModel(CustomerData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                this@SplashActivity.customerModel = customerModel
                Utils.saveCustomerData(this@SplashActivity, customerModel)
                var customerProfileData = CustomerProfileData()
                customerProfileData.id = customerModel.data?.id?.toString()
                customerProfileData.personId = customerModel.data?.personId
                customerProfileData.communityId = customerModel.data?.communityId
                customerProfileData.email = customerModel.data?.email
                customerProfileData.givenName = customerModel.data?.givenName
                customerProfileData.image = customerModel.data?.image
                // The status is stored as "accepted" because fetchAppConfig replays the stored
                // login only for that status.
                customerProfileData.emailStatus = "accepted"
                Dependencies.saveCustomerProfile(this@SplashActivity, customerProfileData)
                // Logs in again with the person id and session token read from Dependencies.
                loginViaPersonId()
            }

            override fun failure(error: APIError) {
                // Do nothing.
            }
        })
    }


    /**
     * this function is used for validating the email id or username of user.
     * If all the validations pass then it checks whether the account exists
     * and opens the sign in or sign up screen accordingly.
     */
    fun validateEmailAndContinue() {
        // Blank or whitespace-only input shows a toast and sends no request.
        val userNameOrEmail = etEmailSignIn.text?.trim()
        if (userNameOrEmail == null || userNameOrEmail.isEmpty()) {
            Utils.showTypedToast(this, getString(R.string.please_enter_username_or),
                    etEmailSignIn, 0)
            return
        }

        val validateInstance = ValidateClass(this)
        // Letters-only input is treated as a username and skips email checks; anything else must
        // pass isValidEmail, e.g. "john" goes through as a username while "john@x" needs a valid
        // email.
        if (!validateInstance.isAlphabetsOnly(etEmailSignIn, "", false)) {
            if (!validateInstance.isValidEmail(etEmailSignIn)) {
                return
            }
        }


        // Second emptiness check on the untrimmed text; the request below sends the untrimmed text
        // too.
        if (Utils.isNullOrEmpty(etEmailSignIn.text.toString())) {
            Utils.showTypedToast(this, getString(R.string.please_enter_email_id),
                    etEmailSignIn, 0)
            return
        } else {

            // The same input is sent under the "email" key whether it was judged a username or an
            // email.
            var params = CommonParams.Builder()
                    .add("email", etEmailSignIn.text.toString())
                    .add("community_id", Keys.DeviceConst.deviceCode)
                    .build()

            RestClient.getApiInterface(this).checkEmailExist(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                // Any failed check, whatever its cause, opens sign-up with the input prefilled as
                // email or username by the same letters-only rule.
                override fun failure(error: APIError) {
                    var bundle: Bundle = Bundle()
                    if (!validateInstance.isAlphabetsOnly(etEmailSignIn, "", false)) {
                        bundle.putString("email", etEmailSignIn.text.toString())
                    } else {
                        bundle.putString("username", etEmailSignIn.text.toString())
                    }
                    Transition.launchWithFadeTransitionWithBundle(this@SplashActivity, SignUpActivity::class.java, bundle, false)
                }

                override fun success(t: BaseModel) {
                    Log.d("Success", t.message)

                    // The returned profile is saved before the status is examined, so even a
                    // banned or deleted status is stored.
                    val customerDetail = t.toResponseModel(CustomerProfileData::class.java)
                    Dependencies.saveCustomerProfile(this@SplashActivity, customerDetail)
                    // An empty data object sends the user to sign-up and closes this screen,
                    // without prefilling the input.
                    if (t.data.toString() == "{}") {
                        Transition.launchWithFadeTransitionFinish(this@SplashActivity, SignUpActivity::class.java)
                    } else {
                        var bundle: Bundle = Bundle()
                        if (!validateInstance.isAlphabetsOnly(etEmailSignIn, "", false)) {
                            bundle.putString("email", etEmailSignIn.text.toString())
                        } else {
                            bundle.putString("username", etEmailSignIn.text.toString())
                        }
                        // Only "accepted" continues to sign-in; the other listed statuses show a
                        // toast, and unknown statuses do nothing.
                        when (customerDetail.emailStatus) {
                            "pending_email_confirmation" -> {
                                Utils.showTypedToast(this@SplashActivity, getString(R.string.kindly_confirm_your_email), etEmailSignIn, 0)
                            }
                            "banned" -> {
                                Utils.showTypedToast(this@SplashActivity, getString(R.string.email_id_has_beed_banned), etEmailSignIn, 0)

                            }
                            "accepted" -> {
                                bundle.putBoolean("is_back_sm_screen", isBackFromSmScreen)
                                // Request code 9 makes onActivityResult close this screen with a
                                // result when sign-in succeeds.
                                Transition.launchWithFadeTransitionForResult(this@SplashActivity, SignInActivity::class.java, 9, bundle, false)
                            }
                            "deleted_user" -> {
                                Utils.showTypedToast(this@SplashActivity, getString(R.string.user_with_this_email_id_has_beed_deleted), etEmailSignIn, 0)

                            }
                            "pending_consent" -> {
                                Utils.showTypedToast(this@SplashActivity, getString(R.string.your_email_have_a_pending_consent), etEmailSignIn, 0)

                            }
                            else -> {
                            }
                        }
                    }
                }
            })
        }

    }

    // Requests the community's config; the response saves it, settles the language, and decides
    // between a stored-login replay, the home page and the login form.
    fun fetchAppConfig() {
        var params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.deviceCode)
                .add("version", 213)
                .add("device_type", "ANDROID")
                .build()

        RestClient.getApiInterface(this).getAPPConfig(params.map).enqueue(object : ResponseResolver<BaseModel>(this, false, true) {
            override fun success(t: BaseModel) {
                val appConfig = t.toResponseModel(AppConfig::class.java)
                Dependencies.saveAppConfig(this@SplashActivity, appConfig)
                // A stored locale of "non" means none has been chosen yet, so the config's default
                // is applied; its ident is applied while its android ident is saved.
                if (Dependencies.getAppLocales(this@SplashActivity) == "non") {

                    LocaleHelper.applyLocale(this@SplashActivity,
                            appConfig.appLocales!!.ident)
                    Dependencies.saveAppLocales(this@SplashActivity, appConfig.appLocales!!.androidIdent)
                }
                applyLocaleSettings(appConfig)
                // The stored login is replayed only when a person id and session token exist and
                // the stored email status is "accepted"; otherwise a screen opened from elsewhere
                // shows the login form and a normal launch goes to the home page.
                if (Utils.isNullOrEmpty(Dependencies.getPersonId(this@SplashActivity))
                        || Utils.isNullOrEmpty(Dependencies.getSessionToken(this@SplashActivity))
                        || Dependencies.getCustomerProfile(this@SplashActivity).emailStatus !=
                        "accepted") {
                    if (isBackFromSmScreen) {
                        animateSplashIn()
                    } else {
                        openHomePage()
                    }
                } else {
                    loginViaPersonId()
                }
                // Button visibility is set from the config saved just above, after the navigation
                // call has been made.
                updateLoginButtonVisibility()
            }

            override fun failure(error: APIError) {
                // On failure the user gets a toast but no animation or navigation, so the splash
                // stays as it is.
                Utils.showTypedToast(this@SplashActivity, error.message, etEmailSignIn, 0)
            }
        })
    }

    // Replays the stored login; success saves the customer and either returns a result or opens
    // the home page, while failure shows a toast and reveals the login form.
    fun loginViaPersonId() {
        val params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.deviceCode)
                .add("person_id", Dependencies.getPersonId(this))
                .add("session_token", Dependencies.getSessionToken(this))
                .add("device_type", "ANDROID")
                .build()

        RestClient.getApiInterface(this).loginViaPerSonID(params.map).enqueue(object : ResponseResolver<BaseModel>(this, false, true) {
            override fun success(t: BaseModel) {
                var customerModel = CustomerModel()
                try {
                    customerModel.data = t.toResponseModel(CustomerData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Utils.saveCustomerData(this@SplashActivity, customerModel)
                if (isBackFromSmScreen) {
                    finishWithResult()
                } else {
                    openHomePage()
                }
            }

            override fun failure(error: APIError) {
                Utils.showTypedToast(this@SplashActivity, error.message, etEmailSignIn, 0)
                animateSplashIn()
            }
        })

    }

    // Background location is requested only from API 29 onward; request code 1 ties the answer to
    // onRequestPermissionsResult, and a false return stops startLocationFetch.
    fun requestLocationPermissions(): Boolean {
        val permissionsArray: Array<String>
        permissionsArray = if (Build.VERSION.SDK_INT < 29) {
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }

        return AppManager.getInstance().askUserToGrantPermission(this, permissionsArray, getString(R.string.please_grant_permission_location_text), 1);
    }

    fun showLocationWaitSnackbar() {

        // Any failure while building or styling the bar is caught and printed, so no waiting bar
        // is shown.
        try {
            val container = window
                    .decorView.findViewById<View>(android.R.id.content)
            snackbar = Snackbar
                    .make(
                            container, getString(R.string.waiting_for_locations_text),
                            Snackbar.LENGTH_INDEFINITE)
            val snackBarView = snackbar!!.view

            val textView = snackBarView
                    .findViewById<TextView>(R.id.snackbar_text)

            textView.maxLines = 3
            textView.gravity = Gravity.CENTER_HORIZONTAL

            // textAlignment needs API 17 and setTextAppearance(int) needs API 23, hence the
            // version checks.
            if (Build.VERSION
                            .SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView
                        .textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            if (Build.VERSION
                            .SDK_INT >= Build.VERSION_CODES.M) {
                textView
                        .setTextAppearance(R.style.CustomTextAppearance_Light)
            }
            textView.setTextColor(
                    ContextCompat.
                    getColor(this, R.color.white))
            snackBarView
                    .setBackgroundColor(ContextCompat
                            .getColor(this, R.color.black_30))
            snackbar!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // A fix at exactly 0,0 is ignored; the first other fix is saved, stops further updates and
    // removes the waiting bar.
    override fun onLocationChanged(location: Location, requestCode: Int) {

        if (location.latitude == 0.toDouble() && location.longitude == 0.toDouble()) {
            // skip the update as it is corrupt.
            return
        }
        LocationUtils.saveLocation(this, location)
        locationFetcher?.disconnect()
        snackbar?.dismiss()
    }

    fun loginWithFacebook() {
        // The names, Facebook id and picture are force-unwrapped, so missing values throw while
        // the parameters are built.
        var params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.deviceCode)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("device_type", "ANDROID")
                .add("given_name", facebookLoginData?.firstName!!)
                .add("family_name", facebookLoginData?.lastName!!)
                .add("email", facebookLoginData?.email ?: "")
                .add("fb_id", facebookLoginData!!.socialUserID)
                .add("image", facebookLoginData?.picBig!!)
        // Without an email the request is never sent; the user only sees a toast.
        if (!facebookLoginData?.email.isNullOrEmpty()) {
            params.add("email", facebookLoginData?.email!!)
        } else {
            // Can't create an account without email
            Utils.showTypedToast(this,
                    getString(R.string.cant_not_create_account_without_email),
                    iv_jungleworks, 0)
            return
        }
        RestClient.getApiInterface(this).fbLogin(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(t: BaseModel) {
                onSignInResponse(t)
            }

            override fun failure(error: APIError) {
                showApiError(error)
            }
        })
    }

    /**
     * this function fetches the fcm token of user and saves it locally.
     */
    fun registerFcmToken() {
        // Only runs when Play Services are available; the saved token is later sent as
        // device_token in the social login requests.
        if (Utils.isPlayServicesAvailable(this)) {
            MyFirebaseInstanceIdService.setCallback(object : FCMTokenInterface {
                override fun onTokenReceived(token: String) {
                    Log.e("Token = ", token)
                    Dependencies.saveDeviceToken(this@SplashActivity, token)
                }
            }, this)
        }
    }

    fun loginWithGoogle(googleAccount: GoogleSignInAccount?) {
        var params = CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.deviceCode)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("device_type", "ANDROID")
                .add("google_token",  googleAccount?.idToken!!)
        RestClient.getApiInterface(this).googleLogin(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(t: BaseModel) {
                onSignInResponse(t)
            }

            override fun failure(error: APIError) {
                showApiError(error)
            }
        })
    }

    // Keeps the stored language if it is one of the config's supported locales; e.g. a saved "fr"
    // with supported ["en", "ar"] switches to the config's default ident and saves it. A missing
    // or empty list leaves the language unchanged.
    fun applyLocaleSettings(appConfig: AppConfig) {
        if (appConfig.settingxs != null) {
            if (appConfig.settingxs?.locales != null && !appConfig.settingxs?.locales!!.isEmpty()) {
                var isPresent = false
                for (i in 0 until appConfig.settingxs!!.locales!!.size) {
                    if (appConfig.settingxs!!.locales!!.get(i) == Dependencies.getAppLocales(this)) {
                        isPresent = true
                        break
                    }
                }

                // change the language only when the saved one is not among the supported locales
                if (!isPresent) {
                    LocaleHelper.applyLocale(this@SplashActivity, appConfig.appLocales!!.ident)
                    Dependencies.saveAppLocales(this, appConfig.appLocales!!.ident)
                }
            }
        }
    }

    // Stores the Facebook profile and immediately sends the login request with it.
    override fun onLoginResult(success: Int, data: FacebookLoginData?) {
        Log.e("facebook data==", "" + data)
        this.facebookLoginData = data
        loginWithFacebook()
    }

    override fun onSignedIn(googleAccount: GoogleSignInAccount?) {
        this.googleAccount = googleAccount
        Log.e("google data==", "" + googleAccount)
        loginWithGoogle(googleAccount)
    }

    // New sign-ups and accounts pending consent get a terms dialog whose confirmation calls
    // checkPolicies2; cancelling leaves the user on this screen. All other responses are saved
    // with status "accepted" and logged in by person id.
    fun onSignInResponse(response: BaseModel) {
        // Parsed outside the try block, so a response that cannot be parsed throws here before the
        // guarded parse below.
        val customModel = response.toResponseModel(CustomerData::class.java)
        val customerModel = CustomerModel()
        try {
            customerModel.data = response.toResponseModel(CustomerData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this@SplashActivity.customerModel = customerModel
        if (customModel.hasSignup?.toInt() == 1
                || customModel.membershipStatus == "pending_consent") {
            AlertDialog.Builder(this@SplashActivity, true).apply {
                withTitle(getString(R.string.tears_conditions))
                withMessage(getString(R.string.by_continuing_you_agree_with_our_terms_conditions_privacy_policy))
                withListener(object : AlertDialog.Listener {
                    override fun onConfirm() {
                        checkPolicies2()
                    }

                    override fun onCancel() {

                    }
                })
            }.create().show()
        } else {
            var customerProfileData = CustomerProfileData()
            customerProfileData.id = customerModel.data?.id?.toString()
            customerProfileData.personId = customerModel.data?.personId
            customerProfileData.communityId = customerModel.data?.communityId
            customerProfileData.email = customerModel.data?.email
            customerProfileData.givenName = customerModel.data?.givenName
            customerProfileData.image = customerModel.data?.image
            customerProfileData.emailStatus = "accepted"
            Dependencies.saveCustomerProfile(this@SplashActivity, customerProfileData)
            Utils.saveCustomerData(this@SplashActivity, customerModel)
            loginViaPersonId()
        }
    }

    // Shows the API error text as a toast anchored to the email field.
    fun showApiError(error: APIError) {
        Utils.showTypedToast(this@SplashActivity, error.message, etEmailSignIn, 0)
    }
}
