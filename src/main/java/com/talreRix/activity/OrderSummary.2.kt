package com.talreRix.activity

import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bridenia.utility.Utils
import com.talreRix.CustomView.orderSummaryView.CustomOrderSummaryView
import com.talreRix.R
import com.talreRix.appdata.Dependencies
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.plugin.FloatingActionImageView
import com.talreRix.structure.BaseActivity

/**
 * Activity that shows an order: bill breakdown rows, promo discount, shipping address and the
 * accept, reject and chat buttons. The add* methods dereference orderSummaryModel with !!, so it
 * must be set before they run.
 */
class OrderSummary : BaseActivity(), View.OnClickListener {

    //region Variable declaration
    private var orderSummaryModel: OrderSummaryModel? = null;

    var currencySymbol = "";

    //endregion

    // Adds the payment total row to the bill breakdown. Pre-authorized payments on the listed
    // gateways and cash on delivery take the first branch; escrow payments of the order's own
    // buyer take the second one.
    fun addPaymentTotalRow() {
        // Grouping matters: "cashon" qualifies whatever paymentProcess is, while "preauthorize" is
        // required only for the listed gateways. Every other combination, including a null
        // paymentProcess, falls through to the escrow check.
        if ((orderSummaryModel!!.paymentProcess == "preauthorize"
                    && (orderSummaryModel!!.paymentGateway == "stripe"
                    || orderSummaryModel!!.paymentGateway.equals("razorpay")
                    || orderSummaryModel!!.paymentGateway.equals("peach")
                    || orderSummaryModel!!.paymentGateway.equals("kanoo")
                    || orderSummaryModel!!.paymentGateway.equals("fac")))
            || orderSummaryModel!!.paymentGateway.equals("cashon")) {

            val paymentTotalLabel = getString(com.product.raseel.R.string.payment_total)
            // Total is the subtotal plus the security deposit plus calculateTaxes(false). For
            // example, 100 + 20 + 5 gives 125. A null securityDeposit throws here.
            val total = if (orderSummaryModel!!.unitType == "dateTime") {
                orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            } else {
                orderSummaryModel?.paymentTotal()!! + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            }

            // Of the gateways admitted above, only "stripe" passes this check. The other gateways
            // and cash on delivery get no payment total row here, but the commission check below
            // still runs for them.
            if (!(orderSummaryModel!!.paymentGateway.equals("razorpay")
                        || orderSummaryModel!!.paymentGateway.equals("peach")
                        || orderSummaryModel!!.paymentGateway.equals("cashon")
                        || orderSummaryModel!!.paymentGateway.equals("kanoo")
                        || orderSummaryModel!!.paymentGateway.equals("fac"))) {
                val llBillBreakDownDescription = findViewById<LinearLayout>(R.id.llBillBreakDownDescription)
                llBillBreakDownDescription.addView(CustomOrderSummaryView(this)
                    .bindRow(paymentTotalLabel, Utils.formatAmount(this, formatPrice(total))!!))
            }

            // person!! throws when the order has no person. The commission fee is shown to the
            // order's own person, or to anyone when the buyer is an admin.
            if (orderSummaryModel!!.person!!.id.equals(Dependencies.getUserId(this))) {
                showCommissionFee()
            } else if (orderSummaryModel!!.isBuyerAdmin == true) {
                showCommissionFee()
            }
        } else if (orderSummaryModel!!.paymentGateway.equals("escrow")
            && !orderSummaryModel!!.isBuyerAdmin!!
            && orderSummaryModel!!.person?.id == Dependencies.getUserId(this)) {

            val paymentTotalLabel = getString(com.product.raseel.R.string.payment_total)
            val total = if (orderSummaryModel!!.unitType == "dateTime") {
                orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            } else {
                orderSummaryModel?.paymentTotal()!! + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            }

            val llBillBreakDownDescription = findViewById<LinearLayout>(R.id.llBillBreakDownDescription)
            llBillBreakDownDescription.addView(CustomOrderSummaryView(this)
                .bindRow(paymentTotalLabel, Utils.formatAmount(this, formatPrice(total))!!))

            if (!orderSummaryModel!!.person!!.id.equals(Dependencies.getUserId(this))) {
                if (orderSummaryModel!!.isBuyerAdmin == true) {
                    showCommissionFee()
                } else {
                    showCommissionFee()
                }
            }
        }
    }

    fun setupViews() {
        var ibBackWishList = findViewById<ImageView>(R.id.back_IV)
        ibBackWishList.setOnClickListener {
            onBackPressed()
        }

        Glide.with(this).load(com.product.raseel.R.drawable.ic_profile_placeholder).apply(RequestOptions.Q())
            .into(findViewById<FloatingActionImageView>(R.id.ivHostedImage))

        var tvPaymentAuthorize = findViewById<TextView>(R.id.tvPaymentAuthrize)
        // TEXT_DIRECTION_LOCALE takes direction from the locale rather than the text, so
        // right-to-left locales align these views to the right.
        tvPaymentAuthorize.setTextDirection(View.TEXT_DIRECTION_LOCALE)

        var tvMessage = findViewById<TextView>(R.id.tvMessage)
        tvMessage.setTextDirection(View.TEXT_DIRECTION_LOCALE)

    }

    fun setupActionButtons() {
        // This activity, itself a View.OnClickListener, is passed with the three buttons, so its
        // onClick is where their taps are expected.
        Utils.setClickListeners(this, findViewById<Button>(R.id.btnAccept), findViewById<Button>(R.id.btnReject),
            findViewById<Button>(R.id.btnChatWith))
    }

    fun addPromoDiscountRow() {
        // The null check is still needed because equals("") on a null promo code returns false.
        if (orderSummaryModel?.promoCode.equals("")
            || orderSummaryModel?.promoCode == null) {

            Utils.setVisibilityAll(View.GONE, findViewById<RelativeLayout>(R.id.rlDiscountprice))
        } else {
            // discountApplied is divided by 100 before formatting, so 250 becomes 2.5 and is shown
            // after a minus sign and currencySymbol. A null discountApplied throws.
            val percentage = (orderSummaryModel?.discountApplied!!
                .toDouble()) / 100.toDouble()
            val llbillBreakDownDescription = findViewById<LinearLayout>(R.id.llBillBreakDownDescription)
            llbillBreakDownDescription.addView(CustomOrderSummaryView(this)
                .bindGreenRow("${getString(com.product.raseel.R.string.promo_)} (${orderSummaryModel?.promoCode.toString()})",
                    "-" + currencySymbol + formatPrice(percentage)))
        }
    }

    fun addShippingAddress() {
        // A null result from showShippingAddress() throws.
        if (orderSummaryModel!!.showShippingAddress()!!) {
            var llShippingAddress = findViewById<LinearLayout>(R.id.llShippingAddress)
            llShippingAddress.setVisibility(View.VISIBLE)
            var textView=TextView(this)
            // The name line is always added. The fields below are appended only when non-empty,
            // and the order of the checks sets the display order: phone, country, cityAndStreet1,
            // street2AndPin, postalCode.
            textView.text = orderSummaryModel?.shippingAddress?.name
            textView.textSize = 16f
            textView.textDirection=View.TEXT_DIRECTION_LOCALE
            // setTextAppearance(int) exists only from API 23. Older devices keep the default
            // appearance with just the 16sp size.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                textView.setTextAppearance(com.product.raseel.R.style.CustomTextAppearance_Light)
            }
            var llShippingAddressContent = findViewById<LinearLayout>(R.id.llShippingAddressContent)
            llShippingAddressContent.addView(textView)

            if (!Utils.isNullOrEmpty(orderSummaryModel?.shippingAddress?.phone)) {
                textView=TextView(this)
                textView.text = orderSummaryModel?.shippingAddress?.phone
                textView.textSize = 16f
                textView.textDirection=View.TEXT_DIRECTION_LOCALE
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    textView.setTextAppearance(com.product.raseel.R.style.CustomTextAppearance_Light)
                }
                var llShippingAddressContent = findViewById<LinearLayout>(R.id.llShippingAddressContent)
                llShippingAddressContent.addView(textView)
            }

            if (!Utils.isNullOrEmpty(orderSummaryModel?.shippingAddress?.country)) {
                textView=TextView(this)
                textView.text = orderSummaryModel?.shippingAddress?.country
                textView.textSize = 16f
                textView.textDirection=View.TEXT_DIRECTION_LOCALE
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    textView.setTextAppearance(com.product.raseel.R.style.CustomTextAppearance_Light)
                }
                var llShippingAddressContent = findViewById<LinearLayout>(R.id.llShippingAddressContent)
                llShippingAddressContent.addView(textView)
            }

            if (!Utils.isNullOrEmpty(orderSummaryModel?.shippingAddress?.cityAndStreet1)) {
                textView=TextView(this)
                textView.text = orderSummaryModel?.shippingAddress?.cityAndStreet1
                textView.textSize = 16f
                textView.textDirection=View.TEXT_DIRECTION_LOCALE
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    textView.setTextAppearance(com.product.raseel.R.style.CustomTextAppearance_Light)
                }
                var llShippingAddressContent = findViewById<LinearLayout>(R.id.llShippingAddressContent)
                llShippingAddressContent.addView(textView)
            }

            if (!Utils.isNullOrEmpty(orderSummaryModel?.shippingAddress?.street2AndPin)) {
                textView=TextView(this)
                textView.text = orderSummaryModel?.shippingAddress?.street2AndPin
                textView.textSize = 16f
                textView.textDirection=View.TEXT_DIRECTION_LOCALE
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    textView.setTextAppearance(com.product.raseel.R.style.CustomTextAppearance_Light)
                }
                var llShippingAddressContent = findViewById<LinearLayout>(R.id.llShippingAddressContent)
                llShippingAddressContent.addView(textView)
            }

            if (!Utils.isNullOrEmpty(orderSummaryModel?.shippingAddress?.postalCode)) {
                textView=TextView(this)
                textView.text = orderSummaryModel?.shippingAddress?.postalCode
                textView.textSize = 16f
                textView.textDirection=View.TEXT_DIRECTION_LOCALE
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    textView.setTextAppearance(com.product.raseel.R.style.CustomTextAppearance_Light)
                }
                var llShippingAddressContent = findViewById<LinearLayout>(R.id.llShippingAddressContent)
                llShippingAddressContent.addView(textView)
            }

        }
    }

}
