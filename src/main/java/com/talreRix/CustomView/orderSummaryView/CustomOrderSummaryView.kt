/*
 * Inflates a single name/value row for an order summary and fills it on demand. All three bind
 * methods write into the same row view and TextViews. They differ only in the text color they set,
 * and each returns that one view, so binding again rewrites the same row rather than making a new
 * one. bindRow sets no color, so a color applied earlier by bindRedRow or bindGreenRow stays.
 */
package com.talreRix.CustomView.orderSummaryView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.product.raseel.R

class CustomOrderSummaryView(private val context: Context) {
    private var rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_order_summary, null)
    private var nameView: TextView = rootView.findViewById(R.id.tvBreakingBreakDownName)
    private var valueView: TextView = rootView.findViewById(R.id.tvBreakingBreakDownVal)

    /**
     * TEXT_DIRECTION_LOCALE makes both texts follow the device locale's direction, so
     * right-to-left locales lay the row out mirrored.
     */
    fun bindRow(textViewName: String, textViewVal : String) : View {
        nameView.textDirection = View.TEXT_DIRECTION_LOCALE
        valueView.textDirection = View.TEXT_DIRECTION_LOCALE
        nameView.text = textViewName
        valueView.text = textViewVal
        return rootView
    }

    /**
     * Sets both texts to colorRed, for example to mark a deduction.
     */
    fun bindRedRow(textViewName: String, textViewVal : String) : View {
        nameView.textDirection = View.TEXT_DIRECTION_LOCALE
        valueView.textDirection = View.TEXT_DIRECTION_LOCALE

        nameView.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
        valueView.setTextColor(ContextCompat.getColor(context, R.color.colorRed))

        nameView.text = textViewName
        valueView.text = textViewVal
        return rootView
    }

    fun bindGreenRow(textViewName: String, textViewVal : String) : View {
        nameView.textDirection = View.TEXT_DIRECTION_LOCALE
        valueView.textDirection = View.TEXT_DIRECTION_LOCALE

        nameView.setTextColor(ContextCompat.getColor(context, R.color.green))
        valueView.setTextColor(ContextCompat.getColor(context, R.color.green))

        nameView.text = textViewName
        valueView.text = textViewVal
        return rootView
    }
}
