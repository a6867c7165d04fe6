/*
 * Shows the signed-in user's security transactions as a list. onCreate sets the heading, hides the
 * grid selector, wires the back button, and then calls fetchTransactions. That call posts the
 * session token and community id to getSecurityTransactions and converts the response into a
 * SecurityTransData array. An empty array shows the message text and hides the list; otherwise the
 * list is shown and given a new SecurityAdapter. A failed request shows a toast with the API
 * message and logs the error.
 */
package com.talreRix.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R.id
import com.talreRix.Utility.Log
import com.talreRix.adapters.SecurityAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys.DeviceConst
import com.talreRix.models.BaseModel
import com.talreRix.models.SecurityTransData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

class SecurityTransactionActivity : BaseActivity(), View.OnClickListener {
    /**
     * Only the back control is registered, so every other view id falls to the empty branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBacks -> {
                onBackPressed()
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_transaction)

        findViewById<TextView>(id.tvHeading).text = getString(R.string.security_transactions)
        findViewById<RelativeLayout>(id.rlGridSelection).visibility = View.GONE

        setupBackButton()
        fetchTransactions()
    }

    private fun fetchTransactions() {
        val commonParams = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", DeviceConst.deviceCode)
        RestClient.getApiInterface(this).getSecurityTransactions(commonParams.build().map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun failure(apiError: APIError) {
                    Utils.showToast(this@SecurityTransactionActivity, apiError.message, 0)
                    // Errors are logged under the "FavouritesActivity" tag.
                    Log.debug("FavouritesActivity", apiError.toString())
                }

                override fun success(baseModels: BaseModel) {
                    val datas =
                        baseModels.toResponseModel<Array<SecurityTransData>>(Array<SecurityTransData>::class.java)
                    // The message and the list are always toggled as a pair, so exactly one of
                    // them is visible after each response.
                    if (datas.size == 0) {
                        findViewById<TextView>(id.msgText).visibility = View.VISIBLE
                        findViewById<RecyclerView>(id.securityRV).visibility = View.GONE
                    } else {
                        findViewById<TextView>(id.msgText).visibility = View.GONE
                        findViewById<RecyclerView>(id.securityRV).visibility = View.VISIBLE
                        populateList(datas)
                    }
                }
            })
    }


    private fun setupBackButton() {
        Utils.setClickListeners(this, findViewById(id.llBacks))
    }

    /**
     * Each call replaces the RecyclerView's adapter with a new one over the given array.
     */
    private fun populateList(datas: Array<SecurityTransData>) {
        val adapter = SecurityAdapter(this, datas)
        findViewById<RecyclerView>(id.securityRV).setAdapter(adapter)
    }
}
