/*
 * Builds one inflated numeric custom-field row and wires it to shared, mutable field lists. Both
 * render overloads have two modes. Filter mode shows a range seekbar bounded by the field's min
 * and max, restores any saved range, writes the released range back into the category list, saves
 * it with Dependencies.saveActiveFilters and notifies the listener. Posting mode shows a text
 * entry and copies every edit into selectedValue. renderSignUp instead writes edits into a person
 * custom field list and the stored app config. Each call returns the same view instance, so one
 * object serves exactly one row.
 */
package com.talreRix.CustomView.ProductPostingCustomView

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.PersonCustomField
import com.talreRix.plugin.MaterialEditText

/**
 * All child views are looked up once from the single inflated layout, and every render method
 * configures and returns that same layout.
 */
class CustomFieldPostingNumericView(val context: Context) {
    /**
     * Inflated with a null parent, so the caller must attach the returned view itself.
     */
    private var view: View = LayoutInflater.from(context).inflate(R.layout.layout_posting_custom_field_nummeric, null)

    private var headName: TextView = view.findViewById(R.id.tvHeadName)

    /**
     * Enabled in both render overloads but hidden in filter mode; posting-mode input goes through
     * numericValueSet instead.
     */
    private var numericValue: MaterialEditText = view.findViewById(R.id.etNumericValue)
    private var numericValueMax: MaterialEditText = view.findViewById(R.id.etNumericvvalMax)
    private var numericValueSet: EditText = view.findViewById(R.id.etNumericValueset)

    private var seekbar: CrystalSeekbar = view.findViewById(R.id.rangeSeekBar)
    private var filterRangeSeekbar: CrystalRangeSeekbar = view.findViewById(R.id.rangeSeekBarFilter)

    /**
     * Container shown only in filter mode; filterValue inside it shows the current range as
     * "min-max" text.
     */
    private var filterLayout: LinearLayout = view.findViewById(R.id.llFilterNumericView)
    private var filterValue: EditText = view.findViewById(R.id.etNumericValueFilter)


    /**
     * Renders a field of a top-level category. The name, required and isSelected values come from
     * listingCustomField. Everything that is read or written later goes through
     * arrayListCategory[categoryIndex].listingCustomFields[index], so both must refer to the same
     * field. value is only used to prefill posting mode.
     */
    fun render(categoryIndex: Int, listingCustomField: ListingCustomField, arrayListCategory: ArrayList<Category>, index: Int,
               param: OnTextChangeListener, filter: Boolean, value: String?): View {


        headName.text = listingCustomField.name

        // The single-value seekbar stays hidden in both modes.
        seekbar.visibility = View.GONE
        seekbar.c(ContextCompat.getColor(context, R.color.colorPrimary))
        numericValue.isClickable = true
        numericValue.isEnabled = true


        if (filter == true) {


            headName.textSize = 14f
            headName.setTextColor(ContextCompat.getColor(context, R.color.text_light_color))
            seekbar.visibility = View.GONE
            numericValue.visibility = View.GONE
            numericValueSet.visibility = View.GONE
            filterLayout.visibility = View.VISIBLE
            filterRangeSeekbar.visibility = View.VISIBLE
            // Initial label from the field bounds, truncated to whole numbers: min 0.0 and max
            // 499.9 give "0-499". min and max must be non-null, or the !! throws.
            filterValue.setText(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.min!!.toInt().toString() + "-" +
                    arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.max!!.toInt())

            // The bounds are set before any start values, so the saved range below is placed
            // inside the correct scale.
            filterRangeSeekbar.setMinValue(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.min!!.toFloat())
            filterRangeSeekbar.setMaxValue(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.max!!.toFloat())

            // isFilterApplied must be non-null. When it is true, the saved range is restored 100
            // ms later on the looper of the thread that called render.
            if (arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.isFilterApplied!!) {

                // Restore the previously applied filter range after a short delay
                Handler().postDelayed({
                    // The bounds are set again, then the start values, then apply(). With
                    // filterMin 50.0 and filterMax 200.0, the thumbs sit at 50 and 200 and the
                    // label reads "50-200".
                    filterRangeSeekbar.setMinValue(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.min!!.toFloat())
                    filterRangeSeekbar.setMaxValue(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.max!!.toFloat())
                    filterRangeSeekbar.setMinStartValue(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.filterMin!!.toFloat())
                    filterRangeSeekbar.setMaxStartValue(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.filterMax!!.toFloat())
                    filterRangeSeekbar.apply()
                    filterValue.setText(arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.filterMin!!.toInt().toString() + "-" +
                            arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.filterMax!!.toInt())

                }, 100)
            }


            // Saves the whole list and notifies the listener on every render, before the user has
            // touched the seekbar.
            Dependencies.saveActiveFilters(context, arrayListCategory)
            param.onTextChanged()

            // Fires when the user releases a thumb. Releasing at 120 and 300 stores filterMin
            // 120.0 and filterMax 300.0 and marks the field filtered. The whole list is then
            // saved, so a later render restores this range.
            filterRangeSeekbar.setOnRangeSeekbarFinalValueListener { min, max ->

                arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.filterMin = min?.toDouble()!!
                arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.filterMax = max?.toDouble()!!
                arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.isFilterApplied = true
                Dependencies.saveActiveFilters(context, arrayListCategory)
                param.onTextChanged()
            }

            // Fires while dragging. It only updates the label and leaves the list and the saved
            // filters unchanged.
            filterRangeSeekbar.setOnRangeSeekbarChangeListener { minValue, maxValue ->
                filterValue.setText(minValue.toString() + "-" + maxValue.toString())
            }
            // Set after the save above, so this flag is in the list passed to the later
            // saveActiveFilters calls, not the one already made.
            arrayListCategory[categoryIndex]!!.isFilterApplied = true

        } else {


            // Marks the label as required, using the name already set on headName.
            if (listingCustomField.required)
                Utils.setRequiredLabel(headName, headName!!.text.toString())

            seekbar.e(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            seekbar.c(3f)
            seekbar.d(ContextCompat.getColor(context, R.color.category_text_color))

            if (listingCustomField.isSelected) {
                numericValueSet.setText(value ?: "")
            }

            numericValueSet.setText(value ?: "")
            // Attached after the prefill above, so setting the initial text neither writes
            // selectedValue nor saves. After that, each keystroke stores the full current text,
            // saves the whole category list and notifies the listener.
            numericValueSet.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    arrayListCategory[categoryIndex]!!.listingCustomFields?.get(index)?.selectedValue = s.toString()
                    Dependencies.saveActiveFilters(context, arrayListCategory)

                    param.onTextChanged()
                }
            })
        }



        return view
    }


    /**
     * Same flow as the first overload, but the mutable field is resolved through
     * subcategory[subCategoyIndex] of the category. The listingCustomField argument still supplies
     * the name, the required flag and isSelected. Both indices must be valid, or the lookups
     * throw.
     */
    fun render(categoryIndex: Int, listingCustomField: ListingCustomField, arrayListCategory: ArrayList<Category>, index: Int,
               param: OnTextChangeListener, filter: Boolean, value: String?, subCategoyIndex: Int): View {


        headName.text = listingCustomField.name

        seekbar.visibility = View.GONE
        seekbar.c(ContextCompat.getColor(context, R.color.colorPrimary))
        numericValue.isClickable = true
        numericValue.isEnabled = true


        if (filter == true) {


            headName.textSize = 14f
            headName.setTextColor(ContextCompat.getColor(context, R.color.text_light_color))
            seekbar.visibility = View.GONE
            numericValue.visibility = View.GONE
            numericValueSet.visibility = View.GONE
            filterLayout.visibility = View.VISIBLE
            filterRangeSeekbar.visibility = View.VISIBLE
            // Same truncating "min-max" label as the top-level overload, read from the
            // subcategory's field.
            filterValue.setText(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.min!!.toInt().toString() + "-" +
                    arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.max!!.toInt())

            filterRangeSeekbar.setMinValue(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.min!!.toFloat())
            filterRangeSeekbar.setMaxValue(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.max!!.toFloat())


            // When a subcategory filter was applied, the same 100 ms delayed restore of bounds,
            // start values and label runs as in the top-level overload.
            if (arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.isFilterApplied!!) {

                // Restore the previously applied filter range after a short delay
                Handler().postDelayed({
                    filterRangeSeekbar.setMinValue(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.min!!.toFloat())
                    filterRangeSeekbar.setMaxValue(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.max!!.toFloat())
                    filterRangeSeekbar.setMinStartValue(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.filterMin!!.toFloat())
                    filterRangeSeekbar.setMaxStartValue(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.filterMax!!.toFloat())
                    filterRangeSeekbar.apply()
                    filterValue.setText(arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.filterMin!!.toInt().toString() + "-" +
                            arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.filterMax!!.toInt())

                }, 100)
            }


            Dependencies.saveActiveFilters(context, arrayListCategory)
            param.onTextChanged()

            // On release, the range is stored on the subcategory's field, not on the top-level
            // category's, and the whole category list is saved.
            filterRangeSeekbar.setOnRangeSeekbarFinalValueListener { min, max ->

                arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.filterMin = min?.toDouble()!!
                arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.filterMax = max?.toDouble()!!
                arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.isFilterApplied = true
                Dependencies.saveActiveFilters(context, arrayListCategory)
                param.onTextChanged()
            }

            filterRangeSeekbar.setOnRangeSeekbarChangeListener { minValue, maxValue ->
                filterValue.setText(minValue.toString() + "-" + maxValue.toString())
            }
            // Flags the subcategory, set after the save at the start of this branch, just as the
            // category flag is set in the first overload.
            arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.isFilterApplied = true

        } else {


            if (listingCustomField.required)
                Utils.setRequiredLabel(headName, headName!!.text.toString())

            seekbar.e(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            seekbar.c(3f)
            seekbar.d(ContextCompat.getColor(context, R.color.category_text_color))

            if (listingCustomField.isSelected) {
                numericValueSet.setText(value ?: "")
            }

            numericValueSet.setText(value ?: "")
            // This watcher is also attached after the prefill. Every edit is written to the
            // subcategory field's selectedValue before the full list is saved.
            numericValueSet.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    arrayListCategory[categoryIndex]!!.subcategory[subCategoyIndex]!!.listingCustomFields?.get(index)?.selectedValue = s.toString()
                    Dependencies.saveActiveFilters(context, arrayListCategory)


                    param.onTextChanged()
                }
            })
        }



        return view
    }

    /**
     * Renders a numeric field for a person custom field at index in the given list. The label is
     * always marked required, the text starts empty, and nothing is saved until the user types.
     */
    fun renderSignUp(index: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>, param: OnTextChangeListener): View {


        headName!!.text = arrayListPersonCustomField[index]!!.name

        Utils.setRequiredLabel(headName, headName!!.text.toString())

        seekbar!!.visibility = View.GONE
        numericValueSet!!.isClickable = true
        numericValueSet.isEnabled = true

        numericValueSet.textSize = 16f
        // The watcher listens on numericValueSet, the same input the posting mode uses.
        numericValueSet!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The app config is loaded fresh on each keystroke. The text is written both into
                // the passed list and into config.personCustomField at the same index, and only
                // then saved. index must be valid in both lists, and personCustomField must be
                // non-null.
                val config = Dependencies.getAppConfig(context)
                arrayListPersonCustomField[index]!!.selectedValue = s.toString()
                config.personCustomField!![index]!!.selectedValue = arrayListPersonCustomField[index]!!.selectedValue
                Dependencies.saveAppConfig(context, config)

                param.onTextChanged()
            }
        })

        // Returns the single view held by this object, so calling renderSignUp again on the same
        // instance adds another watcher to the same input.
        return view
    }
}
