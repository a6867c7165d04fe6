/*
 * Builds one titled text row for a checkout custom field, in either of two modes, over a layout
 * inflated once in init. render makes the field editable. On each keystroke it writes the trimmed
 * text into the shared list from Dependencies.getCheckoutCustomFields and saves the whole list
 * back. renderTransactionField shows a stored value read-only, styled as plain grey text.
 */
package com.talreRix.CustomView.CheckoutCustomView

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.models.AppConfig.CheckoutField
import com.talreRix.models.orderSummaryModel.TransactionCheckoutField

class CheckoutCutsomFieldTextView(val context: Context) {

    lateinit var rootView: View
    lateinit var titleView: TextView
    lateinit var valueEdit: EditText

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_two_textview, null)
        titleView = rootView.findViewById(R.id.tvCustomFieldHeadName)
        valueEdit = rootView.findViewById(R.id.etCustomFieldValue)
    }

    /**
     * position must index the list returned by Dependencies.getCheckoutCustomFields, because that
     * is the entry the watcher updates.
     */
    fun render(position: Int, checkoutField: CheckoutField): View {
        titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE)
        valueEdit.setTextDirection(View.TEXT_DIRECTION_LOCALE)

        titleView.text = checkoutField.title
        valueEdit.isEnabled = true
        valueEdit.isClickable = true
        valueEdit.isFocusable = true
        // Called after the title is set, so it receives checkoutField.title.
        Utils.setRequiredLabel(titleView, titleView.text.toString())

        valueEdit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                val list = Dependencies.getCheckoutCustomFields()
                // Typing "  abc " stores "abc" in selectedText.
                list?.get(position)?.selectedText = sequence?.trim().toString()
                // The whole list is saved on every keystroke, even when no entry exists at
                // position.
                Dependencies.saveCheckoutFields(context, list!!)
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) { }

            override fun afterTextChanged(editable: Editable?) { }
        })

        return rootView
    }

    fun renderTransactionField(position: Int, transactionCheckoutField: TransactionCheckoutField): View {
        titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE)
        valueEdit.setTextDirection(View.TEXT_DIRECTION_LOCALE)

        titleView.text = transactionCheckoutField.title
        valueEdit.isEnabled = false
        valueEdit.isClickable = false
        valueEdit.isFocusable = false

        // A null value shows an empty field.
        valueEdit.setText(transactionCheckoutField.value?.toString() ?: "")
        // setTextAppearance(int) exists only from API 23. The size and colour set next come after
        // it so they override the style, and they still apply on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            valueEdit.setTextAppearance(R.style.CustomTextAppearance_Light)
        }
        valueEdit.textSize = 16F
        valueEdit.setTextColor(ContextCompat.getColor(context, R.color.grey_worm))
        // Clearing the background removes the edit-field look, so the value reads as plain text.
        valueEdit.setBackground(null)

        return rootView
    }

}
