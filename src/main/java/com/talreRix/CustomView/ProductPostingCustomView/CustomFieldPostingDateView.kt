/*
 * Builds a date row for a listing's custom field and keeps the chosen date in the shared category
 * list. A render overload sets the label and writes today's date into the field's selectedValue.
 * It then saves the list through Dependencies.saveActiveFilters and stores the indexes and
 * listener in fields. Tapping the box opens openDatePicker, which writes the picked date to the
 * same field, saves again and notifies the listener. The second overload does the same for a field
 * inside a subcategory.
 */
package com.talreRix.CustomView.ProductPostingCustomView

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.DateUtils
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CustomFieldPostingDateView(val context: Context) {

    private val rootView: View = LayoutInflater.from(context)
        .inflate(R.layout.layout_custom_field_posting_date_view, null)
    private val headName = rootView.findViewById<TextView>(R.id.tvHeadName)
    /**
     * The box takes no focus, so no keyboard opens. A tap only fires the click listener set in
     * render, which opens the date picker.
     */
    private val valueEdit = rootView.findViewById<EditText>(R.id.etDateValue).apply {
        isFocusable = false
        isClickable = true
    }
    /**
     * These fields are set only by render and read later by the picker callback to find which
     * field to update. The click listener that opens the picker is attached only in render, so
     * they are filled before any tap.
     */
    private var listener: OnTextChangeListener? = null

    private var categories: ArrayList<Category>? = null
    private var categoryIndex: Int = 0
    private var fieldIndex: Int = 0

    /**
     * ci indexes the category in list and fi indexes the custom field within it. Every call
     * overwrites that field's selectedValue with today's date, even if a value was already stored.
     */
    fun render(ci: Int, f: ListingCustomField, list: ArrayList<Category>, fi: Int, param: OnTextChangeListener): View {
        headName.text = f.name
        if (f.required) Utils.setRequiredLabel(headName, headName.text.toString())
        categories = list
        categoryIndex = ci
        fieldIndex = fi
        listener = param
        // These are two forms of the same moment. The dd MMM yyyy text is shown and the yyyy-MM-dd
        // text is stored, matching the two patterns the picker uses.
        val dateText = DateUtils.formatNow("dd MMM yyyy")
        val dateValue = DateUtils.formatNow("yyyy-MM-dd")
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_date)
        rootView.findViewById<EditText>(com.talreRix.R.id.etDateValue)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        // Today's date is stored before the user picks anything, so the field never stays empty.
        // It is stored before saveActiveFilters runs, so that save holds it.
        list[ci]?.listingCustomFields?.get(fi)?.selectedValue = dateValue
        Dependencies.saveActiveFilters(context, list)
        valueEdit.setText(dateText)
        // The -1 tells openDatePicker to write to the category's own field list rather than to a
        // subcategory's.
        valueEdit.setOnClickListener { openDatePicker(-1) }
        return rootView
    }

    /**
     * This works like the first overload, but the field is read from list[ci].subcategory[si], and
     * si is passed on to the picker.
     */
    fun render(ci: Int, f: ListingCustomField, list: ArrayList<Category>, fi: Int, param: OnTextChangeListener, si: Int): View {
        headName.text = f.name
        if (f.required) Utils.setRequiredLabel(headName, headName.text.toString())
        categories = list
        categoryIndex = ci
        fieldIndex = fi
        listener = param
        val dateText = DateUtils.formatNow("dd MMM yyyy")
        val dateValue = DateUtils.formatNow("yyyy-MM-dd")
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_date)
        rootView.findViewById<EditText>(com.talreRix.R.id.etDateValue)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        list[ci].subcategory[si].listingCustomFields?.get(fi)?.selectedValue = dateValue
        Dependencies.saveActiveFilters(context, list)
        valueEdit.setText(dateText)
        valueEdit.setOnClickListener { openDatePicker(si) }
        return rootView
    }

    // index is the subcategory position, or -1 when the field belongs to the category itself
    private fun openDatePicker(index: Int) {
        // The calendar starts at the current date, so the dialog opens on today rather than on the
        // stored date. The callback reuses and changes this same instance.
        val calendar = Calendar.getInstance()
        DatePickerDialog(
            context,
            object : DatePickerDialog.OnDateSetListener {
                // The month is zero-based, so month 2 with dayOfMonth 5 shows as 05 Mar in the box
                // and is stored with -03-05.
                override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    // Locale.ENGLISH keeps the month abbreviation and the digits the same whatever
                    // the device language is.
                    val sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    val sdfValue = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

                    valueEdit.setText(sdf.format(calendar.time))

                    if (index == -1) {
                        categories?.get(categoryIndex)?.listingCustomFields?.get(fieldIndex)?.selectedValue =
                            sdfValue.format(calendar.time)
                    } else {
                        // The si from the second render arrives here as index and picks the
                        // subcategory before the field is looked up.
                        categories?.get(categoryIndex)?.subcategory!![index].listingCustomFields?.get(fieldIndex)?.selectedValue =
                            sdfValue.format(calendar.time)
                    }

                    // Saved after the field is updated so the stored list holds the new date. The
                    // listener is called only here, not from render.
                    Dependencies.saveActiveFilters(context,categories)
                    listener?.onTextChanged()
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
