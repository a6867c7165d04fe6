package com.talreRix.activity

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.CustomView.orderSummaryView.CustomOrderSummaryView
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_order_summary.*

class OrderSummary : BaseActivity(), View.OnClickListener {

    var orderSummaryModel: OrderSummaryModel? = null
    var currencySymbol = ""

    fun bindOrderSummary() {

        // Cleared first so that binding again replaces the breakdown rows instead of appending a
        // second set.
        llBillBreakDownDescription.removeAllViews()

        //set title
        tvOrderSummaryTitle.text = orderSummaryModel!!.title

        //set user name button
        btnChatWith.text = getString(R.string.chat_with) + " " + orderSummaryModel!!.otherParty!!.name

        // An image URL containing "missing", in any letter case, gets the placeholder. A null
        // person or imageUrl throws here.
        if (orderSummaryModel?.person?.imageUrl!!.contains("missing", true)) {
            Glide.with(this).load(R.drawable.ic_profile_placeholder).apply(RequestOptions.circleCropTransform()).into(ivHostedImage)
        } else {
            Glide.with(this).load(orderSummaryModel!!.person?.imageUrl).apply(RequestOptions.circleCropTransform()).into(ivHostedImage)
        }
        tvHostedBy.text =
                getString(R.string.listed_by) + " " + orderSummaryModel?.person?.displayedName


        val imageList = hashMapOf<String, String>()
        showListingImages(orderSummaryModel!!.listingImages!!)

        //payment gateways for which the conversation status is shown:
        //stripe, razorpay, peach, kanoo, cashon, fac
        val paymentGateway = orderSummaryModel!!.paymentGateway
        val list = listOf("stripe", "razorpay", "peach", "kanoo", "cashon", "fac")
        // The gateway is matched by prefix. Statuses and buttons appear only for pre-authorized
        // payments, except cash-on gateways, which qualify under any payment process.
        if (list.any { paymentGateway.startsWith(it) }
                && (orderSummaryModel!!.paymentProcess == "preauthorize" || paymentGateway.startsWith("cashon"))) {
            val statusList = orderSummaryModel!!.conversationStatuses

            // At most three statuses are shown. The first goes to tvPaymentAuthrize, the second
            // and third to tvMessage, joined by the platform line separator. Any further entries
            // are ignored.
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

                    // A conversationBtns value outside 0..3 leaves the button row unchanged.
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
                        if (orderSummaryModel!!.paymentGateway.startsWith("cashon")) {
                            btnReject.visibility = View.GONE
                        }
                    }

                    3 -> {
                        llButtonOrderSummary.visibility = View.VISIBLE
                        btnAccept.text = getString(R.string.give_feedback)

                        //with a security deposit and feedback not started, skip is shown only for canceled orders
                        btnReject.visibility = when {
                            // Branch order matters. Once the first feedback step is done, skip is
                            // shown even when a security deposit exists.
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
            // A null or empty unit type falls back to the generic rows. An unrecognised unit type
            // adds no breakdown rows, but the extra details and footer are still bound.
            orderSummaryModel!!.priceEnabled!! -> when (orderSummaryModel!!.unitType) {
                null -> addBillBreakDownRows()
                "" -> addBillBreakDownRows()
                //unit type
                "day" -> bindDayBreakDown()

                "night" -> bindNightBreakDown()

                "week" -> bindWeekBreakDown()

                "month" -> bindMonthBreakDown()

                "unit" -> bindUnitBreakDown()

                "custom" -> bindCustomBreakDown()

                "hour" -> when (orderSummaryModel?.isSlotTimeInHour!!) {
                    true -> bindHourSlotBreakDown()
                    else -> bindHourBreakDown()
                }

                "dateTime" -> bindDateTimeBreakDown()

            }
            else -> hideBillBreakDown()
        }
        bindExtraDetails()
        bindFooterViews()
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

            updateTotalPrice()
            //add breakdown rows
            addSubTotalRow()

        } else {
            llCustomField.visibility = View.GONE
        }

        // Call order fixes the row order: subtotal, charges, taxes, dropdown rows, deposit,
        // shipping, then totals.
        addChargeRows()

        calculateTaxes(true)
        addDropdownBreakdownViews()

        //Security_deposit
        showSecurityDeposit()
        //shipping fee
        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(CustomOrderSummaryView(this@OrderSummary).bindRow(getString(R.string.shipping_fee), Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()))
        }
        // The totals are added last so they sit below every other row.
        addTotalRows()
    }

    fun addSubTotalRow() {
        llBillBreakDownDescription.addView(CustomOrderSummaryView(this@OrderSummary).bindRow(getString(R.string.sub_total), Utils.formatCurrency(this, orderSummaryModel?.subTotal).toString()))
    }

}
