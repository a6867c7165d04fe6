/*
 * Shows a text custom field as a trimmed cname heading over a disabled, transparent EditText
 * holding the trimmed first value. Both texts are coloured black.
 */
package com.talreRix.CustomView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.talreRix.models.product.CustomFieldValue

/**
 * context is a plain constructor parameter, not a property, so bind resolves colours through
 * valueEdit.context instead.
 */
class CustomFieldTextView(context: Context) {
    val rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_two_textview, null)
    private var headNameText = rootView.findViewById<TextView>(R.id.tvCustomFieldHeadName)
    private var valueEdit = rootView.findViewById<EditText>(R.id.etCustomFieldValue)

    fun bind(customFieldValue: CustomFieldValue): View {
        // cname!! throws NullPointerException if the field has no name.
        headNameText.text = customFieldValue.cname!!.trim()
        headNameText.setTextColor(ContextCompat.getColor(valueEdit.context, R.color.black))
        valueEdit.isEnabled = false
        valueEdit.isClickable = false
        valueEdit.setTextColor(ContextCompat.getColor(valueEdit.context, R.color.black))
        valueEdit.setBackgroundResource(R.color.transparent)
        // A null finalValue becomes the literal text "null" through toString(). An empty list
        // makes get(0) throw.
        val value = customFieldValue.finalValue?.get(0).toString()
        valueEdit.setText(value.trim())
        return rootView
    }

}
