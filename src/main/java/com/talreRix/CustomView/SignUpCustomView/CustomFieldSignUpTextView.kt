/*
 * Builds one sign-up row for a custom person field. It inflates a layout, shows the field's name
 * as a required label and returns the row view. Each edit in the value box is written into the
 * stored app config at the same index, and the listener is told about it. Each call to
 * renderSignUp adds another TextWatcher to the same EditText.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.content.Context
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
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.PersonCustomField

/**
 * Every instance inflates its own row, so each custom field needs a new instance.
 */
class CustomFieldSignUpTextView(val context: Context) {
    private var rootView: View =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_field_sign_up, null)

    private var headNameView: TextView = rootView.findViewById(R.id.tvCustomFieldHeadName)
    private var valueEditText: EditText = rootView.findViewById(R.id.etCustomFieldValue)

    /**
     * position indexes both the passed list and the stored config's personCustomField list, so
     * both lists must hold the same fields in the same order.
     */
    public fun renderSignUp(
        position: Int,
        arrayListPersonCustomField: ArrayList<PersonCustomField>,
        param: OnTextChangeListener
    ): View {

        headNameView.text = arrayListPersonCustomField.get(position).name
        headNameView.textSize = 18f
        valueEditText.textSize = 16f
        headNameView.setTextColor(ContextCompat.getColor(context, R.color.grey_worm))

        // Utils.setRequiredLabel receives the name that was just set and applies its
        // required-field marking to the header.
        Utils.setRequiredLabel(headNameView, headNameView.text.toString())

        // Store the typed value in the saved app config and notify the listener
        valueEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The config is reloaded on every change rather than cached, so edits made
                // elsewhere in between are kept. personCustomField!! throws if the stored config
                // has no list.
                val appConfig = Dependencies.getAppConfig(context)
                appConfig.personCustomField!!.get(position).selectedValue = s.toString()
                Dependencies.saveAppConfig(context, appConfig)
                param.onTextChanged()
            }
        })

        valueEditText.isEnabled = true
        valueEditText.isClickable = true
        return rootView
    }
}
