/*
 * Builds the checkbox block for a custom field on the posting and filter screens, and writes each
 * tick back into the shared category tree. render handles a field directly under a category, and
 * renderSubcategory handles one under a subcategory. Both style the heading, install a
 * non-scrolling grid and give CustomFieldPostingCheckBoxAdapter the field's option list plus a
 * listener. In filter mode a tick sets the option's isFilterApplied flag, and otherwise its
 * isSelected flag. After every change the whole arrayListCategory is passed to
 * Dependencies.saveActiveFilters.
 */
package com.talreRix.CustomView.ProductPostingCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.adapters.postingCustomFieldAdapter.CustomFieldPostingCheckBoxAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.plugin.CustomGridLayoutManager

class CustomFieldCheckBoxPosting(val context: Context) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null)
    private val headNameText = rootView.findViewById<TextView>(R.id.tvHeadName)
    private val contentRecycler = rootView.findViewById<RecyclerView>(R.id.rvCheckBoxContent)
    /**
     * Replaced by each render or renderSubcategory call.
     */
    private var adapter: CustomFieldPostingCheckBoxAdapter? = null


    fun render(
        categoryIndex: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        customFieldIndex: Int,
        param: OnTextChangeListener,
        isFilter: Boolean
    ): View {
        headNameText.text = listingCustomField.name
        contentRecycler.layoutManager = CustomGridLayoutManager(context)
        // The Float textSize setter uses sp, so filter screens get a 14sp heading.
        if (isFilter) {
            headNameText.textSize = 14F
        }
        headNameText.setTextColor(ContextCompat.getColor(context, R.color.category_text_color))
        (contentRecycler.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        // The required marker is shown only when posting, never when filtering. It is built from
        // the heading text set above, so it must run after that assignment.
        if (listingCustomField.required && !isFilter) {
            Utils.setRequiredLabel(headNameText, headNameText.text.toString())
        }
        // Updates the model first, then passes the whole list to
        // Dependencies.saveActiveFilters and notifies param, so both see the new state.
        val listener = object : OnItemCheckedListener {
            override fun onItemCheckedDetailed(
                listItems: ArrayList<ListingUnit>?,
                position: Int,
                checkedItemText: String,
                isToCheck: Boolean
            ) {
                // The option is found by adapter position in the same customFieldOptions list
                // passed to the adapter below, so the positions only match while that list is
                // unchanged. A null anywhere in the chain reaches !! and throws
                // NullPointerException. An index out of range throws as well.
                if (isFilter) {
                    arrayListCategory[categoryIndex].listingCustomFields?.get(customFieldIndex)?.customFieldOptions?.get(position)!!
                        .isFilterApplied = isToCheck
                } else {
                    arrayListCategory[categoryIndex].listingCustomFields?.get(customFieldIndex)?.customFieldOptions?.get(position)!!
                        .isSelected = isToCheck
                }
                Dependencies.saveActiveFilters(context, arrayListCategory)
                param.onTextChanged()
            }

            // Bulk checks do nothing here; only the per-item callback updates the model.
            override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {

            }
        }
        // This list, read from the model at render time, is what the listener later indexes by
        // position.
        val selectedUnit = arrayListCategory[categoryIndex].listingCustomFields?.get(customFieldIndex)?.customFieldOptions

        adapter = CustomFieldPostingCheckBoxAdapter(selectedUnit, context, listener, isFilter)
        contentRecycler.adapter = adapter
        return rootView
    }

    /**
     * Works like render, but the field and its options are looked up under
     * arrayListCategory[categoryIndex].subcategory[subCategoryIndex]. For example, categoryIndex 2
     * and subCategoryIndex 0 edit the options of the first subcategory of the third category.
     * subCategoryIndex must be valid in that subcategory list, or indexing throws.
     */
    fun renderSubcategory(
        categoryIndex: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        customFieldIndex: Int,
        param: OnTextChangeListener,
        isFilter: Boolean,
        subCategoryIndex: Int,
    ): View {
        headNameText.text = listingCustomField.name
        contentRecycler.layoutManager = CustomGridLayoutManager(context)
        if (isFilter) {
            headNameText.textSize = 14F
        }
        headNameText.setTextColor(ContextCompat.getColor(context, R.color.category_text_color))
        (contentRecycler.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        if (listingCustomField.required && !isFilter) {
            Utils.setRequiredLabel(headNameText, headNameText.text.toString())
        }

        val listener = object : OnItemCheckedListener {
            override fun onItemCheckedDetailed(
                listItems: ArrayList<ListingUnit>?,
                position: Int,
                checkedItemText: String,
                isToCheck: Boolean
            ) {
                if (isFilter) {
                    // Filter mode changes only isFilterApplied, leaving the option's posting
                    // selection untouched; the else branch does the opposite.
                    arrayListCategory[categoryIndex].subcategory[subCategoryIndex].listingCustomFields?.get(customFieldIndex)?.customFieldOptions?.get(position)!!
                        .isFilterApplied = isToCheck
                } else {
                    arrayListCategory[categoryIndex].subcategory[subCategoryIndex].listingCustomFields?.get(customFieldIndex)?.customFieldOptions?.get(position)!!
                        .isSelected = isToCheck
                }
                // The entire top-level list is passed even though only a subcategory option
                // changed, so the subcategory's state travels inside its parent category.
                Dependencies.saveActiveFilters(context, arrayListCategory)

                param.onTextChanged()
            }

            override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {

            }
        }
        val selectedUnit = arrayListCategory[categoryIndex].subcategory[subCategoryIndex].listingCustomFields?.get(customFieldIndex)?.customFieldOptions

        // isFilter is passed on so the adapter can tell which option flag applies.
        adapter = CustomFieldPostingCheckBoxAdapter(selectedUnit, context, listener, isFilter)
        contentRecycler.adapter = adapter

        return rootView
    }


}
