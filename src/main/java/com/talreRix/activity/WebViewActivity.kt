/*
 * Hosts a WebView that opens a URL passed in the launching intent and watches each navigation for
 * payment result URLs. onCreate reads the url, header and checkout flag extras, configures the
 * WebView and attaches MyWebViewClient before loading. The client loads every intercepted URL in
 * the same view, then matches substrings of it to decide what to do next: finish after a delay,
 * return payment details to the caller through setResult, or start OrderSummary in a new task. The
 * isCheckoutScreen flag is set once in onCreate, and it hides the back control, ignores the back
 * key and gates the OrderSummary branch.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView

import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Log
import com.talreRix.dialog.ProgressDialog
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity(), View.OnClickListener {
    // Holds this activity so the inner client's callbacks can pass it to the toast and progress
    // helpers; it is assigned in onCreate before any page loads.
    private lateinit var activity: Activity
    private var url: String = ""
    private var header: String? = ""
    // When true, the screen can only close through one of the client's finish paths, because back
    // is ignored and the back control is hidden.
    private var isCheckoutScreen: Boolean = false

    // Hides the keyboard when the user touches outside the focused EditText
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // getGlobalVisibleRect gives screen coordinates, so the check uses rawX/rawY
                // rather than view-relative x/y; e.g. a field at (0,100)-(1080,250) and a touch at
                // rawY 400 counts as outside, so focus clears and the keyboard hides.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tapped view still receives the touch after the
        // keyboard is handled.
        return super.dispatchTouchEvent(event)

    }


    override fun onBackPressed() {
        if (isCheckoutScreen) {
            // Returning without calling super keeps the activity open; the llBack click also
            // routes here, so the flag covers both ways back.
            return
        }
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        activity = this
        if (intent != null) {
            url = intent.getStringExtra("url_webview")
            isCheckoutScreen = intent.getBooleanExtra("is_checkout_screen", false)
            header = intent.getStringExtra("header_webview")
        }

        if (isCheckoutScreen){
            // INVISIBLE rather than GONE keeps the control's layout space, so the heading does not
            // shift between the two modes.
            llBack.visibility = View.INVISIBLE
        }
        else {
            llBack.visibility = View.VISIBLE
        }
        Log.print("URL","$url")
        Utils.setClickListeners(this, llBack)
        // A missing header extra shows empty text instead of the layout's default.
        findViewById<TextView>(R.id.tvHeading).text = header ?: ""
        // The client is attached before loadUrl, so the first page's start and finish callbacks
        // and later link taps go through MyWebViewClient.
        wvWebsite.webViewClient = MyWebViewClient()
        wvWebsite.webChromeClient = WebChromeClient()
        wvWebsite.settings.loadsImagesAutomatically = true
        wvWebsite.settings.javaScriptEnabled = true
        wvWebsite.settings.domStorageEnabled = true
        wvWebsite.isVerticalScrollBarEnabled = true
        wvWebsite.isHorizontalScrollBarEnabled = true
        wvWebsite.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        if (url != null)
            wvWebsite.loadUrl(url)
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the view hierarchy still exists.
        wvWebsite.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> onBackPressed()
        }
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Returning true tells the WebView the app handled the navigation; the loadUrl below
         * performs it in this same view, so the page keeps loading while the URL is inspected.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.url.toString())
                Log.print("URL","${request.url}")
                if (request.url.toString().contains("payment_cancel"))
                {
                    var message = getString(R.string.payment_cancell)
                    Utils.showTypedToast(activity, message, llBack, 0)
                    // The 3000 ms delay keeps the toast visible before closing; no result is set,
                    // so the caller receives the default canceled result.
                    Handler().postDelayed({
                        finish()
                    }, 3000)
                }
                else if (request.url.toString().contains("app_pages/razorpay_payment_success")) {
                    var message = getString(R.string.payment_sucessful)
                    Utils.showTypedToast(activity, message, llBack, 1)

                    // getQueryParameter returns null for an absent key, and that null is stored in
                    // the bundle unchanged.
                    val parsed = Uri.parse(request.url.toString())
                    var transactionId = parsed.getQueryParameter("razorpay_payment_id")
                    var orderId = parsed.getQueryParameter("razorpay_order_id")
                    var signature = parsed.getQueryParameter("razorpay_signature")

                    // The bundle is filled now but is only attached to the result intent when the
                    // delayed block runs.
                    val bundle = Bundle()
                    bundle.putString("transaction_id", transactionId)
                    bundle.putString("order_id", orderId)
                    bundle.putString("signature", signature)
                    bundle.putBoolean("is_payment_done", true)

                    Handler().postDelayed({
                        val intent = Intent()
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }, 3000)
                }
                else if (request.url.toString().contains("app_pages/payment_success")) {
                    var message = getString(R.string.payment_sucessful)
                    Utils.showTypedToast(activity, message, llBack, 1)
                    val parsed = Uri.parse(request.url.toString())
                    // The callback type is picked by which marker parameter is present, checked in
                    // order peach, kanoo, fac, and its value is ignored; e.g.
                    // ?kanoo_payment_callback=1&kanoo_order_id=55 puts kanoo_order_id "55" and
                    // is_kanoo_method true, then finishes after 2000 ms.
                    if (parsed.getQueryParameter("peach_payment_callback") != null) {
                        var orderId = parsed.getQueryParameter("peach_order_id")
                        val bundle = Bundle()
                        bundle.putString("peach_order_id", orderId)
                        bundle.putBoolean("is_peach_method", true)
                        bundle.putBoolean("is_payment_done", true)

                        Handler().postDelayed({
                            val intent = Intent()
                            intent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, 3000)
                    }
                    else if (parsed.getQueryParameter("kanoo_payment_callback") != null) {
                        var orderId = parsed.getQueryParameter("kanoo_order_id")
                        val bundle = Bundle()
                        bundle.putString("kanoo_order_id", orderId)
                        bundle.putBoolean("is_kanoo_method", true)
                        bundle.putBoolean("is_payment_done", true)

                        Handler().postDelayed({
                            val intent = Intent()
                            intent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, 2000)
                    }
                    else if (parsed.getQueryParameter("fac_payment_callback") != null) {
                        var orderId = parsed.getQueryParameter("fac_order_id")
                        val bundle = Bundle()
                        bundle.putString("fac_order_id", orderId)
                        bundle.putBoolean("is_fac_method", true)
                        bundle.putBoolean("is_payment_done", true)

                        Handler().postDelayed({
                            val intent = Intent()
                            intent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, 2000)
                    }
                    else {
                        // Fallback when no marker parameter matches; the transaction id is read
                        // even when the checkout flag is false, in which case the page stays open
                        // after the toast.
                        var transactionId = parsed.getQueryParameter("transaction_id")
                        val bundle = Bundle()
                        bundle.putString("transaction_id", transactionId)
                        bundle.putBoolean("is_payment_done", true)

                        if (isCheckoutScreen) {
                            Handler().postDelayed({
                                val intent = Intent(this@WebViewActivity, OrderSummary::class.java)
                                intent.putExtras(bundle)
                                // CLEAR_TASK with NEW_TASK starts OrderSummary as the only
                                // activity in a fresh task, so back from it does not return to
                                // this screen or earlier ones.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                                finish()
                            }, 3000)
                        }
                    }
                }
            }

            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Called for every page, including those loaded from shouldOverrideUrlLoading, and
            // paired with the dismiss in onPageFinished.
            ProgressDialog.showProgress(activity)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            ProgressDialog.dismiss()
            super.onPageFinished(view, url)
        }

        /**
         * The String overload uses broader substrings: any URL containing "success" finishes at
         * once with success set to false in the result, while "error" only shows a toast and
         * leaves the page open.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            Log.print("URL","$url")
            if (url.contains("success")) {
                val bundle = Bundle()
                bundle.putBoolean("success", false)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(RESULT_OK, intent)
                finish()
            } else if (url.contains("error")) {
                Utils.showTypedToast(activity, "Something went wrong", llBack, 0)
            }
            return true
        }
    }
}
