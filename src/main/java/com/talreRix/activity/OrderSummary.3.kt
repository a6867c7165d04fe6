package com.talreRix.activity

import android.view.View
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.CustomView.orderSummaryView.CustomOrderSummaryView
import com.talreRix.models.orderSummaryModel.OrderSummaryModel
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_order_summary.*

// Order summary screen. Builds the rows of the bill breakdown for each unit type and booking style.
class OrderSummary : BaseActivity(), View.OnClickListener {

    // Nullable, but every builder below force-unwraps it or its fields. It must be assigned before
    // any builder runs, or the builder throws NullPointerException partway through and leaves only
    // some rows added.
    private var orderSummaryModel: OrderSummaryModel? = null

    // Date-time variant. It shows a precomputed subtotal, the booking dates and the subtotal
    // formula instead of per-unit price and count rows, so it adds its own subtotal row rather
    // than calling addSubTotalRow. It throws if subTotalDateTime, dateTimeDate or
    // dateTimeSubtotalFormula is null.
    fun addSubtotalDetails() {
        val hourText = getString(R.string.subtotal)
        val subTotal = Utils.formatCurrency(
            this, formatPrice(orderSummaryModel?.subTotalDateTime!!)
        )
        // Rows are appended in call order, so the on-screen order of the breakdown follows these
        // calls. Nothing here clears llBillBreakDownDescription, so running a builder twice shows
        // every row twice.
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
        calculateTaxes(true)

        addDropdownBreakdownViews()
        showSecurityDeposit()

        // The shipping row is added only when showShippingFeeUI() is true. Its amount comes from
        // shippingCents.
        if (orderSummaryModel!!.showShippingFeeUI()) {
            llBillBreakDownDescription.addView(
                CustomOrderSummaryView(this).bindRow(
                    getString(R.string.shipping_fee),
                    Utils.formatCurrency(this, orderSummaryModel?.shippingCents).toString()
                )
            )
        }

        // Unlike the other builders, the total is updated before populateBillBreakdown runs.
        updateTotalPrice()
        populateBillBreakdown()
    }

    // Per-item variant labelled with unitName, where the other builders use unitTypeText.
    fun addUnitNameQuantityDetails() {
        // The label is the price_per string, a space and the unit name. For example, "Price per"
        // and "box" give "Price per box".
        val unitType =
            getString(R.string.price_per) + " " + orderSummaryModel?.unitName
        // formatCurrency must return non-null here, since the result is force-unwrapped in the row
        // below.
        val amount =
            Utils.formatCurrency(this, orderSummaryModel?.priceCents_2)

        llBillBreakDownDescription.addView(
            CustomOrderSummaryView(this).bindRow(
                unitType, amount!!
            )
        )

        val numberOfItems =
            getString(R.string.number_of) + " " + orderSummaryModel?.unitName

        // quantity is printed as is. If the model were null, the text would read "null", but the
        // later force-unwrap throws before the screen completes.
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
        populateBillBreakdown()
        updateTotalPrice()
    }

    // Per-day variant. The second row's label comes from the model's day or night count text, and
    // its value is the quantity plus the days string.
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

        // The flag is true only when unitType equals "night" exactly, with matching case. The
        // returned text is force-unwrapped, so it must not be null.
        val numberOfDays =
            orderSummaryModel?.getNumberOfDaysOrNightBetween(orderSummaryModel?.unitType == "night")

        // For example, quantity 3 shows "3 " followed by R.string.days.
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

        populateBillBreakdown()
        updateTotalPrice()
    }

    // Adds the unit price row, then the item count labelled with unitTypeText, then the shared
    // subtotal, promo, tax, dropdown, deposit and shipping rows.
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
        populateBillBreakdown()
        updateTotalPrice()
    }

    // Adds the same rows in the same order as addUnitTypeQuantityDetails.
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
        populateBillBreakdown()
        updateTotalPrice()
    }

    // Per-night variant. It makes the same count call as addPriceAndDaysDetails, but suffixes the
    // quantity with R.string.night.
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

        populateBillBreakdown()
        updateTotalPrice()
    }

    // Slot variant. The second row uses the book string as its label, and shows getSlotText as its
    // value in place of a quantity.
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
        populateBillBreakdown()
        updateTotalPrice()
    }

    // Adds the same rows in the same order as addUnitTypeQuantityDetails.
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
        populateBillBreakdown()
        updateTotalPrice()
    }

    // Adds the same rows in the same order as addUnitTypeQuantityDetails.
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
        populateBillBreakdown()
        updateTotalPrice()
    }
}
