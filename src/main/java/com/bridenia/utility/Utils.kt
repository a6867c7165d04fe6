/*
 * Static helpers shared across an Android app: HTML, email and URL checks, toasts, keyboard
 * control, dp and px conversion, saving session values through Dependencies, chat setup, and
 * formatting of currency, distance and a small markdown syntax. The markdown path starts in
 * formatMarkdown, which splits the text into words and then passes one builder and one word list
 * through applyStyle three times and then through applyLinks. Each step edits the builder and the
 * word list together, so a word's offset can always be found by summing the earlier words'
 * lengths. The only mutable shared state is lastClickTime, which isClickAllowed reads and updates
 * and which link taps also consult.
 */
package com.bridenia.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.sydedex.CaptureUserData
import com.sydedex.HippoColorConfig
import com.sydedex.HippoConfig
import com.sydedex.HippoConfigAttributes
import com.product.raseel.R
import com.talreRix.Utility.Log
import com.talreRix.Utility.toast.Toasty
import com.talreRix.appdata.Constants.FileType
import com.talreRix.appdata.Constants.TextStyle
import com.talreRix.appdata.Dependencies
import com.talreRix.models.CustomerDetail.CustomerModel

import java.io.File
import java.net.URL
import java.util.regex.Pattern

/**
 * Every member is called through the class name, so no instance is needed.
 */
abstract class Utils {
    companion object{

         lateinit var tag:String
        /**
         * The companion's init block runs when the companion is first loaded, so tag is set before
         * logRequestBody can read it.
         */
        init {
            tag=Utils::class.java.simpleName
        }

        /**
         * find() is used on this pattern, so any substring counts: a paired tag, a self-closing
         * tag, or an entity such as "&amp;". DOTALL lets a paired tag's body span line breaks.
         */
        private val htmlPattern: Pattern = Pattern.compile(
            "(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)\\>.*\\</\\w+\\>)|(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)/\\>)|(&[a-zA-Z][a-zA-Z0-9]+;)",
            Pattern.DOTALL
        )

        /*Prevent multiple Click*/
        @JvmStatic
        private var lastClickTime: Long = 0




        /**
         * Parameters sent with every request built through CommonParams.
         */
        @JvmStatic
        fun addCommonParams(map: MutableMap<String, in String>) {
            // Overwrites any existing device_type entry. The in-projection lets callers pass a map
            // whose value type is String or a supertype such as Any.
            map["device_type"] = "ANDROID"
        }

        /**
         * True when Google Play services can be used on this device.
         */
        @JvmStatic
        fun isPlayServicesAvailable(activity: Activity): Boolean {
            // Only SUCCESS counts, so results such as an update being required or the service
            // being disabled all return false.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS
        }

        /**
         * The view is ignored and an info toast (type 2) is always shown. The context must be an
         * Activity or the cast throws.
         */
        @JvmStatic
        fun showMessage(context: Context, message: String, view: View) {
            showToastOfType(2,context as Activity, message)
        }


        /**
         * Save Customer data object for current session
         */
        @JvmStatic
        fun saveCustomerData(context: Context, data: CustomerModel) {
            // Stores the whole model, then copies the token, person id and subscription flag out
            // of data into their own keys. A null hasSubscriptionPlans is saved as the string
            // "null", because calling toString on a null gives that text.
            Dependencies.saveCustomer(context, data)
            Dependencies.saveSessionToken(context, data.data?.sessionToken)
            Dependencies.savePersonId(context, data.data?.personId)
            Dependencies.saveHasSubscriptions(
                context,
                data.data?.hasSubscriptionPlans.toString()
            )
        }


        @JvmStatic
        fun parseHtml(text: String?): Spanned {
            var source: Spanned = SpannableString("")
            // Null or empty input skips parsing and returns the empty SpannableString created
            // above.
            if (!isNullOrEmpty(text)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // FROM_HTML_MODE_LEGACY on Android N and later gives the same paragraph
                    // handling as the one-argument call used on older versions.
                    source = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    source = Html.fromHtml(text)
                }
                return source
            }
            return source
        }
        @JvmStatic
        fun isValidEmail(email: String?): Boolean {
            return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
        @JvmStatic
        fun isNullOrEmpty(text: String?): Boolean {
            return text == null || text.isEmpty()
        }

        @JvmStatic
        fun containsHtml(text: String?): Boolean {
            return if (text != null) {
                // Examples: "a &amp; b" and "<br/>" both return true, while "a < b" returns false,
                // because "<" must be followed directly by a word character.
                val matcher = this.htmlPattern.matcher(text)
                matcher.find()
            } else false

        }

        @JvmStatic
        fun isValidUrl(url: String?): Boolean {
            if (isNullOrEmpty(url)) return false
            return try {
                URL(url).toURI()
                true
            } catch (e: Exception) {
                false
            }

        }




        @JvmStatic
        fun showToast(activity: Activity, message: String, type: Int) {
            // Only reorders the arguments for showToastOfType, where type picks the toast style.
            showToastOfType(type,activity, message)

        }


        /**
         * Initialise Chat Configuration
         */
        @JvmStatic
        fun initHippoConfig(context: Context) {
            var customerData: CaptureUserData? = null
            val customer = Dependencies.getCustomer(context)
            val customerDetails = customer?.data
            // User data is attached only if the stored person id is non-null and not empty as
            // text, and a stored customer has a data object. Otherwise customerData stays null and
            // the builder gets null user data.
            if (Dependencies.getPersonId(context) != null && Dependencies.getPersonId(context)
                    .toString().isNotEmpty() && customerDetails != null
            ) {
                customerData = CaptureUserData.Builder()
                    .givenName(customerDetails.givenName)
                    .userId(Dependencies.getPersonId(context))
                    .email(customerDetails.email)
                    .phoneNumber(customerDetails.phoneNumber)
                    .build()
            }

            // appType is passed as the string "1".
            val builder = HippoConfigAttributes.Builder()
                .appType(1.toString())
                .appSecretKey(Dependencies.getAppConfig(context).appSecretKey)
                .userData(customerData)
                .provider("com.product.rentalapp")
                .a(true)
                .b(true)
                .a(true)
                .deviceToken(Dependencies.getDeviceToken(context))

            val accentColor = context.getResources().getString(R.color.colorAccent)
            val colorConfigBuilder = HippoColorConfig.Builder()
                .a("#1C6665")
                .b("#ffffff")
                .d("#ffffff")
                .c("#2296FF")
                .m("#000000")
                .j("#2296FF")
                .k("#ffffff")
                .p("#8e8e8e")
                .n("#000000")
                .r("#000000")
                .g("#c7c7c7")
                .h("#ffffff")
                .e("#c7c7c7")
                .i("#7c7c7c")
                .s("#2296FF")
                .t("#2296FF")
                .a(accentColor)
                .q("#000000")
                .u("#ffffff")
                .v("#c7c7c7")
                .w("#2c2333")
                .f("#ffffff")
                .l("#ffffff")
                .o("#ffffff")
            // The colour config must be attached before builder.build(), so that the built
            // attributes include it.
            builder.colorConfig(colorConfigBuilder.build())

            val attributes = builder.build()
            // The context must be an Activity, or this cast throws.
            HippoConfig.init(context as Activity, attributes)
            Log.i("HiipoConfig", builder.toString())
        }
        @JvmStatic
        val isClickAllowed: Boolean
            get() {
                // A getter with a side effect: a call that succeeds restarts the 500 ms window,
                // and a rejected call does not. Example: lastClickTime is 0. A call at t=10000
                // returns true and stores 10000, a call at 10300 returns false (300 < 500), and a
                // call at 10600 returns true.
                Log.d("TimeDifference", "TimeDifference :" + (SystemClock.elapsedRealtime() - lastClickTime))
                // elapsedRealtime is monotonic, so changing the wall clock cannot open or block
                // the window.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return false
                }
                lastClickTime = SystemClock.elapsedRealtime()
                return true
            }



    @JvmStatic
    fun getPickerLanguage(context: Context): CountryCodePicker.Language {
        var locale = Dependencies.getAppLocales(context)
        if (locale == "non") locale = "en" else if (locale.contains("-")) {
            locale = locale.split("-")[0]
        }
        // "in" and "iw" are Java's legacy codes for Indonesian and Hebrew. Any unlisted code, such
        // as "fa", falls back to ENGLISH.
        when (locale) {
            "ar" -> return CountryCodePicker.Language.ARABIC
            "de" -> return CountryCodePicker.Language.GERMAN
            "en" -> return CountryCodePicker.Language.ENGLISH
            "es" -> return CountryCodePicker.Language.SPANISH
            "fr" -> return CountryCodePicker.Language.FRENCH
            "gu" -> return CountryCodePicker.Language.GUJARATI
            "hi" -> return CountryCodePicker.Language.HINDI
            "in" -> return CountryCodePicker.Language.INDONESIA
            "it" -> return CountryCodePicker.Language.ITALIAN
            "iw" -> return CountryCodePicker.Language.HEBREW
            "ja" -> return CountryCodePicker.Language.JAPANESE
            "ko" -> return CountryCodePicker.Language.KOREAN
            "nl" -> return CountryCodePicker.Language.DUTCH
            "pa" -> return CountryCodePicker.Language.PUNJABI
            "pt" -> return CountryCodePicker.Language.PORTUGUESE
            "ru" -> return CountryCodePicker.Language.RUSSIAN
            "sv" -> return CountryCodePicker.Language.SWEDISH
            "tr" -> return CountryCodePicker.Language.TURKISH
            "uk" -> return CountryCodePicker.Language.UKRAINIAN
            "zh" -> return CountryCodePicker.Language.CHINESE_SIMPLIFIED
            else -> return CountryCodePicker.Language.ENGLISH
        }
    }

        @JvmStatic
        fun hideKeyboard(activity: Activity) {
            // If no view has focus, or the view is not attached to a window (no token), nothing is
            // hidden.
            val view = activity.currentFocus
            if (view != null) {
                val token = view.windowToken
                if (token != null) {
                    val inputMethodManager = activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(token, 0)
                }
            }
        }


        @JvmStatic
         fun hideKeyboard(context: Context, editText: EditText?) {
            // With an EditText, the keyboard is hidden for that field's window. Without one, the
            // activity window is set to keep the keyboard hidden, which holds until the window
            // mode is changed again.
            if (editText != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            } else {
                // This branch needs the context to be an Activity, or the cast throws.
                val activity = context as Activity
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
        }


        //Show soft keyboard
        @JvmStatic
        fun showSoftKeyboard(activity: Activity,mEditText:EditText) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // The 300 ms delay gives the view time to be laid out and focusable before focus is
            // requested.
            val delayMs = 300

            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread.
            Handler().postDelayed(
                    object : Runnable {
                        override fun run() {
                            imm.let {
                                // toggleSoftInput flips the keyboard's current state, so if it is
                                // already showing this call can hide it.
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                                mEditText.setFocusableInTouchMode(true)
                                mEditText.requestFocus()
                            }
                        }
                    },
                    delayMs.toLong()
            )

        }

        @JvmStatic
        fun setClickListeners(listener: View.OnClickListener, vararg view: View) {
            // Every view gets the same listener instance. An empty vararg does nothing.
            for (v in view) {
                v.setOnClickListener(listener)
            }
        }

        /**
         * This method convets dp unit to equivalent device specific value in pixels.
         *
         * @param context Context to get resources and device specific display metrics
         * @param dp   A value in dp (Device independent pixels) unit. Which we need to convert into pixels
         * @return A float value to represent Pixel equivalent to dp depending on device density
         */
        @JvmStatic
        fun dpToPixels(context: Context, dp: Int): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // The 0.5 is added so that a caller who truncates with toInt() gets the rounded value.
            // Example: density 1.5 and dp 3 give 4.5 + 0.5 = 5.0. The offset stays in the returned
            // Float.
            return metrics.density * dp + 0.5f
        }

        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            // toInt() truncates without the 0.5 offset, so results can differ from dpToPixels.
            // Example: density 2.625 and dp 1 give 2.625, which becomes 2.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, context.resources.displayMetrics).toInt()
        }

        /**
         * This method converts device specific pixels to density independent pixels.

         * @param context      Context to get resources and device specific display metrics
         * *
         * @param px A value in px (pixels) unit. Which we need to convert into db
         * *
         * @return A float value to represent Density Independant Pixels equivalent to px value
         */
        @JvmStatic
        fun pxToDp(context: Context, px: Float): Float {
            val resources = context.resources
            var metrics = resources.displayMetrics
            // DENSITY_DEFAULT is 160, so the divisor is the density scale. Example: densityDpi 480
            // gives a factor of 3, so 90 px becomes 30 dp.
            val dp = px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
            return dp
        }

        @JvmStatic
        fun setVisibilityAll(visibility:Int,vararg view: View) {
            for (v in view) {
                // visibility is expected to be View.VISIBLE, INVISIBLE or GONE, and it is applied
                // to each view in order.
                v.setVisibility(visibility)
            }
        }

        @JvmStatic
        fun valueOrDefault(value: String?, defaultValue: String?): String {
            // A null value returns the default as given, so (null, "[]") gives "[]". An empty
            // value or the literal "null" goes through emptyIfNull, so ("null", "[]") gives "" and
            // ("null", "x") gives "x".
            return if (value == null) {
                defaultValue ?: ""
            } else if (value == "null" || value.isEmpty()) {
                emptyIfNull(defaultValue)
            } else value

        }

        @JvmStatic
        fun emptyIfNull(value: String?): String {
            // Both null and the text "[]", such as an empty JSON array read as a string, become an
            // empty string. Any other value is returned unchanged.
            return if (value == null || value.equals("[]", ignoreCase = true)) {
                ""
            } else value

        }

        @JvmStatic
        fun logRequestBody(requestBody: Any) {
            try {
                // Logged at error level under tag. Any exception thrown while Gson serializes the
                // object is printed, not rethrown.
                Log.e(tag, "Request Body :: " + Gson().toJson(requestBody))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun showToast(activity:Activity,message:String){
            // Always shows an info toast (type 2).
            showToastOfType(2,activity,message)


        }

        @JvmStatic
        fun showToastOfType(type: Int, activity: Activity, message: String) {
            // Type codes: 1 success, 0 error, 2 info, 3 warning. Type 4 and any other number use
            // Toasty.error with only the activity and message, so duration and icon follow that
            // overload.
            when (type) {
                1 ->Toasty.success(activity, message, Toast.LENGTH_SHORT, true).show()
                0 -> Toasty.error(activity, message, Toast.LENGTH_SHORT, true).show()

                2 -> Toasty.info(activity, message, Toast.LENGTH_SHORT, true).show()
                4 -> Toasty.error(activity, message).show()

                3 -> Toasty.warning(activity, message, Toast.LENGTH_SHORT, true).show()
                else -> Toasty.error(activity, message).show()
            }
        }

        @JvmStatic
        fun showTypedToast(activity: Activity?,message: String,view: View,style: Int){
            // The view is ignored. A null activity throws at the !! assertion.
            showToastOfType(style,activity!!, message)

        }

        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            try {
                // Only Wi-Fi and mobile are checked, Wi-Fi first, so a device connected only by
                // another transport returns false. Any exception thrown during these checks also
                // returns false.
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                    return true
                } else {
                    val networkInfo1 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    if (networkInfo1.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
                return false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }

        @JvmStatic
        fun saveUserData(mContext: Context, response: CustomerModel) {
            // The ids come from userData, but the subscription flag comes from data. A null flag
            // is saved as the string "null".
            Dependencies.savePersonId(mContext, response.userData?.personId)
            Dependencies.saveSessionToken(mContext, response.userData?.sessionToken)
            Dependencies.saveHasSubscriptions(mContext, response.data?.hasSubscriptionPlans.toString())
        }

        @JvmStatic
        fun getLanguageCode(context: Context): String {
            // The stored value "non" is treated as English, and a region suffix is dropped.
            // Example: "en-US" gives "en".
            var locale = Dependencies.getAppLocales(context)

            if (locale == "non") {
                locale = "en"
            } else if (locale.contains("-")) {
                locale = locale.split("-")[0]
            }
            return locale
        }

        @JvmStatic
        fun formatDistance(context: Context, distanceInMeters: Int): String {
            // The unit comes from the marketplace configuration. A null configuration, a null unit
            // or an unknown unit returns an empty string.
            val distanceUnit = Dependencies.getAppConfig(context).marketplaceConfigurations?.distanceUnit
            when (distanceUnit) {
                "metric" -> {
                    // Integer division truncates toward zero. Example: 1999 m gives "1 km", and
                    // 999 m gives "0 km".
                    return (distanceInMeters / 1000).toString() + " " + "km"
                }
                "imperial" -> {
                    // 1609.344 m is one mile, and the result is not rounded. Example: 2000 m gives
                    // "1.2427424 miles".
                    return java.lang.Float.toString((distanceInMeters / 1609.344).toFloat()) + " " + "miles"
                }
                else -> {
                }
            }
            return ""
        }

        @JvmStatic
        fun getStorageDirectory(fileType: FileType): File? {
            try {
                // The path is the external storage root, then an app folder, then the directory
                // for the file type.
                var outputPath = Environment.getExternalStorageDirectory().toString()
                        .toString() + File.separator + "RentalApp" + File.separator + fileType.directory
                var file: File = File(outputPath)
                if (!file.exists()) {
                    // The result of mkdirs is not checked, so the returned File may point to a
                    // folder that does not exist. Null is returned only if an exception is thrown.
                    file.mkdirs()
                }
                return file
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        // This fun is use as apply text style on text view..
        @JvmStatic
        fun applyStyle(spannableString: SpannableStringBuilder, listOfStrings: ArrayList<String>, boldPattern: String, style: TextStyle): SpannableStringBuilder {
            // Changes only words that begin with boldPattern, and offers three cases: one word
            // wrapped in markers, a run of words that ends at a later marker, or one word with a
            // marker inside it. Each change updates both the builder and the word list, so later
            // words keep correct offsets.
            var endCount = 0
            var startCount = 0
            val length = listOfStrings.size
            for (i in 0 until length) {
                if (listOfStrings[i].startsWith(boldPattern) && listOfStrings[i].endsWith(boldPattern)) {
                    startCount = 0
                    // A word's start is the sum of the earlier words' lengths plus one separator
                    // each. This holds because formatMarkdown splits on single spaces and keeps
                    // the text's length the same.
                    for (j in 0 until i) {
                        startCount += listOfStrings[j].length + 1
                    }
                    val replaceText = listOfStrings[i].replace(boldPattern, "")


                    endCount = startCount + replaceText.length
                    // Example: words ["a","**hi**","b"] give startCount 2. The range [2,8) becomes
                    // "hi" and the span covers [2,4).
                    spannableString.replace(startCount, startCount + listOfStrings[i].length, replaceText)

                    listOfStrings[i] = listOfStrings[i].replace(boldPattern, "")
                    applySpan(spannableString, startCount, endCount, style)
                } else if (listOfStrings[i].startsWith(boldPattern) && !listOfStrings[i].substring(boldPattern.length).contains(boldPattern) && (i + 1 < listOfStrings.size)) {
                    var bold = false
                    // count tracks how many builder characters the run covers, including one space
                    // per extra word. If no later word holds the marker, bold stays false and
                    // nothing changes.
                    var count = listOfStrings[i].length
                    var splits = listOfStrings[i].replace(boldPattern, "")
                    var replace1 = splits
                    var boldLastIndex = i + 1
                    for (j in i + 1 until listOfStrings.size) {
                        count += 1
                        count += listOfStrings[j].length
                        if (listOfStrings[j].endsWith(boldPattern)) {
                            replace1 = "$splits ${listOfStrings[j].replace(boldPattern, "")}"
                            bold = true
                            boldLastIndex = j
                            endCount = replace1.length
                            break
                        } else if (listOfStrings[j].contains(boldPattern)) {
                            replace1 = "$splits ${listOfStrings[j].replace(boldPattern, "")}"
                            bold = true
                            endCount = replace1.length
                            val boldfirst = listOfStrings[j].indexOf(boldPattern)
                            endCount -= listOfStrings[j].length - boldfirst - boldPattern.length
                            boldLastIndex = j

                            break
                        } else {
                            replace1 = "$splits ${listOfStrings[j]}"
                            splits = replace1
                            endCount = replace1.length
                        }
                    }
                    if (bold) {
                        startCount = 0
                        for (j in 0 until i) {
                            startCount += listOfStrings[j].length + 1
                        }
                        // Example: ["**big","deal**"] gives count 5 + 1 + 6 = 12. [0,12) becomes
                        // "big deal" and the span covers [0,8). Words between the first and last
                        // hold no marker, so they need no update in the list.
                        spannableString.replace(startCount, startCount + count, replace1)
                        listOfStrings[i] = listOfStrings[i].replace(boldPattern, "")
                        // Only the first and last words of the run carry markers, so only those
                        // two list entries are rewritten.
                        listOfStrings[boldLastIndex] = listOfStrings[boldLastIndex].replace(boldPattern, "")
                        applySpan(spannableString, startCount, startCount + endCount, style)
                    }

                } else if (listOfStrings[i].startsWith(boldPattern) && listOfStrings[i].contains(
                        boldPattern)) {
                    // Every occurrence of the marker is removed from the word. boldfirst is 0 here
                    // because the word starts with the marker, so the span covers the whole word
                    // once its markers are removed.
                    val count = listOfStrings[i].length
                    val splits = listOfStrings[i].replace(boldPattern, "")
                    endCount = splits.length
                    val boldfirst = listOfStrings[i].indexOf(boldPattern)
                    endCount -= boldfirst

                    startCount = 0
                    for (j in 0 until i) {
                        startCount += listOfStrings[j].length + 1
                    }
                    spannableString.replace(startCount, startCount + count, splits)

                    listOfStrings[i] = listOfStrings[i].replace(boldPattern, "")
                    applySpan(spannableString, startCount, startCount + endCount, style)
                }
            }
            return spannableString
        }

        @JvmStatic
        fun applySpan(spannableString: SpannableStringBuilder, start: Int, end: Int, style: TextStyle) {
            when (style) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text that is inserted later at either edge from
                // taking on the style. Any style other than BOLD or ITALIC is underlined.
                TextStyle.BOLD -> spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                TextStyle.ITALIC -> spannableString.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                else -> spannableString.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /**
         * start and end are builder offsets of the link's visible text after the word has been
         * rewritten, with end exclusive.
         */
        data class ClickableLink(var start: Int, var end: Int, var link: String)

        @JvmStatic
        fun formatMarkdown(text: String?, context: Context): SpannableStringBuilder {
            if (text == null || text.isEmpty()) {
                return SpannableStringBuilder("")
            }
            /**
             * Text with no space is returned as it is, so a single word like "**hi**" keeps its
             * markers and gets no link.
             */
            if (!text.contains(" ")) {
                return SpannableStringBuilder(text)
            }
            var spannableString: SpannableStringBuilder = SpannableStringBuilder(text)
            /**
             * "\n\n" becomes two spaces and "\n" becomes one, so the string keeps its length and
             * each word's offset matches its offset in the builder. Runs of separators give empty
             * words, and each one still counts as one separator character.
             */
            val listOfStrings = text.replace("\n\n", "  ").replace("\n", " ").split(" ") as ArrayList<String>




            /**
             * "**" must run before "*". A bold word also starts and ends with "*", and the later
             * pass removes every "*" in a word, which would leave one style span over text that is
             * meant to be bold.
             */
            spannableString = applyStyle(spannableString, listOfStrings, "**", TextStyle.BOLD)
            spannableString = applyStyle(spannableString, listOfStrings, "_", TextStyle.UNDERLINE)
            spannableString = applyStyle(spannableString, listOfStrings, "*", TextStyle.ITALIC)

            return applyLinks(spannableString, listOfStrings, context)
        }


        /*This method is used to apply link on matches hyper link*/
        @JvmStatic
        fun applyLinks(spannableString: SpannableStringBuilder, listOfStrings: ArrayList<String>, context: Context): SpannableStringBuilder {
            var spannableString = spannableString
            var editedText: SpannableStringBuilder = spannableString
            var startCount: Int
            var endCount: Int
            var url: String
            val listOfLinks = ArrayList<ClickableLink>()
            val length = listOfStrings.size
            for (i in 0 until length) {

                // A link word starts with "[" and ends with ")", optionally followed by one of . ?
                // , ! ; or :. Since this is checked per word, a label that contains a space is not
                // matched.
                if (listOfStrings[i].startsWith("[") && (listOfStrings[i].endsWith(")") || listOfStrings[i].endsWith(").") || listOfStrings[i].endsWith(")?")
                                || listOfStrings[i].endsWith("),") || listOfStrings[i].endsWith(")!")
                                || listOfStrings[i].endsWith(");") || listOfStrings[i].endsWith("):"))) {

                    if (listOfStrings[i].contains("](")) {

                        // endCount points at the "(" in "](", so the URL runs from the next
                        // character up to the last ")".
                        endCount = listOfStrings[i].indexOf("](") + 1
                        val bracketsCloseIndex = listOfStrings[i].lastIndexOf(")")
                        val bracketsOpenIndex = listOfStrings[i].indexOf("[")
                        val secondBracketIndex = listOfStrings[i].indexOf("](")
                        if (endCount < bracketsCloseIndex && endCount > bracketsOpenIndex && bracketsOpenIndex < secondBracketIndex) {
                            url = listOfStrings[i].substring(endCount + 1, bracketsCloseIndex)
                            // Only URLs that pass isValidUrl become links. A word that fails keeps
                            // its brackets and gets no span.
                            if (isValidUrl(url)) {
                                startCount = 0
                                for (j in 0 until i) {
                                    startCount += listOfStrings[j].length + 1
                                }
                                // The visible text is the word with "[", "](", ")" and the URL
                                // removed. Example: "[site](U)" becomes "site", and the link spans
                                // those four characters.
                                editedText = spannableString.replace(startCount, startCount + listOfStrings[i].length, listOfStrings[i].replace("[", "").replace("](", "").replace(")", "").replace(url, ""),);
                                spannableString = editedText;
                                listOfStrings[i] = listOfStrings[i].replace("[", "").replace("](", "").replace(")", "").replace(url, "")
                                listOfStrings[i].length
                                listOfLinks.add(ClickableLink(startCount, startCount + listOfStrings[i].length, url))
                            }
                        } else
                            return editedText

                    }
                }
            }
            // Copying into a SpannableString keeps the style spans added earlier. Taps reach
            // onClick only if the TextView showing the text has a movement method such as
            // LinkMovementMethod.
            val ss = SpannableString(spannableString)
            if (!listOfLinks.isEmpty()) {
                for (i in listOfLinks.indices) {
                    val index = i
                    ss.setSpan(object : ClickableSpan() {
                        override fun onClick(textView: View) {
                            // Shares the 500 ms click window, so a second tap within that time, on
                            // any link or on anything else that checks isClickAllowed, is ignored.
                            if (isClickAllowed) {
                                val uri = Uri.parse(listOfLinks[index].link)
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                val b = Bundle()
                                // Adds a "new_window" boolean extra to the VIEW intent, which
                                // resolves by the link's URI.
                                b.putBoolean("new_window", true)
                                intent.putExtras(b)
                                context.startActivity(intent)
                            }
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // Links are drawn in the btn_normal_bg_color colour, and the underline
                            // ClickableSpan adds by default is turned off.
                            ds.color = ContextCompat.getColor(context, R.color.btn_normal_bg_color)
                            ds.isUnderlineText = false
                        }

                    }, listOfLinks[i].start, listOfLinks[i].end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }


                return SpannableStringBuilder(ss)

            }
            return SpannableStringBuilder(ss)
        }

        // Set Label Color: Red带*
        @JvmStatic
        fun setRequiredLabel(tvRequiredField: TextView, text: String) {

            val ssb = SpannableStringBuilder()
            ssb.append(text)
            ssb.append(" ")
            // Only the asterisk is coloured. Example: "Name" becomes "Name *" with the red span on
            // [5,6).
            val startColor = ssb.length
            ssb.append("*")
            val endColor = ssb.length

            val mStyle = ForegroundColorSpan(Color.RED)
            ssb.setSpan(mStyle, startColor, endColor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            tvRequiredField.text = ssb
        }


        // This methods is use to format and show currency..
        @JvmStatic
        fun formatCurrency(context: Context, price: String?): String {
            // The configuration is fetched twice per call. The symbol goes before the price with
            // no space, or after it with one space. Example: symbol X and price "10" give "X10" or
            // "10 X".
            val currencySymbolLeft = Dependencies.getAppConfig(
                context
            ).isCurrencySymbolLeft
            val currencySymbol = Dependencies.getAppConfig(context).currencySymbol
            return if (price == null) {
                // A null price returns only the symbol. A missing symbol in the configuration
                // throws at the !! assertion.
                currencySymbol!!
            } else {
                if (currencySymbolLeft) {
                    "$currencySymbol$price"
                } else {
                    "$price $currencySymbol"
                }
            }
        }

        @JvmStatic
        fun formatCurrency(context: Context, price: Double?): String {
            // Uses Kotlin's Double text form, so 10.0 prints as "10.0" and values of 1e7 or more
            // use exponent form, such as "1.0E7".
            val currencySymbolLeft = Dependencies.getAppConfig(
                context
            ).isCurrencySymbolLeft
            val currencySymbol = Dependencies.getAppConfig(context).currencySymbol
            return if (price == null) {
                // Same null handling as the String version: the symbol alone, or a throw if the
                // configuration has none.
                currencySymbol!!
            } else {
                if (currencySymbolLeft) {
                    "$currencySymbol$price"
                } else {
                    "$price $currencySymbol"
                }
            }
        }

        @JvmStatic
        fun formatCurrency(context: Context, price: Long?): String {
            // A Long prints as plain digits with no decimal part. Placement and null handling
            // match the other two versions.
            val currencySymbolLeft = Dependencies.getAppConfig(
                context
            ).isCurrencySymbolLeft
            val currencySymbol = Dependencies.getAppConfig(context).currencySymbol
            return if (price == null) {
                currencySymbol!!
            } else {
                if (currencySymbolLeft) {
                    "$currencySymbol$price"
                } else {
                    "$price $currencySymbol"
                }
            }
        }
    }

}
