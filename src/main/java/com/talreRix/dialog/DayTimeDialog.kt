package com.talreRix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bridenia.utility.Utils
import com.product.raseel.R
import com.talreRix.models.DateTimeUnit

/**
 * Lists a "dateTime" listing's prices, one row per unit (hour, day, week...), each with the price
 * in the community's currency. Null entries are skipped. The units travel in the arguments, so the
 * system can recreate the dialog.
 */
class DayTimeDialog() : BottomSheetDialogFragment() {

    constructor(dateTimeUnits: ArrayList<DateTimeUnit?>?) : this() {
        arguments = Bundle().apply { putSerializable("date_time_units", dateTimeUnits) }
    }

    @Suppress("UNCHECKED_CAST")
    private val dateTimeUnits get() = arguments?.getSerializable("date_time_units") as ArrayList<DateTimeUnit?>?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_day_time, container, false)
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.price_per)
        val rows = view.findViewById<LinearLayout>(R.id.customLL)
        dateTimeUnits?.filterNotNull()?.forEach { dateTimeUnit ->
            val row = inflater.inflate(R.layout.layout_booking_break_down_custom, rows, false)
            row.findViewById<TextView>(R.id.tvCustomFieldName).text = dateTimeUnit.unit?.capitalize()
            row.findViewById<TextView>(R.id.tvCustomFieldValue).text =
                Utils.formatCurrency(requireActivity(), dateTimeUnit.getPriceInDecimals())
            rows.addView(row)
        }
        view.findViewById<TextView>(R.id.btnOk).setOnClickListener { dismiss() }
        return view
    }
}
