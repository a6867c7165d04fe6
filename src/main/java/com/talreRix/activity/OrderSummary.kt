/*
 * Shows one order or booking from a conversation and lets either party act on it. loadOrderDetails
 * fetches an OrderSummaryModel; when the intent says payment is done, loadConversation first
 * resolves the conversation from a transaction id. bindOrderSummary then fills the title, images,
 * status texts and buttons, and picks a bill-breakdown builder by unit type. setupCancellation and
 * a branch on the gateway name adjust the rest, and escrow orders get a four-step progress panel
 * from addStatusButtons. Accept, reject, feedback and escrow actions post to the API and then
 * restart the screen or reload the order, and the results depend on orderSummaryModel,
 * conversationId, accepted, cancelled, disbursementMethod and breakdownAdded being set before they
 * are read.
 */
package com.talreRix.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import com.bridenia.utility.Utils
import com.talreRix.CustomView.CheckoutCustomView.CheckoutCustomFieldDropDownView
import com.talreRix.CustomView.CheckoutCustomView.CheckoutCustomFieldFileUploadView
import com.talreRix.CustomView.CheckoutCustomView.CheckoutCutsomFieldTextView
import com.talreRix.CustomView.orderSummaryView.CustomOrderSummaryView
import com.talreRix.R
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.dialog.CancellationPolicyDialog
import com.talreRix.models.AppConfig.CommunityCustomization
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.models.orderSummaryModel.TransactionCheckoutField
import com.talreRix.structure.BaseActivity
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talreRix.plugin.FloatingActionImageView
import kotlinx.android.synthetic.main.activity_order_summary.*
import android.app.Activity
import android.content.Intent
import com.talreRix.appdata.Keys
import com.talreRix.dialog.DialogFeedBack
import com.talreRix.homepage.HomePageActivity
import com.talreRix.listeners.OnFeedBackGiven
import com.talreRix.models.BaseModel
import com.talreRix.models.localModels.FeedbackModel
import com.talreRix.models.product.ListingImage
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import android.graphics.Bitmap
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.talreRix.appdata.Keys.DeviceConst
import com.talreRix.homepage.MyCustomPagerAdapter
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.chatModles.Conversation
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import com.talreRix.R as YeloR
import android.widget.Toast
import com.talreRix.models.product.Taxation

// Order summary screen. Builds the rows of the bill breakdown for each unit type and booking style.
class OrderSummary : BaseActivity(), View.OnClickListener {
	//region Variable declaration
	// Nullable, but every builder below force-unwraps it or its fields. It must be assigned before
	// any builder runs, or the builder throws NullPointerException partway through and leaves only
	// some rows added.
	var orderSummaryModel: OrderSummaryModel? = null
	/**
	 * Set by onClick and by the feedback dialog callbacks just before an action runs.
	 * acceptOrRejectPayment, handleConversationAction, showFeedbackDialog and submitFeedback2 read
	 * it to choose a status or a branch, so it only ever reflects the most recent choice.
	 */
	var accepted: Boolean = false
	/**
	 * Copied from the is_from_inbox intent extra in onCreate. When true, back uses the normal back
	 * stack; otherwise onBackPressed launches HomePageActivity.
	 */
	var isFromInbox: Boolean = false
	/**
	 * Set once a saved disbursement method is picked; read through isCancelled().
	 */
	var cancelled: Boolean = false
	/**
	 * Holds the slideshow timer. stopImageSlideshow cancels it but keeps the reference, so
	 * onResume sees a non-null value and starts a fresh timer. It stays null when the order never
	 * had two or more images.
	 */
	var slideshowTimer: Timer? = null
	/**
	 * Keeps tax rows from being added twice. addTaxRow sets it to true once it has added the last
	 * tax row, and bindOrderSummary clears it at the same time as it clears the breakdown views.
	 */
	var breakdownAdded: Boolean = false

	/**
	 * Created on first use by findCachedViewById, and maps a view id to the view found for it.
	 */
	var viewCache: HashMap<Int, View?>? = null
	/**
	 * The conversation this screen shows. It comes from the conversation_id extra or from
	 * loadConversation, and is sent as the id in the order, payment, feedback and seller feedback
	 * requests.
	 */
	var conversationId: String = ""
	/**
	 * The other party's name, set only by loadConversation and only passed on to ChatActivity. It
	 * stays empty when the screen was opened with a conversation id directly.
	 */
	var conversationName: String = ""
	/**
	 * Set to the text "null" when stage 4 builds its saved disbursement list, then to the chosen
	 * saved entry's id as integer text when a radio button is checked. requestEscrowPayment sends
	 * it only while cancelled is true and the text is not empty.
	 */
	var disbursementMethod: String = ""
	/**
	 * Read from app config in onCreate. The promo and tax rows use it directly as a prefix instead
	 * of going through Utils.formatCurrency, so it must be loaded before any breakdown is built.
	 */
	var currencySymbol: String? = ""
	//endregion

	fun getTimer(): TimerTask {
		return object : OrderSummaryTimerTask(this@OrderSummary) {
			override fun run() {
				val runnable = OrderSummaryTimerRunnable(this)
				runOnUiThread(runnable)

			}
		}
	}

	/**
	 * Called by the set-disbursement button's click listener. It reads the field at the moment of
	 * the click, so a radio choice made after the button was built still counts.
	 */
	fun isCancelled(): Boolean {
		return cancelled
	}

	/**
	 * Lowers the saved notification count by one, then relaunches this screen with its own intent
	 * so the order is loaded again from the server. finish is called before startActivity, so the
	 * new instance replaces this one instead of stacking on top of it.
	 */
	fun restartActivity() {
		decrementNotificationCount()
		val intent = intent
		finish()
		startActivity(intent)
	}

	/**
	 * Opens the escrow redirect link in WebViewActivity with request code 5. onActivityResult uses
	 * that same code to reload the order when the web view returns RESULT_OK. If escrowDetails or
	 * its link is null, the bundle carries a null url.
	 */
	fun openEscrowWebView() {
		val bundle = Bundle()

		bundle.putString("url_webview", orderSummaryModel?.escrowDetails?.escrow_redirect_link)
		bundle.putString("header_webview", "Escrow")

		Transition.transitionForResult(this@OrderSummary, WebViewActivity::class.java, 5, bundle)
	}

	/**
	 * Clears the status rows in buttonLL, puts the numbers 1 to 4 back in the four step circles
	 * and turns the circles and all six connector lines grey. addStatusButtons calls it first so
	 * that the stage it paints leaves nothing behind from an earlier load.
	 */
	fun resetProgressSteps() {
		val buttonll: LinearLayout = findViewById(R.id.buttonLL)
		buttonll.removeAllViews()

		val agreementImage: TextView = findViewById(R.id.agreementImage)
		agreementImage.text = "1"

		val buyerImage: TextView = findViewById(R.id.buyerImage)
		buyerImage.text = "2"

		val transferImage: TextView = findViewById(R.id.transferImage)
		transferImage.text = "3"

		val recPaymentImage: TextView = findViewById(R.id.recPaymentImage)
		recPaymentImage.text = "4"

		val agreementImage1: TextView = findViewById(R.id.agreementImage)
		agreementImage1.background = ContextCompat.getDrawable(this@OrderSummary, com.product.raseel.R.drawable.circal_payment_gray)

		val buyerImage1: TextView = findViewById(R.id.buyerImage)
		buyerImage1.background = ContextCompat.getDrawable(this@OrderSummary, com.product.raseel.R.drawable.circal_payment_gray)

		val transferImage1: TextView = findViewById(R.id.transferImage)
		transferImage1.background = ContextCompat.getDrawable(this@OrderSummary, com.product.raseel.R.drawable.circal_payment_gray)

		val recPaymentImage1: TextView = findViewById(R.id.recPaymentImage)
		recPaymentImage1.background = ContextCompat.getDrawable(this@OrderSummary, com.product.raseel.R.drawable.circal_payment_gray)

		val agreementLine: ImageView = findViewById(R.id.agreementLine)
		agreementLine.setBackgroundColor(ContextCompat.getColor(this, com.product.raseel.R.color.grey_light_shade))

		val buyerLeftLine: ImageView = findViewById(R.id.buyerLeftLine)
		buyerLeftLine.setBackgroundColor(ContextCompat.getColor(this, com.product.raseel.R.color.grey_light_shade))

		val buyerRightLine: ImageView = findViewById(R.id.buyerRightLine)
		buyerRightLine.setBackgroundColor(ContextCompat.getColor(this, com.product.raseel.R.color.grey_light_shade))

		val transferLeftLine: ImageView = findViewById(R.id.transferLeftLine)
		transferLeftLine.setBackgroundColor(ContextCompat.getColor(this, com.product.raseel.R.color.grey_light_shade))

		val transferRightLine: ImageView = findViewById(R.id.transferRightLine)
		transferRightLine.setBackgroundColor(ContextCompat.getColor(this, com.product.raseel.R.color.grey_light_shade))

		val recieveLeftLine: ImageView = findViewById(R.id.recieveLeftLine)
		recieveLeftLine.setBackgroundColor(ContextCompat.getColor(this, com.product.raseel.R.color.grey_light_shade))
	}




	/**
	 * Renders the order's checkout fields into llCustomFieldContent. Events return before anything
	 * is shown. For other orders the container becomes visible as soon as the list has one entry,
	 * even if no entry has a type that is rendered. The !! unwraps throw if isAnEvent or the field
	 * list is null.
	 */
	fun addCustomFields() {
		val transactionCheckoutFields: ArrayList<TransactionCheckoutField>? = orderSummaryModel?.transactionCheckoutFields
		val isAnEvent = orderSummaryModel?.isAnEvent

		if (isAnEvent!!) {
			return
		}

		// The text and dropdown renderers receive the index i together with the field; the file
		// upload renderer receives only the field.
		for (i in transactionCheckoutFields!!.indices) {
			val llCustomField: LinearLayout = findViewById(R.id.llCustomField)
			llCustomField.visibility = View.VISIBLE
			val type = transactionCheckoutFields[i].fieldType

			// Fields with a null type, or with a type that matches no branch, are skipped and add
			// no view.
			if (type != null) {
				// Checkbox, date and numeric fields are not shown here
				when (type) {
					"TextField" -> {
						val llCustomFieldContent: LinearLayout = findViewById(R.id.llCustomFieldContent)

						val cutsomFieldTextView = CheckoutCutsomFieldTextView(this)
						llCustomFieldContent.addView(
								cutsomFieldTextView.renderTransactionField(i, transactionCheckoutFields[i])
									)
					}
					"DropdownField" -> {
						val llCustomFieldContent1: LinearLayout = findViewById(R.id.llCustomFieldContent)
						val customFieldDropDownView = CheckoutCustomFieldDropDownView(this)
						llCustomFieldContent1.addView(
								customFieldDropDownView.renderTransactionField(i, transactionCheckoutFields[i])
									)
					}
					"FileUpload" -> {
						val llCustomFieldContent4: LinearLayout = findViewById(R.id.llCustomFieldContent)
						val customFieldFileUploadView = CheckoutCustomFieldFileUploadView(this)
						llCustomFieldContent4.addView(
								customFieldFileUploadView.renderOrderSummary(transactionCheckoutFields[i])
									)
					}
				}
			}
		}

	}

	/**
	 * Shows or hides the cancel button and the policy text based on showCancellationBtn, and
	 * throws if that value is null. One CancellationPolicyDialog instance serves both the link and
	 * the button. Each click replaces the dialog's arguments before showing it; the two bundles
	 * differ only in the category string.
	 */
	fun setupCancellation() {
		if (orderSummaryModel!!.showCancellationBtn!!) {
			val cancelBT: Button = findViewById(R.id.cancelBT)
			cancelBT.visibility = View.VISIBLE

			val cancelPolicyLayout: RelativeLayout = findViewById(R.id.cancelPolicyLayout)
			cancelPolicyLayout.visibility = View.VISIBLE

			val fragmentManager = supportFragmentManager

			val cancellationPolicyDialog = CancellationPolicyDialog()
			val strCancellation: String = (getString(com.product.raseel.R.string.to_see_cancellation_policy) + " " +
					getString(com.product.raseel.R.string.click_here))
			val spannable: Spannable = SpannableString(strCancellation)

			// The clickable range starts one character past the first string, which skips the
			// joining space, and ends at the full length, so only the second string reacts to
			// taps. Example: texts of 25 and 10 characters give a span from 26 to 36.
			spannable.setSpan(object : ClickableSpan() {
				override fun onClick(widget: View) {
					val bundle = Bundle()
					bundle.putSerializable("product_detail", orderSummaryModel!!)
					bundle.putSerializable("category", getString(com.product.raseel.R.string.cancellation_policy_title))
					cancellationPolicyDialog.arguments = bundle
					cancellationPolicyDialog.show(fragmentManager, "")
				}

				override fun updateDrawState(ds: TextPaint) {
					super.updateDrawState(ds)
					ds.color = ContextCompat.getColor(this@OrderSummary, com.product.raseel.R.color.colorAccent)
					ds.isUnderlineText = false
				}
			}, getString(com.product.raseel.R.string.to_see_cancellation_policy).length + 1, (getString(com.product.raseel.R.string.to_see_cancellation_policy) + " " +
					getString(com.product.raseel.R.string.click_here)).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

			val clickHearTV: TextView = findViewById(R.id.clickHearTV)
			// ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without
			// this line the coloured text would show but onClick would never run.
			clickHearTV.movementMethod = LinkMovementMethod.getInstance()
			clickHearTV.setText(spannable, TextView.BufferType.SPANNABLE)

			val cancelBT1: Button = findViewById(R.id.cancelBT)
			cancelBT1.setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View) {
					val bundle = Bundle()
					bundle.putSerializable("product_detail", orderSummaryModel!!)
					bundle.putSerializable("category", getString(com.product.raseel.R.string.select_reason_title))
					cancellationPolicyDialog.arguments = bundle
					cancellationPolicyDialog.show(fragmentManager, "")
				}
			})
		} else {
			val cancelBT: Button = findViewById(R.id.cancelBT)
			cancelBT.visibility = View.GONE

			val cancelPolicyLayout: RelativeLayout = findViewById(R.id.cancelPolicyLayout)
			cancelPolicyLayout.visibility = View.GONE
		}
	}

	/**
	 * Adds a red row with the commission as a negative amount, but only when the commission is
	 * above zero. Example: a commission of 2.5 shows "-" followed by formatCurrency of "2.50". The
	 * label joins the community's localized name and the fee string; when the customization is
	 * null, Kotlin's nullable string concatenation makes the name part read "null".
	 */
	fun showCommissionFee() {
		val communityCustomizationsByLocale: CommunityCustomization? = Dependencies.getAppConfig(this).communityCustomizationsByLocale
		var strFees = communityCustomizationsByLocale?.name + " " + getString(com.product.raseel.R.string.fee)

		val commissionFees: Double? = orderSummaryModel?.getcommissionFees()
		if (commissionFees != null) {
			if (commissionFees > 0.0) {
				var llBillBreakDownDescription: LinearLayout = findViewById(R.id.llBillBreakDownDescription)
				val customOrderSummaryView = CustomOrderSummaryView(this)
				llBillBreakDownDescription.addView(customOrderSummaryView.bindRedRow(strFees, "-" + Utils.formatCurrency(this, formatPrice(commissionFees))!!))
			}
		}
	}

    // Adds the payment total row to the bill breakdown. Pre-authorized payments on the listed
    // gateways and cash on delivery take the first branch; escrow payments of the order's own
    // buyer take the second one.
    fun addPaymentTotalRow() {
        if ((orderSummaryModel!!.paymentProcess == "preauthorize"
                    && (orderSummaryModel!!.paymentGateway == "stripe"
                    || orderSummaryModel!!.paymentGateway.equals("razorpay")
                    || orderSummaryModel!!.paymentGateway.equals("peach")
                    || orderSummaryModel!!.paymentGateway.equals("kanoo")
                    || orderSummaryModel!!.paymentGateway.equals("fac")))
            || orderSummaryModel!!.paymentGateway.equals("cashon")) {

            val paymentTotalLabel = getString(com.product.raseel.R.string.payment_total)
            // Total = base + security deposit + tax sum. dateTime orders use subTotalDateTime as
            // the base and other orders use paymentTotal(). calculateTaxes(false) only sums the
            // taxes and adds no rows. Example: 100.0 + deposit 20 + tax 5.5 gives 125.5, which
            // formatPrice turns into "125.50".
            val total = if (orderSummaryModel!!.unitType == "dateTime") {
                orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            } else {
                orderSummaryModel?.paymentTotal()!! + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            }

            // Of the gateways that reach this branch, only stripe is outside this list. So only
            // stripe orders get a visible payment total row; the others compute the total but add
            // no row.
            if (!(orderSummaryModel!!.paymentGateway.equals("razorpay")
                        || orderSummaryModel!!.paymentGateway.equals("peach")
                        || orderSummaryModel!!.paymentGateway.equals("cashon")
                        || orderSummaryModel!!.paymentGateway.equals("kanoo")
                        || orderSummaryModel!!.paymentGateway.equals("fac"))) {
                val llBillBreakDownDescription = findViewById<LinearLayout>(R.id.llBillBreakDownDescription)
                llBillBreakDownDescription.addView(CustomOrderSummaryView(this)
                    .bindRow(paymentTotalLabel, Utils.formatCurrency(this, formatPrice(total))!!))
            }

            // The commission row is shown to the order's own person, or to anyone when
            // isBuyerAdmin is true. Other viewers get no commission row.
            if (orderSummaryModel!!.person!!.id.equals(Dependencies.getPersonId(this))) {
                showCommissionFee()
            } else if (orderSummaryModel!!.isBuyerAdmin == true) {
                showCommissionFee()
            }
        } else if (orderSummaryModel!!.paymentGateway.equals("escrow")
            && !orderSummaryModel!!.isBuyerAdmin!!
            && orderSummaryModel!!.person?.id == Dependencies.getPersonId(this)) {

            // Escrow totals are shown only to the order's own person who is not a buyer admin.
            // isBuyerAdmin is unwrapped only after the gateway matches escrow, so a null value
            // throws only for escrow orders.
            val paymentTotalLabel = getString(com.product.raseel.R.string.payment_total)
            val total = if (orderSummaryModel!!.unitType == "dateTime") {
                orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            } else {
                orderSummaryModel?.paymentTotal()!! + orderSummaryModel!!.securityDeposit!!.toDouble() + calculateTaxes(false)
            }

            val llBillBreakDownDescription = findViewById<LinearLayout>(R.id.llBillBreakDownDescription)
            llBillBreakDownDescription.addView(CustomOrderSummaryView(this)
                .bindRow(paymentTotalLabel, Utils.formatCurrency(this, formatPrice(total))!!))

            // Both inner branches call showCommissionFee, so inside this check the row depends
            // only on the commission being above zero.
            if (orderSummaryModel!!.person!!.id.equals(Dependencies.getPersonId(this))) {
                if (orderSummaryModel!!.isBuyerAdmin == true) {
                    showCommissionFee()
                } else {
                    showCommissionFee()
                }
            }
        }
    }

    /**
     * Wires the back arrow to onBackPressed, shows the circular placeholder avatar until an order
     * has loaded, and makes the two status texts follow the text direction of the locale.
     */
    fun setupViews() {
        var ibBackWishList = findViewById<ImageView>(R.id.back_IV)
        ibBackWishList.setOnClickListener {
            onBackPressed()
        }

        Glide.with(this).load(com.product.raseel.R.drawable.ic_profile_placeholder).apply(RequestOptions.circleCropTransform())
            .into(findViewById<FloatingActionImageView>(R.id.ivHostedImage))

        var tvPaymentAuthorize = findViewById<TextView>(R.id.tvPaymentAuthrize)
        tvPaymentAuthorize.setTextDirection(View.TEXT_DIRECTION_LOCALE)

        var tvMessage = findViewById<TextView>(R.id.tvMessage)
        tvMessage.setTextDirection(View.TEXT_DIRECTION_LOCALE)

    }

    /**
     * Passes this activity and the three action buttons to Utils.setClickListeners. onClick
     * handles the btnAccept, btnReject and btnChatWith ids.
     */
    fun setupActionButtons() {
        Utils.setClickListeners(this, findViewById<Button>(R.id.btnAccept), findViewById<Button>(R.id.btnReject),
            findViewById<Button>(R.id.btnChatWith))
    }

    /**
     * With no promo code (null or empty), hides the discount layout. Otherwise adds a green row
     * that shows the code and discountApplied divided by 100 as a negative amount. Example:
     * discountApplied 1250 with the symbol $ gives "-$12.50". It throws if a code is present but
     * discountApplied is null.
     */
    fun addPromoDiscountRow() {
        if (orderSummaryModel?.promoCode.equals("")
            || orderSummaryModel?.promoCode == null) {

            Utils.setVisibilityAll(View.GONE, findViewById<RelativeLayout>(R.id.rlDiscountprice))
        } else {
            val percentage = (orderSummaryModel?.discountApplied!!
                .toDouble()) / 100.toDouble()
            val llbillBreakDownDescription = findViewById<LinearLayout>(R.id.llBillBreakDownDescription)
            llbillBreakDownDescription.addView(CustomOrderSummaryView(this)
                .bindGreenRow("${getString(com.product.raseel.R.string.promo_)} (${orderSummaryModel?.promoCode.toString()})",
                    "-" + currencySymbol + formatPrice(percentage)))
        }
    }

    /**
     * When showShippingAddress() is true, adds one light 16sp text view per address part, in this
     * order: the name always, then phone, country, city with street 1, street 2 with pin, and
     * postal code, each only if it has text according to Utils.isNullOrEmpty. The text appearance
     * is set only on API 23 and up, where the one-argument setTextAppearance exists.
     */
    fun addShippingAddress() {
        if (orderSummaryModel!!.showShippingAddress()!!) {
            var llShippingAddress = findViewById<LinearLayout>(R.id.llShippingAddress)
            llShippingAddress.setVisibility(View.VISIBLE)
            var textView=TextView(this)
            textView.text = orderSummaryModel?.shippingAddress?.name
            textView.textSize = 16f
            textView.textDirection=View.TEXT_DIRECTION_LOCALE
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

            if (!Utils.isNullOrEmpty(orderSummaryModel?.shippingAddress?.getCityAndStreet1())) {
                textView=TextView(this)
                textView.text = orderSummaryModel?.shippingAddress?.getCityAndStreet1()
                textView.textSize = 16f
                textView.textDirection=View.TEXT_DIRECTION_LOCALE
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    textView.setTextAppearance(com.product.raseel.R.style.CustomTextAppearance_Light)
                }
                var llShippingAddressContent = findViewById<LinearLayout>(R.id.llShippingAddressContent)
                llShippingAddressContent.addView(textView)
            }

            if (!Utils.isNullOrEmpty(orderSummaryModel?.shippingAddress?.getStreet2AndPin())) {
                textView=TextView(this)
                textView.text = orderSummaryModel?.shippingAddress?.getStreet2AndPin()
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

    /**
     * The breakdown for dateTime orders. It adds the subtotal, booking dates and subtotal formula
     * rows, then the shared promo, tax, dropdown, deposit and shipping rows, then the total text
     * and the payment total row. It throws if dateTimeDate or dateTimeSubtotalFormula is null.
     */
    fun addSubtotalDetails() {
        val hourText = getString(R.string.subtotal)
        val subTotal = Utils.formatCurrency(
            this, formatPrice(orderSummaryModel?.subTotalDateTime!!)
        )
        // The synthetic property points to the same llBillBreakDownDescription container that
        // other methods look up by id, so all rows end up in one list.
        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                hourText, subTotal!!
            )
        )

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                getString(R.string.booking_dates), orderSummaryModel?.dateTimeDate!!
            )
        )

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                getString(R.string.subtotal_breakdown), orderSummaryModel!!.dateTimeSubtotalFormula!!
            )
        )

        addPromoDiscountRow()
        // With true, calculateTaxes adds the tax rows here and its returned sum is ignored.
        // updateTotalPrice and addPaymentTotalRow compute the sum again with false, which adds no
        // rows.
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }

        // Unlike the other builders, the total is updated before addPaymentTotalRow runs.
        updateTotalPrice()
        addPaymentTotalRow()
    }

    /**
     * The breakdown for custom units. It adds the price per unitName and the quantity, then the
     * shared rows. It labels both rows with unitName, while the other quantity builders use
     * unitTypeText.
     */
    fun addUnitNameQuantityDetails() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitName
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        val numberOfItems =
            getString(R.string.number_of) + " " + orderSummaryModel?.unitName

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfItems, orderSummaryModel?.quantity.toString()
            )
        )

        // The subtotal row shows the model's subTotal value; this builder does not multiply price
        // by quantity.
        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }
        // This builder adds the payment total row first and sets the total text afterwards, while
        // the dateTime builder does the reverse. Neither order changes the list of rows, because
        // updateTotalPrice only calls calculateTaxes(false).
        addPaymentTotalRow()
        updateTotalPrice()
    }

    /**
     * The breakdown for day units. It adds the price per unit text, then a row whose label comes
     * from getNumberOfDaysOrNightBetween and whose value is the quantity followed by the days
     * string, then the shared rows.
     */
    fun addPriceAndDaysDetails() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitTypeText
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        // The flag is unitType == "night", which is always false here because bindOrderSummary
        // picks this builder only for "day".
        val numberOfDays =
            orderSummaryModel?.getNumberOfDaysOrNightBetween(orderSummaryModel?.unitType == "night")

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfDays!!, "${orderSummaryModel?.quantity} " + getString(R.string.days)
            )
        )

        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }

        addPaymentTotalRow()
        updateTotalPrice()
    }

    /**
     * The breakdown for week units. It adds the price per unitTypeText, the count of unitTypeText
     * from quantity, then the shared rows. The month, unit and non-slot hour builders have the
     * same body.
     */
    fun addUnitTypeQuantityDetails() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitTypeText
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        val numberOfItems =
            getString(R.string.number_of) + " " + orderSummaryModel?.unitTypeText

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfItems, orderSummaryModel?.quantity.toString()
            )
        )

        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }
        addPaymentTotalRow()
        updateTotalPrice()
    }

    /**
     * Chosen for hour units when isSlotTimeInHour() is false. It adds the same rows as the week
     * builder.
     */
    fun addUnitTypeQuantityDetailsQuaternary() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitTypeText
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        val numberOfItems =
            getString(R.string.number_of) + " " + orderSummaryModel?.unitTypeText

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfItems, orderSummaryModel?.quantity.toString()
            )
        )

        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }
        addPaymentTotalRow()
        updateTotalPrice()
    }

    /**
     * The breakdown for night units. It matches the day builder, except that the quantity is
     * labelled with the night string.
     */
    fun addPriceAndNightsDetails() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitTypeText
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        // The flag here is always true, because this builder runs only when unitType is "night".
        val numberOfDays =
            orderSummaryModel?.getNumberOfDaysOrNightBetween(orderSummaryModel?.unitType == "night")

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfDays!!, "${orderSummaryModel?.quantity} " + getString(R.string.night)
            )
        )

        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }

        addPaymentTotalRow()
        updateTotalPrice()
    }

    /**
     * Chosen for hour units when isSlotTimeInHour() is true. Its second row is labelled with the
     * book string and shows getSlotText instead of a quantity.
     */
    fun addPriceAndBookingSlotDetails() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitTypeText
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        val numberOfItems =
            getString(R.string.book) + " " + orderSummaryModel?.unitTypeText

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfItems, orderSummaryModel?.getSlotText(this).toString()
            )
        )

        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }
        addPaymentTotalRow()
        updateTotalPrice()
    }

    /**
     * The breakdown for month units. It adds the same rows as the week builder.
     */
    fun addUnitTypeQuantityDetailsSecondary() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitTypeText
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        val numberOfItems =
            getString(R.string.number_of) + " " + orderSummaryModel?.unitTypeText

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfItems, orderSummaryModel?.quantity.toString()
            )
        )

        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }
        addPaymentTotalRow()
        updateTotalPrice()
    }

    /**
     * The breakdown for the "unit" unit type. It adds the same rows as the week builder.
     */
    fun addUnitTypeQuantityDetailsTertiary() {
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitTypeText
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        val numberOfItems =
            getString(R.string.number_of) + " " + orderSummaryModel?.unitTypeText

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                numberOfItems, orderSummaryModel?.quantity.toString()
            )
        )

        addSubTotalRow()
        addPromoDiscountRow()
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }
        addPaymentTotalRow()
        updateTotalPrice()
    }



    /**
     * Fills the screen from orderSummaryModel: the header, avatar and images, the status texts and
     * the button labels for the listed gateways, then the bill breakdown chosen by priceEnabled
     * and unitType, then the checkout fields and the shipping address. It is called again after
     * each order reload, so every step either clears or overwrites what the previous call set.
     */
    fun bindOrderSummary() {

        // Clears the breakdown first so that a reload, for example after an escrow request, does
        // not add a second set of rows. breakdownAdded is reset at the same time so the tax rows
        // can be added again.
        llBillBreakDownDescription.removeAllViews()
        breakdownAdded = false

        //set title
        tvOrderSummaryTitle.text = orderSummaryModel!!.title

        //set user name button
        btnChatWith.text = getString(R.string.chat_with) + " " + orderSummaryModel!!.otherParty!!.getName()

        // A profile image url that contains "missing" in any letter case counts as having no photo
        // and shows the placeholder. A null url throws.
        if (orderSummaryModel?.person?.imageUrl!!.contains("missing", true)) {
            Glide.with(this).load(R.drawable.ic_profile_placeholder).apply(RequestOptions.circleCropTransform()).into(ivHostedImage)
        } else {
            Glide.with(this).load(orderSummaryModel!!.person?.imageUrl).apply(RequestOptions.circleCropTransform()).into(ivHostedImage)
        }
        tvHostedBy.text =
                getString(R.string.listed_by) + " " + orderSummaryModel?.person?.displayedName


        val imageList = hashMapOf<String, String>()
        // Throws if listingImages is null. An empty list shows the default image instead of the
        // pager.
        makeImageSliderUI(orderSummaryModel!!.listingImages!!)

        //payment gateways for which the conversation status is shown:
        //stripe, razorpay, peach, kanoo, cashon, fac
        val paymentGateway = orderSummaryModel!!.paymentGateway
        // Prefix matching also lets gateway names that merely start with one of these match.
        // Statuses are shown for preauthorize payments on these gateways and for any cashon
        // gateway whatever its payment process.
        val list = listOf("stripe", "razorpay", "peach", "kanoo", "cashon", "fac")
        if (list.any { paymentGateway!!.startsWith(it) }
                && (orderSummaryModel!!.paymentProcess == "preauthorize" || paymentGateway!!.startsWith("cashon"))) {
            val statusList = orderSummaryModel!!.conversationStatuses

            // At most three statuses are used: the first goes to tvPaymentAuthrize, and the second
            // and third share tvMessage on two lines. Any entries after the third are not shown.
            if (statusList!!.size > 0) {
                //status text view
                if (statusList.size == 1) {
                    tvPaymentAuthrize.text = statusList[0]
                    tvPaymentAuthrize.visibility = View.VISIBLE
                } else if (statusList.size == 2) {
                    tvPaymentAuthrize.text = statusList[0]
                    tvPaymentAuthrize.visibility = View.VISIBLE
                    tvMessage.text = statusList[1]
                    tvMessage.visibility = View.VISIBLE
                } else {
                    tvPaymentAuthrize.text = statusList[0]
                    tvPaymentAuthrize.visibility = View.VISIBLE
                    tvMessage.text = statusList[1] + System.getProperty("line.separator") + statusList[2]
                    tvMessage.visibility = View.VISIBLE
                }

                //set buttons based on conversationBtns
                when (orderSummaryModel!!.conversationBtns) {

                    // conversationBtns sets what the two buttons mean, and
                    // handleConversationAction reads the same value on click: 1 is accept or
                    // decline, 2 is complete or dispute, and 3 is feedback or skip. Any other
                    // value leaves the button row as the layout set it.
                    0 -> {
                        llButtonOrderSummary.visibility = View.GONE
                    }

                    1 -> {
                        llButtonOrderSummary.visibility = View.VISIBLE

                        btnAccept.text = getString(R.string.accept_request)
                        btnReject.text = getString(R.string.not_this_time)
                    }

                    2 -> {
                        llButtonOrderSummary.visibility = View.VISIBLE

                        btnAccept.text = getString(R.string.mark_completed)
                        btnReject.text = getString(R.string.dispute)

                        //cash on dispute button must be hidden
                        if (orderSummaryModel!!.paymentGateway!!.startsWith("cashon")) {
                            btnReject.visibility = View.GONE
                        }
                    }

                    3 -> {
                        llButtonOrderSummary.visibility = View.VISIBLE
                        btnAccept.text = getString(R.string.give_feedback)

                        //with a security deposit and feedback not started, skip is shown only for canceled orders
                        btnReject.visibility = when {
                            // Example: a deposit of 50, state "completed" and first step not done
                            // gives GONE. The same deposit with state "canceled" gives VISIBLE,
                            // and a deposit of 0 always gives VISIBLE. A null
                            // isFeedbackFirstStepDone throws.
                            orderSummaryModel!!.isFeedbackFirstStepDone!! -> View.VISIBLE
                            orderSummaryModel!!.securityDeposit!!> 0 -> when (orderSummaryModel!!.currentState){
                                "canceled" -> View.VISIBLE
                                else -> View.GONE
                            }
                            else -> View.VISIBLE
                        }

                        btnReject.text = getString(R.string.skip_feedback)
                    }
                }
            }
        }

        when {
            // A null priceEnabled throws. A null or empty unitType uses the generic breakdown, and
            // an unknown unitType adds no rows while the section stays visible.
            orderSummaryModel!!.priceEnabled!! -> when (orderSummaryModel!!.unitType) {
                null -> addBillBreakDownRows()
                "" -> addBillBreakDownRows()
                //unit type
                "day" -> addPriceAndDaysDetails()

                "night" -> addPriceAndNightsDetails()

                "week" -> addUnitTypeQuantityDetails()

                "month" -> addUnitTypeQuantityDetailsSecondary()

                "unit" -> addUnitTypeQuantityDetailsTertiary()

                "custom" -> addUnitNameQuantityDetails()

                "hour" -> when (orderSummaryModel?.isSlotTimeInHour()!!) {
                    true -> addPriceAndBookingSlotDetails()
                    else -> addUnitTypeQuantityDetailsQuaternary()
                }

                "dateTime" -> addSubtotalDetails()

            }
            else -> hideBillBreakDown()
        }
        // Checkout fields and the shipping address are added for every order, priced or not, after
        // the breakdown branch has run.
        addCustomFields()
        addShippingAddress()
    }

    /**
     * This method is used to hide the bill breakdown view
     */
    fun hideBillBreakDown() {
        llBillBreakDown.visibility = View.GONE
    }

    /**
     * Method to show the bill breakdown views
     */
    fun addBillBreakDownRows() {

        //sub total
        if (orderSummaryModel?.priceEnabled!!) {

            // Called only from bindOrderSummary when priceEnabled is true and unitType is null or
            // empty, so from there the branch that hides llCustomField is not taken. Unlike the
            // unit builders it adds no price or quantity row, and it sets the total text before
            // any row is added.
            updateTotalPrice()
            //add breakdown rows
            addSubTotalRow()

        } else {
            llCustomField.visibility = View.GONE
        }

        addPromoDiscountRow()

        calculateTaxes(true)
        addDropdownBreakdownViews()

        //Security_deposit
        showSecurityDeposit()
        //shipping fee
        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(CustomOrderSummaryView(this@OrderSummary).bindRow(getString(R.string.shipping_fee), Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()))
        }
        addPaymentTotalRow()
    }

    /**
     * Adds the subtotal row from the model's subTotal, formatted by Utils.formatCurrency.
     * toString() makes a null result read "null".
     */
    fun addSubTotalRow() {
        llBillBreakDownDescription.addView(CustomOrderSummaryView(this@OrderSummary).bindRow(getString(R.string.sub_total), Utils.formatCurrency(this, orderSummaryModel?.subTotal).toString()))
    }





    /**
     * Sets tvTotalPriceValue. For dateTime orders the total is subTotalDateTime + deposit −
     * discount ± commission, plus shipping when showShippingFeeUI() is true, plus taxes, plus
     * every dropdown selection value. Other unit types use totalPrice(this) + deposit − discount +
     * taxes. The discount is subtracted only when there is a promo code.
     */
    fun updateTotalPrice() {
        if (!orderSummaryModel?.promoCode.equals("") && orderSummaryModel?.promoCode != null) {
            val promoDiscount = orderSummaryModel!!.discountApplied!!
            // Example: discountApplied 500 gives a discount of 5.0, the same amount the promo row
            // shows.
            val discount = promoDiscount.toDouble() / 100

            (findViewById<View>(R.id.tvTotalPrice) as TextView).text = getString(R.string.total_price)

            // Commission is subtracted when the order's person is the current user, added otherwise
            var isOtherParty = true
            // Commission term: the order's own person subtracts it, a buyer admin who is not that
            // person adds it, and anyone else adds 0.0. Example for dateTime with subtotal 200,
            // deposit 0, no discount and commission 10: the person sees 190, a buyer admin sees
            // 210 and others see 200, before shipping, tax and dropdown values.
            val totalPrice = if (orderSummaryModel!!.person!!.id.equals(Dependencies.getPersonId(this))) {
                isOtherParty = false
                orderSummaryModel!!.getcommissionFees()
            } else {
                if (orderSummaryModel!!.isBuyerAdmin!!) {
                    orderSummaryModel!!.getcommissionFees()
                } else {
                    0.0
                }
            }

            var finalPriceCents: Double

            if (orderSummaryModel!!.unitType == "dateTime") {
                val isShowingShippingLabel = orderSummaryModel!!.showShippingFeeUI()

                finalPriceCents = if (isOtherParty) {
                    orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!! - discount + totalPrice
                } else {
                    orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!! - discount - totalPrice
                }

                // Shipping counts only when the model says the shipping row is shown, so the total
                // matches the rows the builders added.
                if (isShowingShippingLabel) {
                    finalPriceCents += orderSummaryModel!!.shippingCents
                }
                // calculateTaxes(false) returns the tax sum without adding rows; getTotalAmount
                // then adds the dropdown selections, and only on this dateTime path.
                finalPriceCents += calculateTaxes(false)
                (findViewById<View>(R.id.tvTotalPriceValue) as TextView).text =
                    Utils.formatCurrency(
                        this,
                        formatPrice(finalPriceCents + getTotalAmount())
                    )

            } else {

                // The commission computed above is not used on this path; the total comes from the
                // model's totalPrice(this).
                finalPriceCents = orderSummaryModel!!.totalPrice(this) + orderSummaryModel!!.securityDeposit!! - discount
                finalPriceCents += calculateTaxes(false)

                (findViewById<View>(R.id.tvTotalPriceValue) as TextView).text =
                    Utils.formatCurrency(
                        this,
                        formatPrice(finalPriceCents)
                    )
            }

        } else {
            // Without a promo code the formulas are the same minus the discount term, and the
            // discount layout is hidden here as well as in addPromoDiscountRow.
            Utils.setVisibilityAll(View.GONE, findViewById<RelativeLayout>(R.id.rlDiscountprice))
            (findViewById<View>(R.id.tvTotalPrice) as TextView).text = getString(R.string.total_price)

            // Commission is subtracted when the order's person is the current user, added otherwise
            var isOtherParty = true
            val totalPrice = if (orderSummaryModel!!.person!!.id.equals(Dependencies.getPersonId(this))) {
                isOtherParty = false
                orderSummaryModel!!.getcommissionFees()
            } else {
                if (orderSummaryModel!!.isBuyerAdmin!!) {
                    orderSummaryModel!!.getcommissionFees()
                } else {
                    0.0
                }
            }

            var finalPriceCents: Double

            if (orderSummaryModel!!.unitType == "dateTime") {
                val isShowingShippingLabel = orderSummaryModel!!.showShippingFeeUI()

                finalPriceCents = if (isOtherParty) {
                    orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!! + totalPrice
                } else {
                    orderSummaryModel!!.subTotalDateTime + orderSummaryModel!!.securityDeposit!! - totalPrice
                }

                if (isShowingShippingLabel) {
                    finalPriceCents += orderSummaryModel!!.shippingCents
                }
                finalPriceCents += calculateTaxes(false)
                (findViewById<View>(R.id.tvTotalPriceValue) as TextView).text =
                    Utils.formatCurrency(
                        this,
                        formatPrice(finalPriceCents + getTotalAmount())
                    )

            } else {

                finalPriceCents = orderSummaryModel!!.totalPrice(this) + orderSummaryModel!!.securityDeposit!!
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
     * With a deposit above zero, adds a deposit row formatted to two decimals, so 20 shows as
     * "20.00". The separate securityDepositRLO layout is hidden in both cases, so the deposit
     * appears only as a breakdown row. It throws if securityDeposit is null.
     */
    fun showSecurityDeposit() {
        var securityDeposit = orderSummaryModel!!.securityDeposit!!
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

    /**
     * Does nothing until an order is loaded, and rotates only when there are two or more images.
     * Any earlier timer is cancelled first so that two timers do not both advance the pager. The
     * task runs at once and then every 4000 ms.
     */
    fun startImageSlideshow() {
        if (orderSummaryModel != null) {
            val listingImages: List<ListingImage> =
                orderSummaryModel!!.listingImages!!

            if (listingImages.size > 1) {
                stopImageSlideshow()
                slideshowTimer = Timer()
                slideshowTimer!!.schedule(getTimer(), 0, 4000)
            }
        }
    }

    /**
     * Cancels the timer and purges its cancelled tasks. The reference is kept, and onResume uses
     * it to tell that a slideshow was running before the pause.
     */
    fun stopImageSlideshow() {
        if (slideshowTimer != null) {
            slideshowTimer!!.cancel()
            slideshowTimer!!.purge()
        }
    }


    /**
     * Request code 5 matches openEscrowWebView. A RESULT_OK return reloads the order so the escrow
     * steps show what happened in the web view; any other result leaves the screen as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (5 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                loadOrderDetails(conversationId)
            }
        }
    }

    /**
     * From the inbox, back pops this screen normally. Otherwise HomePageActivity is launched
     * through Transition.launch with true, and both landingPageEnabled branches make the same
     * call. A null landingPageEnabled throws.
     */
    override fun onBackPressed() {

        if (isFromInbox){
            super.onBackPressed()
        } else {
            val isLandingPage: Boolean? = Dependencies.getAppConfig(this).landingPageEnabled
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
     * Accept and reject only set accepted and then defer to handleConversationAction, which uses
     * conversationBtns to decide what the click means. Chat opens ChatActivity with the current
     * conversation id and name and is_from_inbox set to true.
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

    /**
     * The currency symbol and click listeners are set up before any network load, because the
     * breakdown rows read currencySymbol. A payment-done launch first resolves the conversation
     * from transaction_id. Otherwise the conversation_id extra must be present, or the !! throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)

        currencySymbol = Dependencies.getAppConfig(this).currencySymbol

        setupViews()

        setupActionButtons()

        val isFromInboxT = intent.getBooleanExtra("is_from_inbox", false)
        if (isFromInboxT){
            this@OrderSummary.isFromInbox = true
        } else {
            this@OrderSummary.isFromInbox = false
        }

        val isPaymentDone: Boolean = getIntent().getBooleanExtra("is_payment_done", false)

        if (isPaymentDone) {
            loadConversation()
        } else {
            conversationId = intent.getStringExtra("conversation_id")!!
            loadOrderDetails(conversationId)
        }


    }

    /**
     * The slideshow stops while the screen is paused, and onResume starts it again only if a timer
     * was created before.
     */
    override fun onPause() {
        stopImageSlideshow()
        super.onPause()
    }

    override fun onResume() {
        Utils.hideKeyboard(this)
        super.onResume()
        if (slideshowTimer != null) {
            startImageSlideshow()
        }

    }

    /**
     * Posts status "paid" when accepted is true and "rejected" otherwise, with an empty message.
     * On success the activity restarts with its own intent, which reloads the order. The failure
     * callback here does nothing.
     */
    fun acceptOrRejectPayment() {
        val builder = CommonParams.Builder().add("session_token", Dependencies.getSessionToken(this))
            .add("id", conversationId).add("message", "").add("community_id", Keys.DeviceConst.deviceCode)
        if (accepted) {
            builder.add("status", "paid")
        } else {
            builder.add("status", "rejected")
        }
        RestClient.getApiInterface(this).acceptAndRejectPayment(builder.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val thisIntent = this@OrderSummary.intent
                    this@OrderSummary.finish()
                    this@OrderSummary.startActivity(thisIntent)
                }

                override fun failure(error: APIError) {

                }
            })
    }

    /**
     * Runs the action that matches conversationBtns and the labels bindOrderSummary gave the
     * buttons. In state 2, both dialog callbacks call submitFeedback2, which turns accepted into a
     * status: accept (mark completed) sends "confirmed" and reject (dispute) sends "canceled". In
     * state 3, accept opens feedback and reject sends a "feedback not given" request.
     */
    fun handleConversationAction() {
        when (orderSummaryModel!!.conversationBtns) {
            0 -> {
                // No action in this state
            }
            1 -> acceptOrRejectPayment()
            2 -> {
                val message = getString(R.string.the_feedback_you_give_will) + " " +
                        orderSummaryModel!!.otherParty!!.displayedName + " " +
                        getString(R.string.it_helps_them_to) + " "
                val title = getString(R.string.give_feed_back_to) + " " +
                        orderSummaryModel!!.otherParty!!.getName()
                DialogFeedBack.show(
                    this,
                    title,
                    message,
                    object : OnFeedBackGiven {
                        override fun onFeedbackEdited(feedbackModel: FeedbackModel) {
                            submitFeedback2(feedbackModel)
                        }

                        override fun onFeedbackSubmitted(feedbackModel: FeedbackModel) {
                            submitFeedback2(feedbackModel)
                        }
                    },
                    true,
                    getString(R.string.feedback_and_review)
                )
            }
            // With a deposit above zero and step one not done, the step one dialog opens. Editing
            // in it posts seller feedback, whose success opens the step two dialog; submitting in
            // it does nothing. In every other case the regular feedback dialog opens.
            3 -> {
                if (accepted) {
                    val title = getString(R.string.give_feed_back_to) + " " + orderSummaryModel!!.title
                    if (!orderSummaryModel!!.isFeedbackFirstStepDone!!) {
                        if (orderSummaryModel!!.securityDeposit!! > 0) {
                            val message = getString(R.string.the_feedback_you_give_will_not) + " " +
                                    orderSummaryModel!!.otherParty!!.displayedName + " " +
                                    getString(R.string.it_helps_admin_to_refund) + " " +
                                    orderSummaryModel!!.otherParty!!.displayedName
                            DialogFeedBack.show(
                                this,
                                title,
                                message,
                                object : OnFeedBackGiven {
                                    override fun onFeedbackEdited(feedbackModel: FeedbackModel) {
                                        sendSellerFeedback(feedbackModel)
                                    }

                                    override fun onFeedbackSubmitted(feedbackModel: FeedbackModel) {
                                    }
                                },
                                false,
                                getString(R.string.step_1)
                            )
                            // Returning here keeps the regular feedback dialog from opening on top
                            // of step one.
                            return
                        }
                    }
                    showFeedbackDialog(getString(R.string.feedback_and_view))
                } else {
                    // A new model with feedBackGiven false makes submitFeedback send feedback 0,
                    // grade 0 and empty text.
                    val model = FeedbackModel()
                    model.feedBackGiven = false
                    submitFeedback(model)
                }
            }
        }
    }

    /**
     * Looks up the conversation by the transaction_id extra, stores its id and the other party's
     * name, then loads the order for that id. It throws if the response has no id or no other
     * party name. The failure callback here does nothing.
     */
    fun loadConversation() {
        val commonParams: CommonParams = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("transaction_id", intent.getStringExtra("transaction_id"))
            .add("community_id", DeviceConst.deviceCode)
            .build()
        RestClient.getApiInterface(this).getMessageDetail(commonParams.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val conversation: Conversation =
                        baseModel.toResponseModel(Conversation::class.java)
                    conversationId = conversation.id!!.toString()
                    conversationName = conversation.otherParty?.getName()!!
                    loadOrderDetails(conversationId)
                }

                override fun failure(error: APIError) {}
            })
    }

    fun formatPrice(calculateservicetype2: Double): String {
        val formatter = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
        return formatter.format(calculateservicetype2)
    }

    /**
     * The colour used for completed connector lines in stages 3 and 4 of addStatusButtons.
     */
    fun getPaymentGreenColor(): Int {
        return ContextCompat.getColor(this, com.product.raseel.R.color.payment_green)
    }

    // Adds one breakdown row for every selection of each dropdown checkout field.
    fun addDropdownBreakdownViews() {
        val transactionCheckoutFields: ArrayList<TransactionCheckoutField>? =
            orderSummaryModel?.transactionCheckoutFields
        if (transactionCheckoutFields == null || transactionCheckoutFields.isEmpty()) {
            return
        }
        var i: Int = 0
        val n: Int = transactionCheckoutFields.size
        while (i < n) {
            when (transactionCheckoutFields[i].fieldType) {
                "DropdownField" -> {
                    var j: Int = 0
                    // Throws if a dropdown field has a null selection list, a null title, or a
                    // selection with a null value. Fields of other types add nothing. Each row
                    // pairs the field title with one selection value, so a field with two
                    // selections gives two rows with the same title.
                    val z: Int =
                        transactionCheckoutFields[i].transactionCheckoutFieldSelections?.size!!
                    while (j < z) {
                        val title = transactionCheckoutFields[i].title
                        val value = transactionCheckoutFields[i]
                            .transactionCheckoutFieldSelections?.get(j)?.value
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
                    // Example: selections of 5.0 and 2.5 on one dropdown and 1.0 on another give
                    // 8.5. updateTotalPrice adds this sum only for dateTime orders.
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

    /**
     * Lowers the stored notification count by one without going below zero, then saves the
     * customer back. Example: 3 becomes 2, and 0 stays 0. It throws when the customer, its data or
     * the count is null.
     */
    fun decrementNotificationCount() {
        val customer: CustomerModel? = Dependencies.getCustomer(this)
        val customerData: CustomerData? = customer?.data
        var i: Int? = customerData?.notificationCount
        if (i!! > 0) {
            i--
        }
        if (customerData != null) {
            customerData.notificationCount = i
            customer!!.data = customerData
            Dependencies.saveCustomer(this, customer)
        }
    }

    var transactionId: String? = ""

    /**
     * Fetches the order for a conversation using the session token, person id and community code,
     * stores it as orderSummaryModel and rebuilds the screen. It is called on first load, after
     * the escrow web view returns OK, and after a successful escrow request. On failure it shows
     * the error message and closes the screen.
     */
    private fun loadOrderDetails(conversationId: String) {
        val commonParams: CommonParams = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("conversation_id", conversationId)
            .add("community_id", DeviceConst.deviceCode)
            .build()
        RestClient.getApiInterface(this).getOrderDetails(commonParams.map)
            .enqueue(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {
                override fun success(baseModel: BaseModel) {
                    orderSummaryModel = baseModel.toResponseModel(
                        OrderSummaryModel::class.java
                    )
                    bindOrderSummary()
                    setupCancellation()
                    // bindOrderSummary and setupCancellation always run first. The branch on the
                    // gateway name's prefix then only adjusts the payment views.
                    if (orderSummaryModel!!.paymentGateway!!
                            .startsWith("escrow")
                    ) { //When escrow payment is called.
                        // For escrow, accept and the status text set by bindOrderSummary are
                        // hidden and the progress panel is shown, then filled from the escrow
                        // transaction step. It throws if escrowDetails is null.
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
                    } else if (orderSummaryModel!!.paymentGateway!!
                            .startsWith("stripe")
                    ) {
                        // when stripe is the payment gateway
                        if (orderSummaryModel!!.conversationStatuses != null &&
                            orderSummaryModel!!.conversationStatuses!!.size > 0
                        ) {
                            // Stripe with statuses shows only the first status and hides the
                            // escrow panel. The return ends this success callback early.
                            val payAto: TextView = findViewById(R.id.tvPaymentAuthrize)
                            payAto.setVisibility(View.VISIBLE)
                            val payStatus: TextView = findViewById(R.id.tvPaymentAuthrize)
                            payStatus.setText(orderSummaryModel!!.conversationStatuses!![0])
                            val payEscrow: View = findViewById(R.id.viewPaymentEscrow)
                            payEscrow.setVisibility(View.GONE)
                            return
                        }
                        // Stripe without statuses hides both the status text and the escrow panel.
                        val payAto: TextView = findViewById(R.id.tvPaymentAuthrize)
                        payAto.setVisibility(View.GONE)
                        val payEscrow: View = findViewById(R.id.viewPaymentEscrow)
                        payEscrow.setVisibility(View.GONE)
                    } else {
                        reloadSummary()
                    }
                }

                override fun failure(error: APIError) {
                    Utils.showToast(this@OrderSummary, error.message)
                    finish()
                }
            })
    }

    // Gateways other than escrow and stripe keep the statuses bindOrderSummary showed; only the
    // escrow progress panel is hidden.
    private fun reloadSummary() {
        val payEscrow: View = findViewById(R.id.viewPaymentEscrow)
        payEscrow.setVisibility(View.GONE)
    }

    /**
     * Opens the feedback dialog with a heading and a message that names the other party twice. The
     * current accepted value is passed as the dialog's flag before either callback changes it. The
     * string argument becomes the dialog's last argument; callers pass the feedback_and_view or
     * step_2 string.
     */
    private fun showFeedbackDialog(updateStatusUrl: String) {
        val headingText: String = getString(com.product.raseel.R.string.give_feed_back_to) + orderSummaryModel!!.otherParty!!
            .getName()
        val feedbackReceiver: String =
            (getString(com.product.raseel.R.string.the_feedback_you_give_will) + " " + orderSummaryModel!!.otherParty!!
                .displayedName + " " + getString(
                com.product.raseel.R.string.it_helps_them_to
            ) + " " +
                    orderSummaryModel!!.otherParty!!.displayedName) + getString(
                com.product.raseel.R.string.is_a_trust_worthy_person
            )
        DialogFeedBack.show(
            this,
            headingText,
            feedbackReceiver,
            object : OnFeedBackGiven {
                override fun onFeedbackSubmitted(feedbackModel: FeedbackModel) {
                    // The accepted flag must be set before submitFeedback2 runs. submitFeedback2
                    // reads it to pick the status: submitted sends "canceled" and edited sends
                    // "confirmed".
                    accepted = false
                    submitFeedback2(feedbackModel)
                }

                override fun onFeedbackEdited(feedbackModel: FeedbackModel) {
                    accepted = true
                    submitFeedback2(feedbackModel)
                }
            }, accepted, updateStatusUrl
        )
    }

    /**
     * The id sent here is the conversationId field, set from the launching intent or from the
     * loaded conversation.
     */
    private fun submitFeedback2(feedbackModel: FeedbackModel) {
        // Example: accepted true and feedBackGiven true send status "confirmed" with feedback 1,
        // plus the grade and text. On success the screen restarts with its own intent; the failure
        // callback here does nothing.
        val commonParams: CommonParams.Builder = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("id", conversationId)
            .add("grade", feedbackModel.grade)
            .add("text", feedbackModel.feedBackText)
            .add("community_id", DeviceConst.deviceCode)
        if (accepted) {
            commonParams.add("status", "confirmed")
        } else {
            commonParams.add("status", "canceled")
        }
        if (feedbackModel.feedBackGiven) {
            commonParams.add("feedback", 1)
        } else {
            commonParams.add("feedback", 0)
        }
        commonParams.build()
        RestClient.getApiInterface(this).markAsCompleteDispute(commonParams.map)
            .enqueue(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {
                override fun success(baseModel: BaseModel) {
                    // Restart the screen so it shows the updated order
                    val intent = this@OrderSummary.intent
                    finish()
                    startActivity(intent)
                }

                override fun failure(error: APIError) {}
            })
    }

    /**
     * With no images, hides the pager, shows ivNoImage and loads the default drawable into it as a
     * bitmap through Glide. With images, a new MyCustomPagerAdapter is set on the pager on every
     * call, and the slideshow starts when there are two or more images.
     */
    fun makeImageSliderUI(imageUrl: List<ListingImage>?) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            val viewPager: ViewPager = findViewById(R.id.viewpager)
            viewPager.setVisibility(View.GONE)
            val ivNoImage: ImageView = findViewById(R.id.ivNoImage)
            ivNoImage.setVisibility(View.VISIBLE)
            val requestOptions: RequestOptions =
                RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(com.product.raseel.R.drawable.default_image)
            Glide.with(this).asBitmap()
                .apply(requestOptions.dontAnimate())
                .load(ContextCompat.getDrawable(this, com.product.raseel.R.drawable.default_image))
                .into(object :
                    BitmapImageViewTarget(findViewById<View>(R.id.ivNoImage) as ImageView) {
                    override fun setResource(bitmap: Bitmap?) {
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
            mAdapter.setItemClickListener(OrderSummaryImageSliderListener())
            if (imageUrl.size > 1) {
                startImageSlideshow()
            }
        }
    }

    private var escrowEnabled: Boolean = false

    // Builds the status rows and action buttons for an order's payment and delivery steps.
    // stageValue selects the highlighted progress step; actionCode decides which actions
    // the last status row offers.
    @SuppressLint("InflateParams")
    fun addStatusButtons(
        actionCode: Int?,
        stageValue: Int?,
        escrowStatusArray: ArrayList<String>?
    ) {
        // Compares the order's person with the signed-in person. In stages 2 and 3 this decides
        // which side sees the action buttons and which icons each row gets.
        val isOwner =
            orderSummaryModel!!.person?.id == Dependencies.getPersonId(this@OrderSummary)
        // Called first so that after a reload only the current stage's colours and rows are left.
        resetProgressSteps()
        val inflater = LayoutInflater.from(this@OrderSummary)
        LayoutInflater.from(this@OrderSummary)
        when (stageValue) {
            // Stage 1: the agreement step is current. Every status becomes a row, and only the
            // last row keeps its buttons, and only when actionCode is 4; those buttons post the
            // seller reject or seller accept request type.
            1 -> {
                findViewById<TextView>(YeloR.id.agreementTV).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(YeloR.id.agreementImage).text = "1"

                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)

                for (i in escrowStatusArray!!.indices) {

                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    // Statuses are HTML and are rendered with Html.fromHtml, so any markup in them
                    // shows as styled text.
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    if (escrowStatusArray.size - 1 == i && actionCode == 4) {
                        val rejectBT = child.findViewById<Button>(YeloR.id.RejectBT)
                        rejectBT.text = getString(R.string.reject_offer)
                        val acceptBT = child.findViewById<Button>(YeloR.id.AcceptBT)
                        acceptBT.text = getString(R.string.accept_offer)
                        rejectBT.setOnClickListener {
                            requestEscrowPayment(getString(R.string.seller_reject), false)
                        }
                        acceptBT.setOnClickListener {
                            requestEscrowPayment(getString(R.string.seller_accept), false)
                        }
                    } else {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                    }

                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)
                }
            }

            // Stage 2: agreement is done and green, and the buyer step is current. Reject is
            // hidden on every row. A non-owner's last row offers the escrow web view for code 5 or
            // the wire transfer request for code 6, other non-owner rows get a green tick, and the
            // owner sees no buttons.
            2 -> {

                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.agreementImage).text = ""


                findViewById<ImageView>(YeloR.id.agreementLine).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.payment_green
                    )
                )
                findViewById<ImageView>(YeloR.id.buyerLeftLine).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.payment_green
                    )
                )
                findViewById<TextView>(YeloR.id.buyerImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)


                for (i in escrowStatusArray!!.indices) {

                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    val acceptBT = child.findViewById<Button>(YeloR.id.AcceptBT)
                    val rejectBT = child.findViewById<Button>(YeloR.id.RejectBT)
                    rejectBT.visibility = View.GONE

                    val isLast = escrowStatusArray.size - 1 == i
                    if (!isOwner) {
                        if (isLast && actionCode == 5) {
                            acceptBT.text = getString(R.string.redirect_to_escrow)
                            acceptBT.setOnClickListener {
                                openEscrowWebView()
                            }

                        } else if (isLast && actionCode == 6) {
                            acceptBT.text =
                                getString(R.string.approved_wire_transfer)
                            acceptBT.setOnClickListener {
                                requestEscrowPayment(
                                    getString(R.string.initiate_wire_transfer),
                                    false
                                )
                            }

                        } else {

                            val imageCheckBox = child.findViewById<ImageView>(YeloR.id.iconIV)
                            imageCheckBox.visibility = View.VISIBLE
                            imageCheckBox.background =
                                ContextCompat.getDrawable(
                                    this@OrderSummary,
                                    R.drawable.ic_green_tik
                                )
                            child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                        }
                    } else {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                    }

                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)
                }
            }

            // Stage 3: agreement and buyer are done, and transfer is current. Only the last row
            // can carry actions: code 7 lets a verified owner confirm shipping, code 8 lets any
            // viewer mark items received, and code 9 lets a non-owner accept or reject the items.
            // Other rows get an icon chosen by matching the rendered status text.
            3 -> {

                findViewById<TextView>(YeloR.id.transferTV).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.agreementImage).text = ""

                findViewById<TextView>(YeloR.id.buyerImage).background = ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.buyerImage).text = ""

                findViewById<TextView>(YeloR.id.transferImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)

                findViewById<ImageView>(YeloR.id.agreementLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerLeftLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerRightLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.transferLeftLine).setBackgroundColor(getPaymentGreenColor())

                for (i in escrowStatusArray!!.indices) {

                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    val acceptBT = child.findViewById<Button>(YeloR.id.AcceptBT)
                    val rejectBT = child.findViewById<Button>(YeloR.id.RejectBT)
                    val imageCheckBox = child.findViewById<ImageView>(YeloR.id.iconIV)

                    val isLast = escrowStatusArray.size - 1 == i
                    // sellerVerified is unwrapped only when the last row has code 7 and the viewer
                    // is the owner, so a null value throws only in that case.
                    if (isLast && actionCode == 7 && isOwner &&
                        orderSummaryModel!!.escrowDetails!!.sellerVerified!!
                    ) {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.VISIBLE
                        acceptBT.text = getString(R.string.confirm_item_as_shipped)
                        rejectBT.visibility = View.GONE
                        acceptBT.setOnClickListener {
                            requestEscrowPayment(
                                getString(R.string.seller_shipped),
                                false
                            )
                        }
                    } else if (isLast && actionCode == 8) {

                        imageCheckBox.visibility = View.VISIBLE
                        imageCheckBox.background =
                            ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)

                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.VISIBLE
                        acceptBT.text = getString(R.string.mark_item_as_received)
                        rejectBT.visibility = View.GONE

                        acceptBT.setOnClickListener {
                            requestEscrowPayment(
                                getString(R.string.buyer_items_received),
                                false
                            )
                        }
                    } else if (isLast && actionCode == 9 && !isOwner) {

                        imageCheckBox.visibility = View.VISIBLE
                        imageCheckBox.background =
                            ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)

                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.VISIBLE
                        acceptBT.text = getString(R.string.accept)
                        rejectBT.text = getString(R.string.reject)

                        acceptBT.setOnClickListener {
                            requestEscrowPayment(
                                getString(R.string.buyer_items_accepted),
                                false
                            )
                        }
                        rejectBT.setOnClickListener {
                            requestEscrowPayment(
                                getString(R.string.buyer_items_rejected),
                                false
                            )
                        }
                    } else {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                        imageCheckBox.visibility = View.VISIBLE
                        if (isOwner) {
                            // Owner rows: the waiting, inspection and buyer-rejection texts get a
                            // clock, the verify text gets no icon, the owner's own rejection gets
                            // an alert, and any other text gets a green tick. Matching is by
                            // substring on the rendered English text, so any other wording ends up
                            // in the last case.
                            if (Html.fromHtml(escrowStatusArray[i]).contains("We will notify you once buyer mark")) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("Kindly verify your ")
                            ) {
                                imageCheckBox.visibility = View.GONE
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("Buyer inspection period started")
                            ) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("Buyer rejectet the items. To settle dispute with buyer.")
                            ) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_clock)
                            } else if (Html.fromHtml(escrowStatusArray[i])
                                    .contains("You marked the items as rejected.")
                            ) {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_alert)
                            } else {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_green_tik)
                            }
                        } else {
                            // Buyer rows: texts that contain the shipped or the received phrase
                            // get a green tick, the rejection text gets an alert, and all other
                            // texts get no icon.
                            if (!Html.fromHtml(escrowStatusArray[i]).contains("Items Shipped") &&
                                !Html.fromHtml(escrowStatusArray[i])
                                    .contains("You marked the items as received.")
                            ) {
                                if (Html.fromHtml(escrowStatusArray[i])
                                        .contains("You marked the items as rejected.")
                                ) {
                                    imageCheckBox.background =
                                        ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_alert)
                                } else {
                                    imageCheckBox.visibility = View.GONE
                                }
                            } else {
                                imageCheckBox.background =
                                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.ic_green_tik)
                            }
                        }
                    }

                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)
                }
            }
            // Stage 4: the first three steps are done and payment receipt is current, so all six
            // lines turn green. For action codes 10 and 0 each status row's button area is hidden.
            4 -> {

                findViewById<TextView>(YeloR.id.recPaymentTV).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(YeloR.id.agreementImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.agreementImage).text = ""

                findViewById<TextView>(YeloR.id.buyerImage).background = ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.buyerImage).text = ""

                findViewById<TextView>(YeloR.id.transferImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_tik)
                findViewById<TextView>(YeloR.id.transferImage).text = ""

                findViewById<TextView>(YeloR.id.recPaymentImage).background =
                    ContextCompat.getDrawable(this@OrderSummary, R.drawable.circal_payment)

                findViewById<ImageView>(YeloR.id.agreementLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerLeftLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.buyerRightLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.transferLeftLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.transferRightLine).setBackgroundColor(getPaymentGreenColor())
                findViewById<ImageView>(YeloR.id.recieveLeftLine).setBackgroundColor(getPaymentGreenColor())

                for (i in escrowStatusArray!!.indices) {

                    val child = inflater.inflate(R.layout.payment_button_layout, null)
                    val titleTV = child.findViewById<TextView>(YeloR.id.titleTV)

                    titleTV.visibility = View.VISIBLE
                    titleTV.text = Html.fromHtml(escrowStatusArray[i])

                    escrowStatusArray.size
                    if (actionCode == 10 || actionCode == 0) {
                        child.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility = View.GONE
                    }

                    val leftLayout = findViewById<LinearLayout>(YeloR.id.buttonLL)
                    leftLayout.addView(child)

                    // After the first status row, one row per available disbursement shows its
                    // type, a hyphen and its formatted total. It throws if availableDisbursements
                    // is null.
                    if (i == 0) {
                        for (k in 0 until orderSummaryModel!!.escrowDetails!!.availableDisbursements!!.size) {

                            val child1 = inflater.inflate(
                                R.layout.payment_button_layout,
                                null
                            )
                            child1.findViewById<TextView>(YeloR.id.titleTV).visibility =
                                View.VISIBLE

                            child1.findViewById<LinearLayout>(YeloR.id.buttonLL).visibility =
                                View.GONE

                            child1.findViewById<TextView>(YeloR.id.titleTV).text =
                                (orderSummaryModel!!.escrowDetails!!.availableDisbursements?.get(
                                    k
                                )?.type.toString() + "-" +
                                        Utils.formatCurrency(
                                            this@OrderSummary,
                                            orderSummaryModel!!.escrowDetails!!.availableDisbursements?.get(
                                                k
                                            )?.total
                                        ))
                            leftLayout.addView(child1)
                        }
                    }

                    // After the second status row, if saved disbursements exist, a radio group
                    // lists them by type and a button submits the choice. cancelled and
                    // disbursementMethod are reset here, so a new choice is needed after every
                    // rebuild. It throws if savedDisbursements is null.
                    if (i == 1) {
                        cancelled = false
                        disbursementMethod = "null"
                        if (orderSummaryModel!!.escrowDetails!!.savedDisbursements!!.size > 0) {
                            val dipbursLayout: View =
                                inflater.inflate(R.layout.save_disburs_layout, null)
                            for (m in orderSummaryModel!!.escrowDetails!!.savedDisbursements!!.indices) {
                                val rdbtn = RadioButton(this)
                                rdbtn.text =
                                    orderSummaryModel!!.escrowDetails!!.savedDisbursements?.get(
                                        m
                                    )?.type
                                // Radio ids are the list indices 0, 1, 2 and so on, so the checked
                                // id can be used directly as an index into savedDisbursements in
                                // the listener.
                                rdbtn.id = m

                                dipbursLayout.findViewById<RadioGroup>(YeloR.id.radioGroup)
                                    .addView(rdbtn)
                            }
                            dipbursLayout.findViewById<RadioGroup>(YeloR.id.radioGroup)
                                .setOnCheckedChangeListener { group, _ ->
                                    val checkedRadioButtonId = group.checkedRadioButtonId
                                    cancelled = true
                                    // The saved disbursement's id is passed through toInt() before
                                    // becoming the disbursement method, so any fractional part is
                                    // dropped.
                                    disbursementMethod = (
                                        orderSummaryModel!!.escrowDetails!!.savedDisbursements!![checkedRadioButtonId].id.toInt()
                                            .toString()
                                    )
                                }
                            leftLayout.addView(dipbursLayout)

                            val btnDisburs = Button(this)
                            btnDisburs.text = getString(R.string.set_disbursement_method)
                            btnDisburs.setTextColor(ContextCompat.getColor(this, R.color.white))
                            btnDisburs.setBackgroundColor(ContextCompat.getColor(this, R.color.payment_green))
                            btnDisburs.setPadding(0, 5, 0, 0)
                            btnDisburs.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {

                                    // Sends the save-disbursement request only after a radio
                                    // button has been checked. Otherwise it shows the
                                    // select-disbursement message anchored to the host image.
                                    if (isCancelled()) {
                                        requestEscrowPayment(
                                            this@OrderSummary.getString(
                                                R.string.save_disbursement
                                            ), false
                                        )
                                    } else {
                                        Utils.showTypedToast(
                                            this@OrderSummary,
                                            this@OrderSummary.getString(R.string.select_disbursement),
                                            findViewById<FloatingActionImageView>(YeloR.id.ivHostedImage),
                                            0
                                        )
                                    }
                                }
                            })
                            leftLayout.addView(btnDisburs)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * Returns the sum of all transaction taxes when taxation is enabled in app config, and 0.0
     * otherwise. With sellerCall true it also adds the rows through addTaxRow, marking the last
     * index so breakdownAdded can stop a second pass. Example: taxes 1.234 and 2.5 round to 1.23
     * and 2.50 and sum to 3.73.
     */
    private fun calculateTaxes(sellerCall: Boolean): Double {
        var totalTax = 0.00
        if (Dependencies.getAppConfig(this).enableTaxation) {
            if (!orderSummaryModel?.transactionTaxes.isNullOrEmpty()) {
                for (i in 0 until orderSummaryModel?.transactionTaxes?.size!!) {
                    totalTax += addTaxRow(orderSummaryModel?.transactionTaxes!![i], i == orderSummaryModel?.transactionTaxes?.size!! - 1, sellerCall)
                }
            }
        }

        return totalTax
    }

    /**
     * Posts step one feedback with the transaction id and community id taken from the model, while
     * the other requests send the device code as community id. A 200 status opens the step two
     * dialog; any other status, or a failure, shows a long toast.
     */
    private fun sendSellerFeedback(model: FeedbackModel) {
        val restParams = CommonParams.Builder().add("session_token", Dependencies.getSessionToken(this@OrderSummary))
                .add("id", conversationId)
                .add("feedback", model.feedBackText)
                .add("grade", model.grade)
                .add("transaction_id", orderSummaryModel!!.transactionId!!)
                .add("community_id", orderSummaryModel!!.communityId!!)

        RestClient.getApiInterface(this).sellerFeedback(restParams.map).enqueue(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {

            override fun success(baseModel: BaseModel) {
                if (baseModel.status == 200)
                    showFeedbackDialog(getString(com.product.raseel.R.string.step_2))
                else
                    Toast.makeText(this@OrderSummary, "" + baseModel.message, Toast.LENGTH_LONG).show()
            }

            override fun failure(error: APIError) {
                Toast.makeText(this@OrderSummary, getString(com.product.raseel.R.string.error_colon) + error.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Posts an escrow request type for this transaction. The disbursement method is added only
     * while cancelled is true and the method text is not empty. A 200 status reloads the order,
     * which rebuilds the stage; any other status or a failure shows a typed toast anchored to a
     * cached view.
     */
    private fun requestEscrowPayment(requestType: String, isCancellingByBuyer: Boolean) {
        val restParams = CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(this))
                .add("community_id", DeviceConst.deviceCode)
                .add("transaction_id", orderSummaryModel?.transactionId!!)
                .add("request_type", requestType)

        if (cancelled) {
            if (!disbursementMethod.isNullOrEmpty())
                restParams.add("disbursement_method", disbursementMethod!!)
        }
        restParams.build()

        RestClient.getApiInterface(this@OrderSummary).escrowPayment(restParams.map)
                .enqueue(object : ResponseResolver<BaseModel>(this@OrderSummary, true, true) {
                    override fun success(baseModel: BaseModel) {

                        if (baseModel.status == 200) {
                            loadOrderDetails(conversationId)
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

    /**
     * Posts feedback for the conversation. A null model, or one with feedBackGiven false, sends
     * feedback 0, grade 0 and empty text; otherwise it sends feedback 1 with the model's grade and
     * text. Success restarts the screen, and the failure callback does nothing.
     */
    private fun submitFeedback(model: FeedbackModel?) {
        val restParams = CommonParams.Builder().add("session_token", Dependencies.getSessionToken(this@OrderSummary))
                .add("id", conversationId)
                .add("community_id", DeviceConst.deviceCode)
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
        // The amount is rounded to two decimals with formatPrice and parsed back, so the returned
        // sum and the row use the same rounded value. Example: 4.567 becomes 4.57.
        val amount = formatPrice(tax.amount!!).toDouble()
        // Rows are added only during a sellerCall pass and only until breakdownAdded becomes true.
        // With three taxes, the third call sets it, so a later pass adds no rows until
        // bindOrderSummary clears the flag.
        if (!breakdownAdded && sellerCall) {
            val viewBitCharges = CustomOrderSummaryView(this).bindRow(tax.name!!, currencySymbol + amount.toString())
            (findCachedViewById(R.id.llBillBreakDownDescription) as LinearLayout).addView(viewBitCharges)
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
        // Both a miss and an earlier null result lead to a new findViewById call, and the result
        // is stored even when it is null.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
