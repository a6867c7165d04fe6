/*
 * Builds a sign-up date field. renderSignUpCustomField records the field position, the caller's
 * list and the change listener, and makes a tap on the read-only text box open a DatePickerDialog.
 * When a date is set, it is shown as day, short month and year, and written in year-month-day form
 * to the caller's field and to the stored app config entry at the same position. The config is
 * then saved and the listener is notified. Rendering must come before a tap for the value to reach
 * the caller's list and listener.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.PersonCustomField
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CustomFieldSignUpDateView(val context: Context) {
    val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_sign_up_date_view, null)
    private val headName: TextView = rootView.findViewById(R.id.tvHeadName)
    private val dateField: EditText = rootView.findViewById(R.id.etDateValue)
    private var selectedPosition = 0
    private var customFields: ArrayList<PersonCustomField>? = null
    private var listener: OnTextChangeListener? = null
    /**
     * The picker starts on today's date because the Calendar is created fresh. Month values stay
     * 0-based from the dialog into the Calendar, so month index 2 and day 5 display as '05 Mar
     * <year>' and are saved as '<year>-03-05'.
     */
    fun openDatePicker() {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        val dateFormatOnline = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { datePicker: DatePicker?, year: Int, month: Int, day: Int ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = day
                dateField.setText(dateFormat.format(calendar.time))

                if (customFields != null && customFields?.get(selectedPosition) != null) customFields!![selectedPosition].selectedValue = dateFormatOnline.format(calendar.time)
                var personCustomFields = Dependencies.getAppConfig(context).personCustomField
                if (personCustomFields != null && personCustomFields[selectedPosition] != null) personCustomFields[selectedPosition].selectedValue = dateFormatOnline.format(calendar.time)
                var org = Dependencies.getAppConfig(context)
                org.personCustomField = personCustomFields
                Dependencies.saveAppConfig(context, org)
                listener?.onTextChanged()
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }

    fun renderSignUpCustomField(position: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>, param: OnTextChangeListener): View {
        selectedPosition = position
        customFields = arrayListPersonCustomField
        headName.text = arrayListPersonCustomField[position].name
        listener = param
        Utils.setRequiredLabel(headName, headName.text.toString())
        dateField.setOnClickListener { openDatePicker() }
        return rootView
    }

    /**
     * Because the field is not focusable, a tap opens no keyboard and only reaches the click
     * listener set in renderSignUpCustomField.
     */
    init {
        dateField.isFocusable = false
        dateField.isClickable = true
    }
}
