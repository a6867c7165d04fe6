package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.CustomView.orderSummaryView.CustomOrderSummaryView
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.DialogFeedBack
import com.talreRix.homepage.HomePageActivity
import com.talreRix.listeners.OnFeedBackGiven
import com.talreRix.models.BaseModel
import com.talreRix.models.localModels.FeedbackModel
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.models.product.ListingImage
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import java.util.Timer

class OrderSummary : BaseActivity(), View.OnClickListener {

    var orderSummaryModel: OrderSummaryModel? = null
    var accepted: Boolean = false
    var isFromInbox: Boolean = false

    var slideshowTimer: Timer? = null
    var breakdownAdded: Boolean = false

    var conversationId: String = ""
    var conversationName: String = ""
    var currencySymbol = ""

    fun updateTotalPrice() {
        // The promo branch runs only when the promo code is non-null and non-empty. Kotlin's
        // nullable equals returns false for null, so the explicit null check is what keeps a null
        // code out of this branch.
        if (!orderSummaryModel?.getPromoCode().equals("") && orderSummaryModel?.getPromoCode() != null) {
            val promoDiscount = orderSummaryModel!!.getDiscountApplied()!!
            // The applied discount is divided by 100 before it is subtracted. For example, 250
            // becomes 2.5.
            val discount = promoDiscount.toDouble() / 100

            (findViewById<View>(R.id.tvTotalPrice) as TextView).text = getString(R.string.total_price)

            // Commission is subtracted when the order's person is the current user, added otherwise
            var isOtherParty = true
            // If the order's person is not the current user, commission is added only when the
            // buyer is admin. Otherwise it is 0. A null isBuyerAdmin throws here.
            val totalPrice = if (orderSummaryModel!!.getPerson()!!.getId().equals(Dependencies.getUserId(this))) {
                isOtherParty = false
                orderSummaryModel!!.getcommissionFees()
            } else {
                if (orderSummaryModel!!.isBuyerAdmin()!!) {
                    orderSummaryModel!!.getcommissionFees()
                } else {
                    0.0
                }
            }

            var finalPriceCents: Double

            // Only the "dateTime" unit type adds shipping (when its label is shown) and
            // getTotalAmount(). Other unit types build the total from totalPrice(this) plus
            // deposit.
            if (orderSummaryModel!!.getUnitType() == "dateTime") {
                val isShowingShippingLabel = orderSummaryModel!!.showShippingFeeUI()

                finalPriceCents = if (isOtherParty) {
                    // Example: subtotal 10000 + deposit 2000 - discount 2.5 + commission 500 =
                    // 12497.5, before shipping, taxes and getTotalAmount() are added.
                    orderSummaryModel!!.getSubTotalDateTime() + orderSummaryModel!!.getSecurityDeposit()!! - discount + totalPrice
                } else {
                    orderSummaryModel!!.getSubTotalDateTime() + orderSummaryModel!!.getSecurityDeposit()!! - discount - totalPrice
                }

                if (isShowingShippingLabel) {
                    finalPriceCents += orderSummaryModel!!.getShippingCents()
                }
                finalPriceCents += calculateTaxes(false)
                (findViewById<View>(R.id.tvTotalPriceValue) as TextView).text =
                    Utils.formatCurrency(
                        this,
                        formatPrice(finalPriceCents + getTotalAmount())
                    )

            } else {

                finalPriceCents = orderSummaryModel!!.totalPrice(this) + orderSummaryModel!!.getSecurityDeposit()!! - discount
                finalPriceCents += calculateTaxes(false)

                (findViewById<View>(R.id.tvTotalPriceValue) as TextView).text =
                    Utils.formatCurrency(
                        this,
                        formatPrice(finalPriceCents)
                    )
            }

        } else {
            // Without a promo code the discount row is hidden and no discount enters either total.
            Utils.setVisibilityAll(View.GONE, findViewById<RelativeLayout>(R.id.rlDiscountprice))
            (findViewById<View>(R.id.tvTotalPrice) as TextView).text = getString(R.string.total_price)

            // Commission is subtracted when the order's person is the current user, added otherwise
            var isOtherParty = true
            val totalPrice = if (orderSummaryModel!!.getPerson()!!.getId().equals(Dependencies.getUserId(this))) {
                isOtherParty = false
                orderSummaryModel!!.getcommissionFees()
            } else {
                if (orderSummaryModel!!.isBuyerAdmin()!!) {
                    orderSummaryModel!!.getcommissionFees()
                } else {
                    0.0
                }
            }

            var finalPriceCents: Double

            if (orderSummaryModel!!.getUnitType() == "dateTime") {
                val isShowingShippingLabel = orderSummaryModel!!.showShippingFeeUI()

                finalPriceCents = if (isOtherParty) {
                    orderSummaryModel!!.getSubTotalDateTime() + orderSummaryModel!!.getSecurityDeposit()!! + totalPrice
                } else {
                    orderSummaryModel!!.getSubTotalDateTime() + orderSummaryModel!!.getSecurityDeposit()!! - totalPrice
                }

                if (isShowingShippingLabel) {
                    finalPriceCents += orderSummaryModel!!.getShippingCents()
                }
                finalPriceCents += calculateTaxes(false)
                (findViewById<View>(R.id.tvTotalPriceValue) as TextView).text =
                    Utils.formatCurrency(
                        this,
                        formatPrice(finalPriceCents + getTotalAmount())
                    )

            } else {

                finalPriceCents = orderSummaryModel!!.totalPrice(this) + orderSummaryModel!!.getSecurityDeposit()!!
                finalPriceCents += calculateTaxes(false)

                (findViewById<View>(R.id.tvTotalPriceValue) as TextView).text =
                    Utils.formatCurrency(
                        this,
                        formatPrice(finalPriceCents)
                    )
            }

        }
    }

    /**
     * The deposit row is appended to the bill breakdown only when the deposit is above zero. A
     * null deposit throws.
     */
    fun showSecurityDeposit() {
        var securityDeposit = orderSummaryModel!!.getSecurityDeposit()!!
        if (securityDeposit > 0) {
            findViewById<RelativeLayout>(R.id
                .securityDepositRLO).visibility = RelativeLayout.GONE
            (findViewById<View>(R.id.llBillBreakDownDescription) as LinearLayout).addView(
                CustomOrderSummaryView(
                    this
                ).bindRow(
                    getString(R.string.security_deposit_colon),
                    Utils.formatCurrency(
                        this,
                        formatPrice(securityDeposit.toDouble())
                    ).toString()
                )
            )
        } else {
            findViewById<RelativeLayout>(R.id.securityDepositRLO).visibility = RelativeLayout.GONE
        }
    }

    fun startImageSlideshow() {
        if (orderSummaryModel != null) {
            val listingImages: List<ListingImage> =
                orderSummaryModel!!.getListingImages()!!

            // A single image needs no rotation, so the timer is created only when there are at
            // least two images. It fires immediately, then every 4000 ms.
            if (listingImages.size > 1) {
                slideshowTimer = Timer()
                slideshowTimer!!.schedule(getTimer(), 0, 4000)
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so startImageSlideshow always creates a new one.
     * purge drops the cancelled tasks from its queue.
     */
    fun stopImageSlideshow() {
        if (slideshowTimer != null) {
            slideshowTimer!!.cancel()
            slideshowTimer!!.purge()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 5 with RESULT_OK reloads the current conversation so the screen shows its
        // new state.
        if (5 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                openConversation(conversationId)
            }
        }
    }

    override fun onBackPressed() {

        if (isFromInbox){
            super.onBackPressed()
        } else {
            // A null landing-page setting throws here.
            val isLandingPage: Boolean? = Dependencies.getAppSettings(this).getLandingPageEnabled()
            if (isLandingPage!!) {
                Transition.launch(
                    this,
                    HomePageActivity::class.java,
                    true
                )
            } else {
                Transition.launch(
                    this,
                    HomePageActivity::class.java,
                    true
                )
            }
        }
    }

    /**
     * accepted must be set before handleConversationAction, which reads it when choosing the
     * payment status and the feedback path.
     */
    override fun onClick(v: View?) {
        val id: Int? = v?.id
        if (id == R.id.btnAccept) {
            accepted = true
            handleConversationAction()
        } else
            if (id == R.id.btnReject) {
                accepted = false
                handleConversationAction()
            } else
                if (id == R.id.btnChatWith) {
                    val bundle = Bundle()
                    bundle.putString("conversation_id", conversationId)
                    bundle.putString("conversation_name", conversationName)
                    bundle.putBoolean("is_from_inbox", true)

                    Transition.launchWithExtras(
                        this,
                        ChatActivity::class.java,
                        bundle,
                        false
                    )
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)

        currencySymbol = Dependencies.getAppSettings(this).getCurrencySymbol()

        setupViews()

        setupActionButtons()

        val isFromInboxT = intent.getBooleanExtra("is_from_inbox", false)
        if (isFromInboxT){
            this@OrderSummary.isFromInbox = true
        } else {
            this@OrderSummary.isFromInbox = false
        }

        // After payment the conversation is loaded without an id from the intent. Otherwise
        // "conversation_id" must be present, or the !! throws.
        val isPaymentDone: Boolean = getIntent().getBooleanExtra("is_payment_done", false)

        if (isPaymentDone) {
            loadConversation()
        } else {
            conversationId = intent.getStringExtra("conversation_id")!!
            openConversation(conversationId)
        }


    }

    override fun onPause() {
        stopImageSlideshow()
        super.onPause()
    }

    override fun onResume() {
        Utils.hideKeyboard(this)
        super.onResume()
        // The slideshow restarts only if a timer existed before the pause, meaning it had been
        // started earlier. onPause cancelled that timer, so a fresh one is created.
        if (slideshowTimer != null) {
            startImageSlideshow()
        }

    }

    /**
     * The message is sent empty. Status is "paid" when accepted and "rejected" otherwise.
     */
    fun acceptOrRejectPayment() {
        val builder = CommonParams.Builder().add("session_token", Dependencies.getSessionToken(this))
            .add("id", conversationId).add("message", "").add("community_id", Keys.DeviceConst.getCommunityId())
        if (accepted) {
            builder.add("status", "paid")
        } else {
            builder.add("status", "rejected")
        }
        RestClient.getApiInterface(this).acceptAndRejectPayment(builder.map)
            .a(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    // The intent is captured before finish, and the activity relaunches with the
                    // same extras so the updated order is loaded again.
                    val thisIntent = this@OrderSummary.intent
                    this@OrderSummary.finish()
                    this@OrderSummary.startActivity(thisIntent)
                }

                override fun failure(error: APIError) {

                }
            })
    }

    fun handleConversationAction() {
        // Values outside 0–3 fall through the when and do nothing.
        when (orderSummaryModel!!.getConversationBtns()) {
            0 -> {
                // No action in this state
            }
            1 -> acceptOrRejectPayment()
            2 -> {
                val message = getString(R.string.the_feedback_you_give_will) + " " +
                        orderSummaryModel!!.getOtherParty()!!.getDisplayedName() + " " +
                        getString(R.string.it_helps_them_to) + " "
                val title = getString(R.string.give_feed_back_to) + " " +
                        orderSummaryModel!!.getOtherParty()!!.getName()
                DialogFeedBack.showDialog(
                    this,
                    title,
                    message,
                    object : OnFeedBackGiven {
                        override fun onFeedbackDismissed(feedbackModel: FeedbackModel) {
                            displayFeedback(this@OrderSummary, feedbackModel)
                        }

                        override fun onFeedbackSubmitted(feedbackModel: FeedbackModel) {
                            displayFeedback(this@OrderSummary, feedbackModel)
                        }
                    },
                    true,
                    getString(R.string.feedback_and_review)
                )
            }
            // In state 3 an accepted action with an unfinished first step and a positive deposit
            // shows only the step-1 dialog and returns. Dismissing that dialog does nothing.
            3 -> {
                if (accepted) {
                    val title = getString(R.string.give_feed_back_to) + " " + orderSummaryModel!!.getTitle()
                    if (!orderSummaryModel!!.isFeedbackFirstStepDone()!!) {
                        if (orderSummaryModel!!.getSecurityDeposit()!! > 0) {
                            val message = getString(R.string.the_feedback_you_give_will_not) + " " +
                                    orderSummaryModel!!.getOtherParty()!!.getDisplayedName() + " " +
                                    getString(R.string.it_helps_admin_to_refund) + " " +
                                    orderSummaryModel!!.getOtherParty()!!.getDisplayedName()
                            DialogFeedBack.showDialog(
                                this,
                                title,
                                message,
                                object : OnFeedBackGiven {
                                    override fun onFeedbackSubmitted(feedbackModel: FeedbackModel) {
                                        updateFeedback(this@OrderSummary, feedbackModel)
                                    }

                                    override fun onFeedbackDismissed(feedbackModel: FeedbackModel) {
                                    }
                                },
                                false,
                                getString(R.string.step_1)
                            )
                            return
                        }
                    }
                    // This is reached when the first step is done or there is no deposit.
                    showFeedbackDialog(getString(R.string.feedback_and_view))
                } else {
                    // A rejected action submits feedback marked as not given, without showing a
                    // dialog.
                    val model = FeedbackModel()
                    model.setFeedBackGiven(false)
                    submitFeedback(model)
                }
            }
        }
    }
}
