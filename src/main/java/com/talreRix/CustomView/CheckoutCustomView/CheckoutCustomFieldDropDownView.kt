package com.talreRix.CustomView.CheckoutCustomView

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bridenia.utility.Utils
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.dialog.DialogWithListAndRadioButton
import com.talreRix.listeners.OnCustomFieldDropDownSelected
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.AppConfig.CheckoutField
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.orderSummaryModel.TransactionCheckoutField

/**
 * Dropdown checkout field row. render gives the checkout row, which opens a one-choice list of the
 * field's options; renderTransactionField gives the read-only row for a submitted field: the field
 * title, and the labels of the chosen options joined by commas.
 */
class CheckoutCustomFieldDropDownView(val context: Context) {

    lateinit var rootView: View
    lateinit var titleView: TextView
    lateinit var valueEdit: EditText

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_two_textview, null)
        titleView = rootView.findViewById(R.id.tvCustomFieldHeadName)
        valueEdit = rootView.findViewById(R.id.etCustomFieldValue)
    }

    /**
     * position indexes the stored checkout field list (Dependencies.getCheckoutCustomFields). A
     * tap opens the options as "label(price)"; the chosen one is marked selected there, the list
     * is saved, and the listener is told so that the caller can read the new option charge.
     */
    fun render(position: Int, checkoutField: CheckoutField, listener: OnCustomFieldDropDownSelected): View {
        titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE)
        valueEdit.setTextDirection(View.TEXT_DIRECTION_LOCALE)

        titleView.text = checkoutField.title
        if (checkoutField.isRequired == true) Utils.setRequiredLabel(titleView, titleView.text.toString())
        // The box only shows the choice; taps open the list instead of the keyboard.
        valueEdit.isFocusable = false
        valueEdit.isClickable = true
        valueEdit.hint = context.getString(R.string.selectone)
        val options = checkoutField.checkoutFieldOptions ?: ArrayList()
        valueEdit.setText(options.firstOrNull { it.isSelected }?.getShowTitle() ?: "")

        valueEdit.setOnClickListener {
            val titles = ArrayList(options.map { it.getShowTitle() })
            DialogWithListAndRadioButton(context).showStringList(checkoutField.title ?: "", titles, object : OnItemCheckedListener {
                override fun onItemsChecked(priceUnitList: ArrayList<ListingUnit>) {
                }

                override fun onItemCheckedDetailed(list: ArrayList<ListingUnit>?, index: Int, checkedItemText: String, checked: Boolean) {
                    val fields = Dependencies.getCheckoutCustomFields() ?: return
                    val fieldOptions = fields[position].checkoutFieldOptions ?: return
                    for (i in fieldOptions.indices) fieldOptions[i].isSelected = i == index
                    fields[position].selectedText = fieldOptions[index].label ?: ""
                    Dependencies.saveCheckoutFields(context, fields)
                    valueEdit.setText(checkedItemText)
                    listener.onDropDownSelected()
                }
            })
        }
        return rootView
    }

    fun renderTransactionField(position: Int, transactionCheckoutField: TransactionCheckoutField): View {
        titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE)
        valueEdit.setTextDirection(View.TEXT_DIRECTION_LOCALE)

        titleView.text = transactionCheckoutField.title
        valueEdit.isEnabled = false
        valueEdit.isClickable = false
        valueEdit.isFocusable = false

        // Without selections the stored value is shown as it came.
        val selections = transactionCheckoutField.transactionCheckoutFieldSelections
        if (selections.isNullOrEmpty()) {
            valueEdit.setText(transactionCheckoutField.value ?: "")
        } else {
            valueEdit.setText(selections.joinToString(", ") { it.label ?: "" })
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            valueEdit.setTextAppearance(R.style.CustomTextAppearance_Light)
        }
        valueEdit.textSize = 16F
        valueEdit.setTextColor(ContextCompat.getColor(context, R.color.grey_worm))
        valueEdit.setBackground(null)

        return rootView
    }
}
