/*
 * Shows a merchant subscription page in a web view once the server has supplied its identifier.
 * onCreate wires the back button and requests the subscription using the session token and
 * community id. On success the identifier is appended to the configured domain string to form the
 * URL, and setInitialUI sets the heading, hides the grid selection bar and loads the page. A
 * progress dialog opens after loading starts and closes when the page finishes. On failure only a
 * toast appears, and the web view is never set up.
 */
package com.talreRix.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.DottedProgressDialog
import com.talreRix.models.BaseModel
import com.talreRix.models.promoModles.SubscriptionModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

class MerchantscreenActivity: BaseActivity() , View.OnClickListener
{
    private lateinit var webViewSubscription: WebView
    // Assigned only in the success callback, just before setInitialUI reads it; being lateinit,
    // any earlier read throws.
    private lateinit var url:String
    // Holds the string form of the response's subscriptions value, which becomes the URL's suffix.
    lateinit var subscroptionid:String

    override fun onClick(view: View?)
    {
        when(view?.id)
        {
            R.id.llBack->
            {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchantscreen)
        setClickListeners()

        loadSubscription()


    }
    private fun loadSubscription()
    {
        val builder = CommonParams.Builder()
        builder.add("session_token", Dependencies.getSessionToken(this@MerchantscreenActivity))
        builder.add("community_id", Keys.DeviceConst.deviceCode)

        val commonParams = builder.build()

        RestClient.getApiInterface(this).merchantsubscription(commonParams.map).enqueue(object:ResponseResolver<BaseModel>(this,true,true)

        {
            override fun success(baseModel:BaseModel)
            {

                Log.e("datespromo",baseModel.toString())

                val model = baseModel.toResponseModel(SubscriptionModel::class.java)
                subscroptionid = model.subscriptions.toString()
                val string = Dependencies.getAppConfig(this@MerchantscreenActivity).domainString
                // Plain concatenation with no separator added, so a domain string "d/" and
                // identifier "42" give "d/42".
                url = string+subscroptionid

                setInitialUI()
                // Shown only after setInitialUI has started the load and installed the client
                // whose onPageFinished dismisses it.
                DottedProgressDialog.show(this@MerchantscreenActivity)

            }

            override fun failure(error:APIError)
            {
                Utils.showToast(this@MerchantscreenActivity, error.message, 0)
            }
        })

    }

    private fun setInitialUI()
    {
        val tvHeading = this@MerchantscreenActivity.findViewById<View>(R.id.tvHeading) as TextView
        tvHeading.text = getString(R.string.merchant_subscription)

        val rlFooterSelection = this@MerchantscreenActivity.findViewById<View>(R.id.rlGridSelection) as RelativeLayout
        val views = arrayOf<View>(rlFooterSelection)
        // Hides the rlGridSelection bar so it does not show on this screen.
        Utils.setVisibilityAll(View.GONE, *views)

        webViewSubscription =findViewById<View>(R.id.webViewSubscription)as WebView
        webViewSubscription.loadUrl(url)

        webViewSubscription.clearCache(true)
        webViewSubscription.clearHistory()

        webViewSubscription.settings.javaScriptEnabled=true
        webViewSubscription.settings.javaScriptCanOpenWindowsAutomatically=true

        webViewSubscription.webViewClient=object :WebViewClient(){
            // Keeps every navigation inside this web view
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
             view?.loadUrl(url)
                return true
            }

        }
        webViewSubscription.webViewClient=object :WebViewClient(){
            // Dismisses the progress dialog opened in loadSubscription's success callback once a
            // page finishes loading.
            override fun onPageFinished(view: WebView?, url: String?)
            {
                super.onPageFinished(view, url)
                DottedProgressDialog.dismiss()
            }

        }

    }

    private fun setClickListeners()
    {
        // The cast requires llBack to be a RelativeLayout in this layout; its clicks are routed to
        // onClick.
        val llBack = this@MerchantscreenActivity.findViewById<View>(R.id.llBack) as RelativeLayout
        val views = arrayOf<View>(llBack)
        Utils.setClickListeners(this@MerchantscreenActivity, *views)
    }


}
