/*
 * Builds one custom-field drop-down row, fills its spinner from a field's option list inside a
 * shared categories list, and records the user's pick back into that same list. A render call
 * (render, renderSubcategory, renderEdit or renderCustomFieldValue) runs first: it stores the
 * indices that locate the field, inserts a placeholder at position 0 of the option list, and
 * returns the inflated row for the caller to add to a layout. Because the placeholder goes into
 * the shared list itself, a spinner position equals an option index. onItemSelected relies on this
 * when it sets isSelected or isFilterApplied, then saves the categories and notifies the listener.
 */
package com.talreRix.CustomView.ProductPostingCustomView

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
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.CustomFieldOption
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.PersonCustomField
import com.talreRix.models.product.CustomFieldValue

import java.util.ArrayList

/**
 * One drop-down row for a listing or filter custom field. Picks are written back into the shared
 * categories list and saved through Dependencies.saveActiveFilters.
 */
class CustomFiledPostingDropDownView(private val context: Context) : AdapterView.OnItemSelectedListener {
    /**
     * Inflated row returned by each render method; every other view field is looked up inside it
     * in init.
     */
    private var rootView: View? = null
    private var labelView: TextView? = null
    private var valueView: TextView? = null
    private var dropDownLayout: RelativeLayout? = null
    private var spinner: Spinner? = null
    private var parentLayout: RelativeLayout? = null
    /**
     * categoryIndex and fieldIndex locate the field in categories; onItemSelected walks the same
     * path the last render call took, so both must stay as that call set them.
     */
    private var categoryIndex = 0
    private var fieldIndex = 0
    /**
     * Held by reference: option flags are written straight into these Category objects, and the
     * whole list is what saveActiveFilters receives.
     */
    private var categories: ArrayList<Category>? = null
    private var textChangeListener: OnTextChangeListener? = null
    /**
     * Chooses which flag a pick writes, isFilterApplied when true and isSelected when false, and
     * which flag decides the preselected position.
     */
    private var isFilter = false
    private var isEditable = false
    private var downArrow: View? = null
    /**
     * Read by render and renderSubcategory as well, but only renderEdit assigns it, so on an
     * instance never given renderEdit it stays false.
     */
    private var showSelected = false
    /**
     * -1 means the field sits directly in the category's listingCustomFields; renderSubcategory
     * stores a real index so onItemSelected goes through subcategory instead.
     */
    private var subcategoryIndex = -1
    /**
     * When true, onItemSelected works on personFields at personFieldIndex instead of categories,
     * and skips saving and the listener.
     */
    private var isSignUp = false
    private var personFieldIndex = 0
    private var personFields: ArrayList<PersonCustomField>? = null


    init {
        // Inflated with a null root, so the row gets its layout parameters only when the caller
        // adds it to a parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_posting_drop_down_view, null)
        labelView = rootView!!.findViewById(R.id.tvCustomFieldLabel)
        val tvRequired = rootView!!.findViewById<TextView>(R.id.tvRequired)
        valueView = rootView!!.findViewById(R.id.tvDropDownValue)
        dropDownLayout = rootView!!.findViewById(R.id.rlDropDownVal)
        spinner = rootView!!.findViewById(R.id.spnCustomFieldValues)
        this.parentLayout = rootView!!.findViewById(R.id.rlDropDownParent)
        downArrow = rootView!!.findViewById(R.id.vDownArrow)
    }


    /**
     * Shows a saved listing-field value for editing: labels the row, inserts the placeholder, and
     * when showSelected is true sets the value text to the last option flagged isSelected. The
     * spinner gets no adapter or listener in this method, so the row only displays the value.
     */
    fun renderEdit(categoryIndex: Int, listingCustomField: ListingCustomField, arrayListCategory: ArrayList<Category>, fieldIndex: Int, param: OnTextChangeListener, showSelected: Boolean): View? {
        labelView!!.text = listingCustomField.name
        this.categories = arrayListCategory
        this.categoryIndex = categoryIndex
        this.fieldIndex = fieldIndex
        this.textChangeListener = param
        this.isFilter = isFilter
        this.isEditable = isEditable
        this.showSelected = showSelected
        if (listingCustomField.required && !isFilter) {
            Utils.setRequiredLabel(labelView!!, labelView!!.text.toString())
        }
        // Forwards taps on the value area to the spinner, so tapping the row opens the option
        // list.
        dropDownLayout!!.setOnClickListener { spinner!!.performClick() }
        val fieldOptions = arrayListCategory[categoryIndex].listingCustomFields?.get(fieldIndex)?.customFieldOptions
        val option = CustomFieldOption()
        // Prepend a "select one" placeholder option once
        if (fieldOptions != null && fieldOptions[0].title != this.context.getString(R.string.select_one)) {
            option.title = this.context.getString(R.string.select_one)
            option.isSelected = false
            fieldOptions.add(0, option)
        }
        if (showSelected) {
            labelView!!.textSize = 14f
            labelView!!.setTextColor(ContextCompat.getColor(context, R.color.text_light_color))
            valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            if (fieldOptions != null) {
                // The loop does not stop at a match, so if several options are flagged the last
                // one's title is shown.
                for (i in fieldOptions.indices) {
                    if (fieldOptions[i].isSelected) {
                        if (fieldOptions.size > i && 0 <= i) {
                            valueView!!.text = fieldOptions[i].title
                        }
                    }
                }
            }
        }


        return rootView
    }

    /**
     * Renders a field from the category's own listingCustomFields for posting or filtering. It
     * builds the adapter from every option title, placeholder included, preselects the stored
     * option, and attaches the selection listener last.
     */
    fun render(categoryIndex: Int, listingCustomField: ListingCustomField, arrayListCategory: ArrayList<Category>, fieldIndex: Int, param: OnTextChangeListener, isFilter: Boolean): View? {
        labelView!!.text = listingCustomField.name
        this.categories = arrayListCategory
        this.categoryIndex = categoryIndex
        this.fieldIndex = fieldIndex
        this.textChangeListener = param
        this.isFilter = isFilter
        this.isEditable = isEditable
        if (listingCustomField.required && !isFilter) {
            Utils.setRequiredLabel(labelView!!, labelView!!.text.toString())
        }
        dropDownLayout!!.setOnClickListener { spinner!!.performClick() }
        val fieldOptions = arrayListCategory[categoryIndex].listingCustomFields?.get(fieldIndex)?.customFieldOptions
        val option = CustomFieldOption()
        // Prepend a "select one" placeholder option once
        if (fieldOptions != null && fieldOptions[0].title != this.context.getString(R.string.select_one)) {
            option.title = this.context.getString(R.string.select_one)
            option.isSelected = false
            fieldOptions.add(0, option)
        }

        // Filter mode shows the title of the last option with isFilterApplied; the showSelected
        // block below may then overwrite it with the last isSelected title.
        if (isFilter) {
            labelView!!.textSize = 14f
            labelView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            if (fieldOptions != null) {
                for (i in fieldOptions.indices) {
                    if (fieldOptions[i].isFilterApplied) {
                        valueView!!.text = fieldOptions[i].title
                    }
                }
            }
        }
        if (showSelected) {
            labelView!!.textSize = 14f
            labelView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            if (fieldOptions != null) {
                for (i in fieldOptions.indices) {
                    for (j in 0 until arrayListCategory.size) {

                    }
                    if (fieldOptions[i].isSelected) {
                        if (fieldOptions.size > i && 0 <= i) {
                            valueView!!.text = fieldOptions[i].title
                        }
                    }
                }
            }
        }


        // fieldOptions must be non-null here or the !! throws. Titles are copied in list order, so
        // adapter position i is option i.
        val values = arrayOfNulls<String>(fieldOptions!!.size)
        for (i in fieldOptions.indices) {
            values[i] = fieldOptions[i].title
        }
        val spinnerArrayAdapter: DropDownAdapter = DropDownAdapter(
                context,
                R.layout.layout_custom_field_drop_down_posting_list_item,
                values.toList()
        )
        spinner!!.adapter = spinnerArrayAdapter
        // Example: with [Select one, Red, Blue] and Blue flagged, savedIndex is 2 and the spinner
        // starts on Blue. With nothing flagged it is -1, so setSelection is skipped. Position 0
        // needs no call because it is where the spinner starts anyway.
        val savedIndex = fieldOptions.indexOfLast { if (isFilter) it.isFilterApplied else it.isSelected }
        if (savedIndex > 0) spinner!!.setSelection(savedIndex)
        // Android's Spinner reports its initial selection after layout. The spinner starts on the
        // saved option if there is one, else on the placeholder at position 0.
        spinner!!.onItemSelectedListener = this
        return rootView
    }

    /**
     * Same flow as render, but the field is read from subcategory[subcategoryIndex] of the
     * category. The stored index makes onItemSelected update that subcategory's options.
     * subcategory must be non-null or the !! throws.
     */
    fun renderSubcategory(categoryIndex: Int, listingCustomField: ListingCustomField, arrayListCategory: ArrayList<Category>, fieldIndex: Int, param: OnTextChangeListener, isFilter: Boolean, subcategoryIndex: Int): View? {
        labelView!!.text = listingCustomField.name
        this.categories = arrayListCategory
        this.categoryIndex = categoryIndex
        this.fieldIndex = fieldIndex
        this.subcategoryIndex = subcategoryIndex
        this.textChangeListener = param
        this.isFilter = isFilter
        this.isEditable = isEditable
        if (listingCustomField.required && !isFilter) {
            Utils.setRequiredLabel(labelView!!, labelView!!.text.toString())
        }
        dropDownLayout!!.setOnClickListener { spinner!!.performClick() }
        val fieldOptions = arrayListCategory[categoryIndex].subcategory!![subcategoryIndex].listingCustomFields?.get(fieldIndex)?.customFieldOptions
        val option = CustomFieldOption()
        // Prepend a "select one" placeholder option once
        if (fieldOptions != null && fieldOptions[0].title != this.context.getString(R.string.select_one)) {
            option.title = this.context.getString(R.string.select_one)
            option.isSelected = false
            fieldOptions.add(0, option)
        }
        if (isFilter) {
            labelView!!.textSize = 14f
            labelView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            if (fieldOptions != null) {
                for (i in fieldOptions.indices) {
                    if (fieldOptions[i].isFilterApplied) {
                        valueView!!.text = fieldOptions[i].title
                    }
                }
            }
        }
        if (showSelected) {
            labelView!!.textSize = 14f
            labelView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            if (fieldOptions != null) {
                for (i in fieldOptions.indices) {
                    for (j in 0 until arrayListCategory.size) {

                    }
                    if (fieldOptions[i].isSelected) {
                        if (fieldOptions.size > i && 0 <= i) {
                            valueView!!.text = fieldOptions[i].title
                        }
                    }
                }
            }
        }


        val values = arrayOfNulls<String>(fieldOptions!!.size)
        for (i in fieldOptions.indices) {
            values[i] = fieldOptions[i].title
        }
        val spinnerArrayAdapter: DropDownAdapter = DropDownAdapter(
                context,
                R.layout.layout_custom_field_drop_down_posting_list_item,
                values.toList()
        )
        spinner!!.adapter = spinnerArrayAdapter
        // Same preselection rule as render: only a flagged option past the placeholder moves the
        // spinner.
        val savedIndex = fieldOptions.indexOfLast { if (isFilter) it.isFilterApplied else it.isSelected }
        if (savedIndex > 0) spinner!!.setSelection(savedIndex)
        spinner!!.onItemSelectedListener = this
        return rootView
    }

    /**
     * Read-only display of a value that was already saved: disables the row, hides the arrow and
     * shows only the first entry of finalValue, which must be non-null and non-empty. No adapter
     * or listener is set, so no flags change.
     */
    fun renderCustomFieldValue(customFieldValue: CustomFieldValue): View? {
        parentLayout!!.isEnabled = false
        parentLayout!!.isClickable = false
        labelView!!.text = customFieldValue.cname
        downArrow!!.visibility = View.GONE
        labelView!!.textSize = 16f
        valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
        valueView!!.text = customFieldValue.finalValue!![0]
        return rootView
    }



    /**
     * i is the spinner position, which equals the option index because the placeholder sits at 0.
     * Spinner also calls this once after layout with its starting position, so showing a row that
     * has the listener set normally leads to one save.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, id: Long) {
        // Sign-up mode sets isSignUpSelected on option i and shows its title; flags on other
        // options are left as they are.
        if (isSignUp) {
            if (personFields!!.size > 0) {
                if (personFields!![personFieldIndex].customFieldOptions!!.size > 0) {
                    personFields!![personFieldIndex].customFieldOptions?.get(i)?.isSignUpSelected = true
                    valueView!!.text = personFields!![personFieldIndex].customFieldOptions?.get(i)?.title
                    valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
                }
            }
        } else {
            // Filter mode writes isFilterApplied only on the chosen option; it is false when the
            // placeholder is picked. Flags on the other options are cleared first.
            if (isFilter) {
                // The placeholder text is set here because the listing branches below only write a
                // title when isFilterApplied is true.
                if (i == 0) {
                    valueView!!.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))
                    valueView!!.text = this.context.getString(R.string.select_one)
                } else {
                    valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
                }

                // -1 takes the top-level path into listingCustomFields; any other value goes
                // through subcategory. Example: i = 2 clears every flag and then sets option 2; i
                // = 0 leaves all flags false because i != 0 is false.
                if (subcategoryIndex == -1) {
                    for (option in categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!!) option.isFilterApplied = false
                    categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isFilterApplied = i != 0
                    valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
                    if (categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isFilterApplied) {
                        valueView!!.text = categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].title

                    }
                } else {
                    for (option in categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!!) option.isFilterApplied = false
                    categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isFilterApplied = i != 0
                    valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
                    if (categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isFilterApplied) {
                        valueView!!.text = categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].title

                    }
                }

            } else {
                // Posting mode keeps at most one isSelected per field: every option is cleared
                // before the pick is set.
                if (subcategoryIndex == -1) {
                    // Picking the placeholder clears every option's isSelected. The label shows
                    // the placeholder title in the hint colour.
                    if (i == 0) {
                        valueView!!.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))
                        valueView!!.text = categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].title
                        for (j in 0 until categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!!.size) {
                            categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![j].isSelected = false
                        }

                        categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isSelected = false
                    } else {
                        // Example: choosing position 2 of [Select one, Red, Blue] clears all three
                        // and leaves only Blue with isSelected, shown in black.
                        valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
                        for (j in 0 until categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!!.size) {
                            categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![j].isSelected = false
                        }

                        categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isSelected = true
                        valueView!!.text = categories!![categoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].title
                    }
                } else {
                    // Same rules as the top-level branch, applied to the field inside
                    // subcategory[subcategoryIndex].
                    if (i == 0) {
                        valueView!!.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))
                        valueView!!.text = categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].title
                        for (j in 0 until categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!!.size) {
                            categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![j].isSelected = false
                        }

                        categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isSelected = false
                    } else {
                        valueView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
                        for (j in 0 until categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!!.size) {
                            categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![j].isSelected = false
                        }

                        categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].isSelected = true
                        valueView!!.text = categories!![categoryIndex].subcategory!![subcategoryIndex].listingCustomFields!![fieldIndex].customFieldOptions!![i].title
                    }
                }


            }
            // Saves the whole categories list after both filter and posting picks, including a
            // placeholder pick that left every flag false.
            Dependencies.saveActiveFilters(context, categories)
            // The listener is optional and is called only after the save, so any state it reads
            // already reflects the pick.
            if (textChangeListener != null) {
                textChangeListener!!.onTextChanged()
            }
        }
    }

    /**
     * Nothing changes when the selection goes away; the flags keep the last pick.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }
}
