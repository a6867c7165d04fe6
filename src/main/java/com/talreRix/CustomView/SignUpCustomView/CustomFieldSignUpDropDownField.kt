/*
 * Builds a sign-up drop-down for one person custom field, backed by a Spinner. renderSignUp fills
 * the label, makes a tap on the value row open the spinner, and puts a 'Select one' placeholder at
 * index 0 of the field's own option list. It then feeds the option titles to a DropDownAdapter, so
 * spinner positions match option indexes. After rendering, onItemSelected updates the selection
 * flags on the caller's field, and saveField writes that field into the stored app config at the
 * same position before notifying the listener.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.CustomView.DropDownAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.CustomFieldOption
import com.talreRix.models.AppConfig.PersonCustomField

class CustomFieldSignUpDropDownField(private val context: Context) : AdapterView.OnItemSelectedListener {
    private var label: TextView
    private var valueText: TextView
    private var dropDownLayout: RelativeLayout
    private var spinner: Spinner
    private var parentLayout: RelativeLayout
    val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_posting_drop_down_view, null)
    private var selectedPosition = 0
    /**
     * Stays false until renderSignUp runs, so selection callbacks that arrive before that change
     * nothing.
     */
    private var active = false
    private var customFields: java.util.ArrayList<PersonCustomField>? = null
    private var listener: OnTextChangeListener? = null
    fun renderSignUp(position: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>, param: OnTextChangeListener): View {
        active = true
        customFields = arrayListPersonCustomField
        listener = param
        selectedPosition = position
        label.text = arrayListPersonCustomField[position].name
        Utils.setRequiredLabel(label, label.text.toString())
        parentLayout.isEnabled = true
        parentLayout.isClickable = true
        dropDownLayout.setOnClickListener {
            spinner.performClick()
        }
        // The placeholder is inserted into the caller's list itself, and the title check stops a
        // second render of the same list from adding it twice. For options [A, B], the spinner
        // shows [Select one, A, B].
        val fieldOptions = arrayListPersonCustomField[position].customFieldOptions
        val firstItem = CustomFieldOption()
        // Prepend the placeholder option unless it is already there
        if (fieldOptions != null && (fieldOptions.isEmpty() || fieldOptions[0].title != "Select one")) {
            firstItem.title = "Select one"
            firstItem.isSelected = false
            fieldOptions.add(0, firstItem)
        }

        val valuesString = arrayOfNulls<String>(fieldOptions!!.size)
        for (j in valuesString.indices) valuesString[j] = fieldOptions[j].title
        val dropdownAdapterStatus = DropDownAdapter(context, R.layout.layout_custom_field_drop_down_posting_list_item, valuesString.toList())
        spinner.adapter = dropdownAdapterStatus
        spinner.onItemSelectedListener = this
        return rootView
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
        if (active) {
            // Choosing the placeholder clears `isSelected` and `isSignUpSelected` on every option, then
            // saves the field and calls the listener.
            if (position == 0) {
                valueText.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))
                valueText.text = customFields!![selectedPosition].customFieldOptions?.get(position)?.title
                if (customFields!![selectedPosition].customFieldOptions?.size!! > 0) {
                    for (i in 0 until customFields!![selectedPosition].customFieldOptions!!.size) customFields!![selectedPosition].customFieldOptions!![i].apply { isSelected = false; isSignUpSelected = false }
                    customFields!![selectedPosition].customFieldOptions!![position].isSelected = false
                }
                saveField()
            } else if (customFields?.size!! > 0 && customFields!![selectedPosition].customFieldOptions!!.size > 0) {
                customFields!![selectedPosition].customFieldOptions?.forEach { it.isSignUpSelected = false }
                customFields!![selectedPosition].customFieldOptions?.get(position)?.isSignUpSelected = true
                valueText.text = customFields!![selectedPosition].customFieldOptions?.get(position)?.title
                valueText.setTextColor(ContextCompat.getColor(context, R.color.black))
                saveField()
            }
        }
    }

    /**
     * Replaces the whole entry at selectedPosition in the stored list with the caller's field
     * object, so all its options and flags are written together. If the stored list is null,
     * nothing is replaced, but the config is still saved and the listener is still called.
     */
    private fun saveField() {
        val org = Dependencies.getAppConfig(context)
        org.personCustomField?.set(
            selectedPosition,
            customFields!![selectedPosition]
        )
        Dependencies.saveAppConfig(context, org)
        listener?.onTextChanged()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    /**
     * Looks up the child views of the inflated layout. rootView is already set when this block
     * runs, because its property is declared earlier in the class.
     */
    init {
        label = rootView.findViewById(R.id.tvCustomFieldLabel)
        val requiredLabel: TextView = rootView.findViewById(R.id.tvRequired)
        valueText = rootView.findViewById(R.id.tvDropDownValue)
        dropDownLayout = rootView.findViewById(R.id.rlDropDownVal)
        spinner = rootView.findViewById(R.id.spnCustomFieldValues)
        parentLayout = rootView.findViewById(R.id.rlDropDownParent);
        val downArrow: View = rootView.findViewById(R.id.vDownArrow)
    }
}
