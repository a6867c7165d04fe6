package com.talreRix.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bridenia.utility.Utils
import com.talreRix.CustomView.orderSummaryView.CustomOrderSummaryView
import com.talreRix.R
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys.DeviceConst
import com.talreRix.dialog.DialogFeedBack
import com.talreRix.homepage.MyCustomPagerAdapter
import com.talreRix.listeners.OnFeedBackGiven
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.chatModles.Conversation
import com.talreRix.models.localModels.FeedbackModel
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.models.orderSummaryModel.TransactionCheckoutField
import com.talreRix.models.product.ListingImage
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class OrderSummary : BaseActivity(), View.OnClickListener {
    fun loadConversation() {
        val commonParams: CommonParams = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("transaction_id", intent.getStringExtra("transaction_id"))
            .add("community_id", DeviceConst.getCommunityId())
            .build()
        RestClient.getApiInterface(this).getMessageDetail(commonParams.map)
            .a(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val conversation: Conversation =
                        baseModel.toResponseModel(Conversation::class.java)
                    // The response must carry an id and the other party's name. Otherwise !!
                    // throws and order details are never requested.
                    conversationId = conversation.id!!.toString()
                    conversationName = conversation.otherParty?.name!!
                    // Order details can only be fetched once the conversation id is known, because
                    // that request is keyed by conversation_id.
                    loadOrderDetails(conversationId)
                }

                override fun failure(error: APIError) {}
            })
    }

    fun formatPrice(calculateservicetype2: Double): String {
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is. "0.00"
        // always gives two decimals, so 3.0 becomes "3.00" and 12.5 becomes "12.50".
        val formatter = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
        return formatter.format(calculateservicetype2)
    }

    fun getPaymentGreenColor(): Int {
        return ContextCompat.a(this, com.product.raseel.R.color.payment_green)
    }

    // Adds one breakdown row for every selection of each dropdown checkout field.
    fun addDropdownBreakdownViews() {
        val transactionCheckoutFields: ArrayList<TransactionCheckoutField>? =
            orderSummaryModel?.transactionCheckoutFields
        // With no checkout fields, no rows are added.
        if (transactionCheckoutFields == null || transactionCheckoutFields.isEmpty()) {
            return
        }
        var i: Int = 0
        val n: Int = transactionCheckoutFields.size
        while (i < n) {
            // Only "DropdownField" fields produce rows; all other field types are skipped.
            when (transactionCheckoutFields[i].fieldType) {
                "DropdownField" -> {
                    var j: Int = 0
                    // A dropdown field must have a selections list, and each selection needs a
                    // title and a value, or !! throws.
                    val z: Int =
                        transactionCheckoutFields[i].transactionCheckoutFieldSelections?.size!!
                    while (j < z) {
                        val title = transactionCheckoutFields[i].title
                        val value = transactionCheckoutFields[i]
                            .transactionCheckoutFieldSelections?.get(j)?.value
                        // Rows are appended to the existing container without clearing it first.
                        val lnr: LinearLayout = findViewById(R.id.llBillBreakDownDescription)
                        val bdview: CustomOrderSummaryView = CustomOrderSummaryView(this@OrderSummary)
                        val name: String = title!!
                        val ssss: String = Utils.formatCurrency(this@OrderSummary, formatPrice(value!!))!!
                        lnr.addView(bdview.bindRow(name, ssss))
                        j++
                    }
                }
            }
            i++
        }
    }

    // Sums the values of all selections of the dropdown checkout fields.
    fun getTotalAmount(): Double {
        val transactionCheckoutFields: ArrayList<TransactionCheckoutField>? =
            orderSummaryModel?.transactionCheckoutFields
        if (transactionCheckoutFields == null || transactionCheckoutFields.isEmpty()) {
            return 0.0
        }
        var totalAmount: Double = 0.0
        var i: Int = 0
        val n: Int = transactionCheckoutFields.size
        while (i < n) {
            when (transactionCheckoutFields[i].fieldType) {
                "DropdownField" -> {
                    var j: Int = 0
                    val z: Int =
                        transactionCheckoutFields[i].transactionCheckoutFieldSelections?.size!!
                    while (j < z) {
                        totalAmount += transactionCheckoutFields[i]
                            .transactionCheckoutFieldSelections?.get(j)?.value!!
                        j++
                    }
                }
            }
            i++
        }
        return totalAmount
    }

    fun decrementNotificationCount() {
        val customer: CustomerModel? = Dependencies.getCustomerModel(this)
        val customerData: CustomerData? = customer?.data
        var i: Int? = customerData?.notificationCount
        // A stored customer with a notification count is required, or i!! throws. The count never
        // goes below zero, so a count of 0 stays 0.
        if (i!! > 0) {
            i--
        }
        if (customerData != null) {
            customerData.notificationCount = i
            // The changed data is written back onto the customer before it is saved.
            customer!!.data = customerData
            Dependencies.saveCustomer(this, customer)
        }
    }

    var transactionId: String? = ""
    var conversationId: String = ""
    var conversationName: String = ""
    private var disbursementMethod: String = ""
    private var orderSummaryModel: OrderSummaryModel? = null
    private var accepted: Boolean = false
    var cancelled: Boolean = false
    private var breakdownAdded: Boolean = false

    private fun loadOrderDetails(conversationId: String) {
        val commonParams: CommonParams = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("conversation_id", conversationId)
            .add("community_id", DeviceConst.getCommunityId())
            .build()
        RestClient.getApiInterface(this).getOrderDetails(commonParams.map)
            .a(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {
                override fun success(baseModel: BaseModel) {
                    orderSummaryModel = baseModel.toResponseModel(
                        OrderSummaryModel::class.java
                    )
                    refreshOrder()
                    setupCancellation()
                    // refreshOrder and setupCancellation always run first. The branch on the
                    // gateway name's prefix then only adjusts the payment views.
                    if (orderSummaryModel!!.paymentGateway
                            .startsWith("escrow")
                    ) { //When escrow payment is called.
                        val btnAccept: Button = findViewById(R.id.btnAccept)
                        btnAccept.setVisibility(View.GONE)
                        val payAto: TextView = findViewById(R.id.tvPaymentAuthrize)
                        payAto.setVisibility(View.GONE)
                        val payEscrow: View = findViewById(R.id.viewPaymentEscrow)
                        payEscrow.setVisibility(View.VISIBLE)
                        val btnADec: Button = findViewById(R.id.btnAccept)
                        btnADec.setVisibility(View.GONE)
                        addStatusButtons(
                            orderSummaryModel!!.conversationBtns,
                            orderSummaryModel!!.escrowDetails!!.transactionStep,
                            orderSummaryModel!!.conversationStatuses
                        )
                    } else if (orderSummaryModel!!.paymentGateway
                            .startsWith("stripe")
                    ) {
                        // when stripe is the payment gateway
                        if (orderSummaryModel!!.conversationStatuses != null &&
                            orderSummaryModel!!.conversationStatuses!!.size > 0
                        ) {
                            val payAto: TextView = findViewById(R.id.tvPaymentAuthrize)
                            payAto.setVisibility(View.VISIBLE)
                            val payStatus: TextView = findViewById(R.id.tvPaymentAuthrize)
                            payStatus.setText(orderSummaryModel!!.conversationStatuses!![0])
                            val payEscrow: View = findViewById(R.id.viewPaymentEscrow)
                            payEscrow.setVisibility(View.GONE)
                            return
                        }
                        val payAto: TextView = findViewById(R.id.tvPaymentAuthrize)
                        payAto.setVisibility(View.GONE)
                        val payEscrow: View = findViewById(R.id.viewPaymentEscrow)
                        payEscrow.setVisibility(View.GONE)
                    } else {
                        reloadSummary()
                    }
                }

                // There is nothing to show without the order, so the screen closes after showing
                // the error.
                override fun failure(error: APIError) {
                    Utils.showToast(this@OrderSummary, error.message)
                    finish()
                }
            })
    }

    private fun showFeedbackDialog(updateStatusUrl: String?) {
        // The other party must be present; its name goes into both dialog texts.
        val headingText: String = getString(com.product.raseel.R.string.give_feed_back_to) + orderSummaryModel!!.otherParty!!
            .name
        val feedbackReceiver: String =
            (getString(com.product.raseel.R.string.the_feedback_you_give_will) + " " + orderSummaryModel!!.otherParty!!
                .displayedName + " " + getString(
                com.product.raseel.R.string.it_helps_them_to
            ) + " " +
                    orderSummaryModel!!.otherParty!!.displayedName) + getString(
                com.product.raseel.R.string.is_a_trust_worthy_person
            )
        DialogFeedBack.showDialog(
            this,
            headingText,
            feedbackReceiver,
            object : OnFeedBackGiven {
                override fun onFeedbackSubmitted(feedbackModel: FeedbackModel) {
                    // The accepted flag must be set before applyFeedback runs. submitFeedback2
                    // reads it to pick the status: submitted sends "canceled" and edited sends
                    // "confirmed".
                    accepted = false
                    applyFeedback(feedbackModel)
                }

                override fun onFeedbackEdited(feedbackModel: FeedbackModel) {
                    accepted = true
                    applyFeedback(feedbackModel)
                }
            }, accepted, updateStatusUrl
        )
    }

    /**
     * The id sent here comes from the launching intent's "conversation_id" extra, not from the
     * conversationId field.
     */
    private fun submitFeedback2(feedbackModel: FeedbackModel) {
        val commonParams: CommonParams.Builder = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("id", intent.getStringExtra("conversation_id"))
            .add("grade", feedbackModel.grade)
            .add("text", feedbackModel.feedBackText)
            .add("community_id", DeviceConst.getCommunityId())
        // The status follows the accepted flag, which was set by the dialog callback.
        if (accepted) {
            commonParams.add("status", "confirmed")
        } else {
            commonParams.add("status", "canceled")
        }
        // The server receives the feedback flag as 1 or 0 rather than as a boolean.
        if (feedbackModel.feedBackGiven) {
            commonParams.add("feedback", 1)
        } else {
            commonParams.add("feedback", 0)
        }
        commonParams.build()
        RestClient.getApiInterface(this).markAsCompleteDispute(commonParams.map)
            .a(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {
                override fun success(baseModel: BaseModel) {
                    // Restart the screen so it shows the updated order
                    val intent = this@OrderSummary.intent
                    finish()
                    startActivity(intent)
                }

                override fun failure(error: APIError) {}
            })
    }

    fun makeImageSliderUI(imageUrl: List<ListingImage>?) {
        // With no images, the pager is hidden and the default image is loaded into ivNoImage
        // instead.
        if (imageUrl == null || imageUrl.isEmpty()) {
            val viewPager: ViewPager = findViewById(R.id.viewpager)
            viewPager.setVisibility(View.GONE)
            val ivNoImage: ImageView = findViewById(R.id.ivNoImage)
            ivNoImage.setVisibility(View.VISIBLE)
            val requestOptions: RequestOptions =
                RequestOptions().i().a(DiskCacheStrategy.d)
                    .c(com.product.raseel.R.drawable.default_image)
            Glide.a(this).a()
                .a(requestOptions.f())
                .c(ContextCompat.c(this, com.product.raseel.R.drawable.default_image))
                .a(object :
                    BitmapImageViewTarget(findViewById<View>(R.id.ivNoImage) as ImageView) {
                    override fun c(bitmap: Bitmap?) {
                        val ivNoImage: ImageView = findViewById(R.id.ivNoImage)
                        ivNoImage.setImageBitmap(bitmap)
                    }
                })
        } else {
            val ivNoImage: ImageView = findViewById(R.id.ivNoImage)
            ivNoImage.setVisibility(View.GONE)
            val viewPager: ViewPager = findViewById(R.id.viewpager)
            viewPager.setVisibility(View.VISIBLE)
            val mAdapter: MyCustomPagerAdapter =
                MyCustomPagerAdapter(this@OrderSummary, imageUrl)
            val viewPager1: ViewPager = findViewById(R.id.viewpager)
            viewPager1.setAdapter(mAdapter)
            mAdapter.setListener(object : MyCustomPagerAdapter.OnImageClickListener {
                override fun setOnImageClickListener(imageUrl: List<ListingImage>, position: Int) {
                }
            })
            // The slideshow only starts when there is more than one image to cycle through.
            if (imageUrl.size > 1) {
                startImageSlideshow()
            }
        }
    }
}
