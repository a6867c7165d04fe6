/*
 * Inflates a name-and-value row once, without a parent, and fills both labels on each bind call.
 */
package com.talreRix.CustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.product.raseel.R

class CheckoutBookingBreakDownCustomView @JvmOverloads constructor(private val context: Context) {
    private val rootView: View
    private val nameTextView: TextView
    private val valueTextView: TextView

    init {
        val layoutInflater = LayoutInflater.from(context)

        val view = layoutInflater.inflate(R.layout.layout_booking_break_down_custom, null)

        rootView = view

        nameTextView = rootView.findViewById(R.id.tvCustomFieldName)
        valueTextView = rootView.findViewById(R.id.tvCustomFieldValue)

    }

    /**
     * Returns the same root view every time, so binding again overwrites the earlier row; one
     * instance serves one row.
     */
    fun bind(name: String, value: String) : View
    {
        nameTextView.text = name
        valueTextView.text = value

        return rootView
    }
}
