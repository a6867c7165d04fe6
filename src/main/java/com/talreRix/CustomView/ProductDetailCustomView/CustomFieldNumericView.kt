/*
 * Shows a numeric custom field as its cname heading over an EditText, with no background, holding
 * the first value in finalValue.
 */
package com.talreRix.CustomView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.models.product.CustomFieldValue

class CustomFieldNumericView(val context: Context) {
    val rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_numeric, null)
    private var headNameText: TextView = rootView.findViewById(R.id.tvHeadName)
    private var numericValueEdit: EditText = rootView.findViewById<EditText>(R.id.etNumericValue).also {
        it.background = null
    }

    fun bind(customFieldValue: CustomFieldValue): View {
        headNameText.text = customFieldValue.cname
        // finalValue!! throws NullPointerException when the list is null, and [0] throws on an
        // empty list. Only the first element is shown.
        numericValueEdit.setText(customFieldValue.finalValue!![0])
        return rootView
    }

}
