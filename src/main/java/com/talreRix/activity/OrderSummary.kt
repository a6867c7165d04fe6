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

class OrderSummary : BaseActivity(), View.OnClickListener {
	var orderSummaryModel: OrderSummaryModel? = null
	var accepted: Boolean = false
	var isFromInbox: Boolean = false
	var cancelled: Boolean = false
	var slideshowTimer: Timer? = null
	var breakdownAdded: Boolean = false

	var viewCache: HashMap<Int, View>? = null
	var conversationId: String = ""
	var conversationName: String = ""
	var disbursementMethod: String = ""
	var currencySymbol: String = ""

	fun getTimer(): TimerTask {
		return object : TimerTask() {
			override fun run() {
				// Inside the anonymous TimerTask, `this` is the task, not the activity, so the
				// runnable receives the TimerTask.
				val runnable = TimerTickRunnable(this)
				// run() executes on the Timer's background thread, so the work is posted to the
				// main thread, which is the only thread that may touch views.
				runOnUiThread(runnable)

			}
		}
	}

	fun isCancelled(): Boolean {
		return cancelled
	}

	fun restartActivity() {
		decrementNotificationCount()
		// The current intent is captured before finish(), so the relaunched screen receives the
		// same extras.
		val intent = intent
		finish()
		startActivity(intent)
	}

	fun openEscrowWebView() {
		val bundle = Bundle()

		bundle.putString("url_webview", orderSummaryModel?.escrowDetails?.getEscrow_redirect_link())
		bundle.putString("header_webview", "Escrow")

		// Request code 5 identifies this screen's result when WebViewActivity returns.
		Transition.transitionForResult(this@OrderSummary, WebViewActivity::class.java, 5, bundle)
	}

	/**
	 * Returns all four steps to their numbered, gray state and greys the connecting lines. It also
	 * drops any action buttons, so a later step can rebuild them from scratch.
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




	fun addCustomFields() {
		val transactionCheckoutFields: ArrayList<TransactionCheckoutField>? = orderSummaryModel?.transactionCheckoutFields
		val isAnEvent = orderSummaryModel?.isAnEvent

		// Throws if the model or its isAnEvent flag is null. Events return before any custom field
		// is shown.
		if (isAnEvent!!) {
			return
		}

		// The container becomes visible only when at least one field exists. An empty list leaves
		// it as it was.
		for (i in transactionCheckoutFields!!.indices) {
			val llCustomField: LinearLayout = findViewById(R.id.llCustomField)
			llCustomField.visibility = View.VISIBLE
			val type = transactionCheckoutFields[i].getFieldType()

			// Fields with a null type or an unlisted type add no view.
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
						// Unlike the other field types, file uploads are rendered without their
						// index.
						llCustomFieldContent4.addView(
								customFieldFileUploadView.renderOrderSummary(transactionCheckoutFields[i])
									)
					}
				}
			}
		}

	}

	fun setupCancellation() {
		// Throws if the model or its flag is null. False or true decides whether the cancel button
		// and the policy row are shown.
		if (orderSummaryModel!!.showCancellationBtn!!) {
			val cancelBT: Button = findViewById(R.id.cancelBT)
			cancelBT.visibility = View.VISIBLE

			val cancelPolicyLayout: RelativeLayout = findViewById(R.id.cancelPolicyLayout)
			cancelPolicyLayout.visibility = View.VISIBLE

			val fragmentManager = supportFragmentManager

			// One dialog instance is shared by the link and the button. Each click replaces its
			// arguments, and only "category" differs between them.
			val cancellationPolicyDialog = CancellationPolicyDialog()
			val strCancellation: String = (getString(com.product.raseel.R.string.to_see_cancellation_policy) + " " +
					getString(com.product.raseel.R.string.click_here))
			val spannable: Spannable = SpannableString(strCancellation)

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
			// Without LinkMovementMethod the TextView never routes taps to the ClickableSpan.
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

	fun showCommissionFee() {
		val communityCustomizationsByLocale: CommunityCustomization? = Dependencies.getAppConfig(this).getCommunityCustomizationsByLocale()
		var strFees = communityCustomizationsByLocale?.name + " " + getString(com.product.raseel.R.string.fee)

		val commissionFees: Double? = orderSummaryModel?.getcommissionFees()
		// A null or zero fee adds no row. Only a positive fee is listed.
		if (commissionFees != null) {
			if (commissionFees > 0.0) {
				var llBillBreakDownDescription: LinearLayout = findViewById(R.id.llBillBreakDownDescription)
				val customOrderSummaryView = CustomOrderSummaryView(this)
				// The fee is shown as a deduction, so 2.5 appears as "-" followed by the
				// currency-formatted 2.5.
				llBillBreakDownDescription.addView(customOrderSummaryView.bindRedRow(strFees, "-" + Utils.formatWithCurrency(this, formatPrice(commissionFees))!!))
			}
		}
	}

}
