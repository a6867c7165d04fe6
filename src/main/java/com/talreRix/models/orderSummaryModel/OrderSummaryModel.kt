/*
 * Holds one order's booking, pricing, shipping and payment data as Gson fills it from snake_case
 * keys, and derives display text and amounts from those fields. Date text comes from passing
 * booking times to DateUtils with fixed input and output patterns. Amounts held in hundredths,
 * such as shipping cents, commission and the date-time subtotal, are divided by 100. subTotal,
 * shippingCents and customFiledCharge feed paymentTotal and totalPrice, while the show predicates
 * decide which rows a screen displays. The getters read only fields, so they can be called in any
 * order, but many use !! and throw when the data they need is null.
 */
package com.talreRix.models.orderSummaryModel

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.product.raseel.R
import com.talreRix.Utility.DateUtils
import com.talreRix.appdata.Dependencies
import com.talreRix.models.Booking
import com.talreRix.models.chatModles.OtherParty
import com.talreRix.models.product.EscrowDetails
import com.talreRix.models.product.ListingImage
import com.talreRix.models.product.Person
import com.talreRix.models.product.Taxation
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class OrderSummaryModel : Serializable {
    @SerializedName("booking")
    @Expose
    var booking: Booking? = null

    /**
     * Defaults to true, so an order whose JSON omits this key is not treated as an event by
     * isAnEvent.
     */
    @SerializedName("price_enabled")
    @Expose
    var priceEnabled: Boolean? = true

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("person")
    @Expose
    var person: Person? = null

    @SerializedName("activated_cancellation_policy")
    @Expose
    var cansellationPolicy: CansellationPolicy? = null

    @SerializedName("cancellation_reasons")
    @Expose
    var cancellationReasons: CansellationPolicy.cancellationReasons? = null

    @SerializedName("date_time_subtotal_formula")
    @Expose
    var dateTimeSubtotalFormula: String? = ""

    @SerializedName("conversation_statuses")
    @Expose
    var conversationStatuses: ArrayList<String>? = null

    @SerializedName("conversation_btns")
    @Expose
    var conversationBtns: Int? = null

    @SerializedName("show_cancellation_btn")
    @Expose
    var showCancellationBtn: Boolean? = false

    @SerializedName("payment_process")
    @Expose
    var paymentProcess: String? = null

    @SerializedName("payment_gateway")
    @Expose
    var paymentGateway: String? = null

    @SerializedName("transaction_id")
    @Expose
    var transactionId: Int? = null

    @SerializedName("commission_price")
    @Expose
    var commissionPrice: Int? = null

    @SerializedName("discount_applied")
    @Expose
    var discountApplied: Int? = null

    @SerializedName("other_party")
    @Expose
    var otherParty: OtherParty? = null

    @SerializedName("unit_name")
    @Expose
    var unitName: String? = null

    @SerializedName("unit_type")
    @Expose
    var unitType: String? = null

    @SerializedName("pickup_enabled")
    @Expose
    var pickupEnabled: Boolean? = false

    @SerializedName("shipping_enabled")
    @Expose
    var shippingEnabled: Boolean? = false

    @SerializedName("tookan_delivery_charge")
    @Expose
    var tookanDeliveryCharge: String? = null

    @SerializedName("is_buyer_admin")
    @Expose
    var isBuyerAdmin: Boolean? = false

    @SerializedName("listing_id")
    @Expose
    var listingId: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * Compared as text in shippingCents and showShippingFeeUI; a null id becomes "null" and so
     * never matches the listed ids.
     */
    @SerializedName("community_id")
    @Expose
    var communityId: Int? = null

    @SerializedName("price_float")
    @Expose
    var priceFloat: Double = 0.0

    @SerializedName("security_deposit")
    @Expose
    var securityDeposit: Int? = null

    @SerializedName("listing_images")
    @Expose
    var listingImages: ArrayList<ListingImage>? = null

    @SerializedName("transaction_taxes")
    @Expose
    var transactionTaxes: ArrayList<Taxation>? = null

    @SerializedName("promo_code")
    @Expose
    var promoCode: String? = null

    @SerializedName("promo_type")
    @Expose
    var promoType: Int? = 0

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("pre_subtotal")
    @Expose
    var pre_subtotal: String? = null

    @SerializedName("unit_type_text")
    @Expose
    var unitTypeText: String? = ""

    @SerializedName("shipping_address")
    @Expose
    var shippingAddress: ShippingAddress? = null

    @SerializedName("current_state")
    @Expose
    var currentState: String? = null

    /**
     * Divided by 100 before display, so 1250.0 here becomes a shipping charge of 12.5.
     */
    @SerializedName("shipping_price_cents")
    @Expose
    var shippingPriceCents: Double? = 0.0

    @SerializedName("price_cents")
    @Expose
    var priceCents: Int? = 0

    /**
     * Read by subTotalDateTime as hundredths: 4550 gives 45.5.
     */
    @SerializedName("date_time_subtotal")
    @Expose
    var dateTimeSubtotal: Int? = 0

    @SerializedName("quantity")
    @Expose
    var quantity: Int? = null

    @SerializedName("is_feedback_first_step_done")
    @Expose
    var isFeedbackFirstStepDone: Boolean? = false

    @SerializedName("transaction_checkout_fields")
    @Expose
    var transactionCheckoutFields: ArrayList<TransactionCheckoutField>? = null

    @SerializedName("escrow_details")
    @Expose
    var escrowDetails: EscrowDetails? = null

    /**
     * Needs a booking with both times set, or !! throws. The template adds a space after the
     * start, so the result reads "start  - end" with two spaces before the dash.
     */
    val dateTimeDate: String
        get() {
            val startDate = DateUtils.reformatDate(
                booking?.startTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "dd MMM yyyy, hh:mm aa"
            )
            val endDate = DateUtils.reformatDate(
                booking?.endTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "dd MMM yyyy, hh:mm aa"
            )
            return "$startDate " + " - " + endDate
        }

    /**
     * Returns "" unless both booking dates exist. With endOn true the end date is appended, which
     * guarantees at least one entry for listRange[0]. Only the first and last labels are kept, so
     * a range of Mon Jan 01 to Wed Jan 03 becomes "Mon,Jan 01-Wed,Jan 03", with the day name from
     * DateUtils.
     */
    fun getNumberOfDaysOrNightBetween(endOn: Boolean): String {
        return if (booking != null && booking?.startOn != null && booking?.endOn != null) {
            val dates = DateUtils.getDatesBetween(booking?.startOn!!, booking?.endOn!!)
            if (endOn) dates.add(booking?.endOn!!)
            val listRange = ArrayList<String>()
            for (i in dates.indices) listRange.add(
                "${DateUtils.getDayName(dates[i])}," + DateUtils.reformatDate(
                    dates[i],
                    "yyyy-MM-dd",
                    "MMM dd"
                )
            )
            val sb = StringBuffer()
                .append(listRange[0] + "-")
                .append(listRange[listRange.size - 1])
            "$sb"
        } else ""
    }

    fun getSlotText(context: Context): String {
        val slotTime = DateUtils.reformatDate(
            booking?.startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "hh:mm aa"
        )
        val slotStartDate = DateUtils.reformatDate(
            booking?.startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd MMM yyyy"
        )
        val slotTimeEnd = DateUtils.reformatDate(
            booking?.endTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "hh:mm aa"
        )
        // Builds "DayName,dd MMM yyyy-start to end(quantity unitType)", with "to" taken from
        // string resources. A null quantity or unitType is concatenated as the text "null".
        return DateUtils.getDayNameFromFormat(slotStartDate, "dd MMM yyyy", "MMM dd, yyyy") + "," + slotStartDate + "-" + slotTime + " " + context.getString(
            R.string.to
        ) + " " + slotTimeEnd + "(" + quantity + " " + unitType + ")"
    }

    val customFiledCharge: Double
        get() {
            var charge = 0.0
            // Adds the value of every selection in every checkout field. A null field list,
            // selection list or selection value throws through !!. For example, selections worth
            // 1.5 and 2.0 give a charge of 3.5.
            for (i in 0 until transactionCheckoutFields?.size!!) for (j in 0 until transactionCheckoutFields!![i].transactionCheckoutFieldSelections?.size!!) {
                val selection =
                    transactionCheckoutFields!![i].transactionCheckoutFieldSelections?.get(j)
                charge += selection?.value!!
            }
            return charge
        }

    // in price enble false it meanas it is event
    val isAnEvent: Boolean
        get() = priceEnabled == false

    /**
     * Without a unit type, the flat priceFloat is the subtotal. Otherwise it is quantity times
     * price, so 3 × 2.5 = 7.5, and a null quantity throws.
     */
    val subTotal: Double
        get() = if (unitType == null) {
            priceFloat
        } else {
            quantity?.let { (it.toDouble() * priceFloat) } ?: throw NullPointerException()
        }

    /**
     * Falls back to priceFloat when there is no date-time subtotal, otherwise converts hundredths
     * to a whole amount.
     */
    val subTotalDateTime: Double
        get() = if (dateTimeSubtotal == null) {
            priceFloat
        } else {
            dateTimeSubtotal!!.toDouble() / 100
        }

    val shippingCents: Double
        get() {
            val shippingCharge: Double = if (tookanDeliveryCharge == "N/A" || tookanDeliveryCharge.isNullOrEmpty()) {
                if (shippingPriceCents != null) {
                    DecimalFormat(
                        "0.000",
                        DecimalFormatSymbols.getInstance(Locale.ENGLISH)
                    ).format(shippingPriceCents?.div(100)).toDouble()
                } else
                    0.0
            } else {
                // communities 212 and 323 add the delivery charge to the shipping price
                if (tookanDeliveryCharge != null && (communityId.toString() == "212" || communityId.toString() == "323") && unitType == "unit") {
                    // For the listed communities with unit pricing, the delivery charge string is
                    // parsed and added to the shipping amount: "3.5" plus 1250 cents gives 16.0.
                    DecimalFormat(
                        "0.000",
                        DecimalFormatSymbols.getInstance(Locale.ENGLISH)
                    ).format(tookanDeliveryCharge!!.toDouble() + (shippingPriceCents?.div(100)
                        ?: throw java.lang.NullPointerException())).toDouble()
                } else if (paymentProcess == "preauthorize") {
                    DecimalFormat(
                        "0.000",
                        DecimalFormatSymbols.getInstance(Locale.ENGLISH)
                    ).format(shippingPriceCents?.div(100)).toDouble()
                } else {
                    // A delivery charge is present but no branch applies, so shipping contributes
                    // nothing.
                    0.0
                }
            }
            return shippingCharge
        }

    /**
     * Converts commission hundredths to an amount, 250 to 2.5, and throws when the commission is
     * null.
     */
    fun getcommissionFees(): Double {
        return commissionPrice?.toDouble()?.div(100) ?: throw NullPointerException()
    }

    fun showShippingFeeUI(): Boolean {
        var isShowShippingFee = false

        // Mirrors the branches of shippingCents. "N/A" leaves the flag false. A null charge skips
        // the community branch and goes to the preauthorize check.
        if (tookanDeliveryCharge == "N/A" && tookanDeliveryCharge!!.isNotEmpty()) {
            // delivery charge not applicable, no shipping fee shown
        } else if (tookanDeliveryCharge != null && (communityId.toString() == "212" || communityId.toString() == "323") && unitType == "unit") {
            isShowShippingFee = true
        } else if (paymentProcess == "preauthorize") {
            // other payment process
            isShowShippingFee = showShippingAddress() || shippingPriceCents != null && shippingPriceCents!! > 0
        }

        return isShowShippingFee
    }

    fun showShippingAddress(): Boolean {
        // A missing address means no shipping address row; otherwise ShippingAddress.showShipping
        // decides.
        return if (shippingAddress == null) false else shippingAddress?.showShipping()!!
    }

    fun showCustomFileDUI(): Boolean {
        // True for a non-empty list of checkout fields; a null list throws instead of returning
        // false.
        return (transactionCheckoutFields?.size ?: throw NullPointerException()) > 0
    }

    fun isSlotTimeInHour(): Boolean {
        // Only hour-based units use the booking's perHour flag; every other unit type returns
        // false.
        return if (booking != null && booking?.perHour != null && unitType == "hour") {
            booking?.perHour ?: throw NullPointerException()
        } else {
            false
        }
    }

    fun isShowCommissionFeeAndPaymentTotal(context: Context): Boolean {

        // By operator precedence, any gateway starting with "cashon" qualifies whatever the
        // payment process is. The five named gateways qualify only with preauthorize.
        if (paymentProcess == "preauthorize" && (paymentGateway == "stripe" || paymentGateway == "peach" || paymentGateway == "razorpay" || paymentGateway == "kanoo" || paymentGateway == "fac") || paymentGateway?.startsWith(
                "cashon"
            ) == true
        ) {
            // The order's person matching the logged-in person id is enough; otherwise the stored
            // customer must have isAdmin equal to 1.
            if ((person?.id) == Dependencies.getPersonId(context)) {
                return true
            }

            val userdata = Dependencies.getCustomer(context)
            var admin: Int? = null
            val data = userdata?.data
            if (data != null) {
                admin = data.isAdmin
            }

            if (admin != null && admin == 1) {
                return true
            }

        } else if (paymentGateway?.startsWith("escrow") == true) {

            // For escrow gateways, only a non-admin buyer who is the order's person qualifies; a
            // null isBuyerAdmin throws.
            if (!isBuyerAdmin!!) {
                if ((person?.id) == Dependencies.getPersonId(context)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Uses subTotal, not subTotalDateTime, so date-time subtotals are not part of this total.
     */
    fun paymentTotal(): Double {
        return shippingCents + subTotal
    }

    /**
     * When the commission row is shown, it is deducted: shipping 12.5 plus subtotal 7.5, minus
     * commission 2.5, plus custom fees 1.0 gives 18.5. Otherwise the same sum is taken without the
     * deduction.
     */
    fun totalPrice(context: Context): Double {
        val customFee = customFiledCharge
        return (if (isShowCommissionFeeAndPaymentTotal(context)) {
            paymentTotal() - getcommissionFees()
        } else {
            shippingCents + subTotal
        }) + customFee
    }

    // priceFloat rounded to three decimal places
    val priceCents_2: Double
        get() = DecimalFormat(
            "0.000",
            DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        ).format(priceFloat).toDouble()
}
