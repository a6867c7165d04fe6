package com.talreRix.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.bridenia.utility.Utils
import com.talreRix.CustomView.orderSummaryView.CustomOrderSummaryView
import com.talreRix.R
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys.DeviceConst
import com.talreRix.models.BaseModel
import com.talreRix.models.localModels.FeedbackModel
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.models.product.Taxation
import com.talreRix.plugin.FloatingActionImageView
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import java.util.HashMap

class OrderSummary : BaseActivity(), View.OnClickListener {
    private var orderSummaryModel: OrderSummaryModel? = null
    var conversationId: String = ""
    private var disbursementMethod: String? = ""
    private var currencySymbol: String? = ""
    private var accepted: Boolean = false
    private var cancelled: Boolean = false
    private var breakdownAdded: Boolean = false
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns 0.0 when taxation is disabled in settings or the order has no transaction taxes.
     */
    private fun calculateTaxes(sellerCall: Boolean): Double {
        var totalTax = 0.00
        if (Dependencies.getSettings(this).enableTaxation) {
            if (!orderSummaryModel?.transactionTaxes.isNullOrEmpty()) {
                for (i in 0 until orderSummaryModel?.transactionTaxes?.size!!) {
                    // Only the final index passes true, which closes the breakdown after the whole
                    // list has been drawn.
                    totalTax += addTaxRow(orderSummaryModel?.transactionTaxes!![i], i == orderSummaryModel?.transactionTaxes?.size!! - 1, sellerCall)
                }
            }
        }

        return totalTax
    }

    private fun sendSellerFeedback(model: FeedbackModel) {
        // This needs a loaded order with a transaction id and community id; otherwise the !! calls
        // throw before any request is sent.
        val restParams = CommonParams.Builder().add("session_token", Dependencies.getSessionToken(this@OrderSummary))
                .add("id", conversationId)
                .add("feedback", model.feedBackText)
                .add("grade", model.grade)
                .add("transaction_id", orderSummaryModel!!.transactionId!!)
                .add("community_id", orderSummaryModel!!.communityId!!)

        RestClient.getApiInterface(this).sellerFeedback(restParams.map).enqueue(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {

            override fun success(baseModel: BaseModel) {
                // A 200 status moves on to the next feedback step, and any other status shows the
                // server message.
                if (baseModel.status == 200)
                    showFeedbackDialogFor(this@OrderSummary, getString(com.product.raseel.R.string.step_2))
                else
                    Toast.makeText(this@OrderSummary, "" + baseModel.message, Toast.LENGTH_LONG).show()
            }

            override fun failure(error: APIError) {
                Toast.makeText(this@OrderSummary, getString(com.product.raseel.R.string.error_colon) + error.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun requestEscrowPayment(requestType: String, isCancellingByBuyer: Boolean) {
        val restParams = CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(this))
                .add("community_id", DeviceConst.getCommunityId())
                .add("transaction_id", orderSummaryModel?.transactionId!!)
                .add("request_type", requestType)

        // A disbursement method is sent only for a cancelled order, and only when one has been
        // chosen.
        if (cancelled) {
            if (!disbursementMethod.isNullOrEmpty())
                restParams.add("disbursement_method", disbursementMethod!!)
        }
        restParams.build()

        RestClient.getApiInterface(this@OrderSummary).escrowPayment(restParams.map)
                .enqueue(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {
                    override fun success(baseModel: BaseModel) {

                        if (baseModel.status == 200) {
                            // On success the order is fetched again, so the screen shows the state
                            // after the escrow request.
                            loadOrderDetailsFor(this@OrderSummary, conversationId)
                        } else {
                            Utils.showTypedToast(this@OrderSummary, baseModel.message, findCachedViewById(R.id.llBack) as RelativeLayout, 0)
                        }
                    }

                    override fun failure(error: APIError) {
                        error.message
                        Utils.showTypedToast(this@OrderSummary, error.message, findCachedViewById(R.id.ivHostedImage) as FloatingActionImageView, 0)

                    }
                })
    }

    private fun submitFeedback(model: FeedbackModel?) {
        val restParams = CommonParams.Builder().add("session_token", Dependencies.getSessionToken(this@OrderSummary))
                .add("id", conversationId)
                .add("community_id", DeviceConst.getCommunityId())
        // With no model, or feedback not given, the request still goes out with feedback 0, grade
        // 0 and empty text.
        if(model != null) {
            if (model.feedBackGiven) {
                restParams.add("feedback", 1)
                restParams.add("grade", model.grade)
                restParams.add("text", model.feedBackText)
            } else {
                restParams.add("feedback", 0)
                restParams.add("grade", 0)
                restParams.add("text", "")
            }
        }else{
            restParams.add("feedback", 0)
            restParams.add("grade", 0)
            restParams.add("text", "")
        }
        restParams.build()


        RestClient.getApiInterface(this).feedBack(restParams.map).enqueue(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {

            override fun success(baseModel: BaseModel) {
                // The intent is kept before finish() so the same screen can be relaunched with its
                // original extras, which reloads the order.
                val intent = intent
                finish()
                startActivity(intent)
            }

            override fun failure(error: APIError) {

            }
        })
    }

    // Adds the tax row to the bill breakdown until the last row has been added
    private fun addTaxRow(tax: Taxation, addViewAfter: Boolean, sellerCall: Boolean): Double {
        // The amount is formatted and then parsed back, so the total adds up the rounded amounts
        // that are displayed, not the raw values.
        val amount = formatPrice(tax.amount!!).toDouble()
        if (!breakdownAdded && sellerCall) {
            val viewBitCharges = CustomOrderSummaryView(this).bindRow(tax.name!!, currencySymbol + amount.toString())
            (findCachedViewById(R.id.llBillBreakDownDescription) as LinearLayout).addView(viewBitCharges)
            // The breakdown flag only becomes true when the last tax row is drawn, so one full
            // pass adds every row exactly once. Later seller calls skip the views but still return
            // each amount for the total.
            breakdownAdded = addViewAfter
        }
        return amount
    }

    // Looks up views by id once and keeps them for later calls
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A missing id is cached as null, so it is looked up again on every call rather than
        // remembered as absent.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
