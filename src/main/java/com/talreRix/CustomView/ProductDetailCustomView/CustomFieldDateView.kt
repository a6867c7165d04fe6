/*
 * Shows a date custom field as a heading taken from cname over an EditText holding the first
 * stored value. bind disables the EditText so it only displays the value.
 */
package com.talreRix.CustomView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.models.product.CustomFieldValue

class CustomFieldDateView(val context: Context) {
    val rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_posting_date_view, null)
    private val headNameText: TextView = rootView.findViewById<TextView>(R.id.tvHeadName)
    /**
     * The background is removed once at construction so the EditText does not draw its usual input
     * underline.
     */
    private var dateValueEdit: EditText = rootView.findViewById<EditText>(R.id.etDateValue).also {
        it.background = null
    }

    fun bind(customFieldValue: CustomFieldValue): View {
        headNameText.text = customFieldValue.cname
        dateValueEdit.isEnabled = false
        dateValueEdit.isClickable = false
        // If finalValue is null, the safe call yields null and toString() turns it into the text
        // "null". An empty list makes get(0) throw.
        dateValueEdit.setText(customFieldValue.finalValue?.get(0).toString())
        return rootView
    }

}
