/*
 * Shows the subcategories of the active category, taken from the stored active filters, as
 * selectable chips. Each bind reloads the filters and finds the active category as the first one
 * flagged isSelected or isFilterApplied. In allSubCategoriesMode a tap applies the filter to one
 * subcategory and its category, then resets that subcategory's listing shapes so the first shape
 * is applied and marked as all listings. In the other mode a tap clears the selection state of
 * every category's subcategories, shapes and custom fields, then selects the tapped position. Both
 * paths save the filters and report the tapped name to the optional listener.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.Category

/**
 * Rows read their data from Dependencies.getActiveFilters; the categories parameter is used only
 * by getItemCount.
 */
class AllSubCategoriesAdapter(private val mContext: Context, private val categories: ArrayList<Category>?,
                              val listener: OnListItemSelectedListeners?, val allSubCategoriesMode:Boolean) :
    RecyclerView.Adapter<AllSubCategoriesAdapter.ViewHolder>() {
    /**
     * This field keeps its value between binds, so when no category is flagged the loop leaves the
     * previous index, which starts at 0.
     */
    private var selectedCategoryIndex=0
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The local variable shadows the constructor property, and the click lambda keeps this
        // particular loaded list.
        var categories = Dependencies.getActiveFilters()!!
        for (i in 0..categories!!.size-1) {
            if(categories!![i].isSelected||categories!![i].isFilterApplied){
                selectedCategoryIndex=i
                break
            }
        }

        // Bind data to the view holder
        val regex = "[^\\n\\r\\t\\P{C}]".toRegex()
        // The position indexes the active category's subcategory list, and the non-null assertion
        // throws if that list is null.
        val subCatName = categories!![selectedCategoryIndex].subcategory!![position].name.replace(regex, "")
        viewHolder.categoryNameView.text = subCatName
        if(allSubCategoriesMode){
            if (categories!![selectedCategoryIndex].subcategory!![position].isFilterApplied) {
                viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.rounded_theme)
                viewHolder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.darkmode_free_white))
            } else {

                viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
                viewHolder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.black))

            }
        }else {
            if (categories!![selectedCategoryIndex].subcategory!![position].isSelected) {
                viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.rounded_theme)
                viewHolder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.darkmode_free_white))
            } else {

                viewHolder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
                viewHolder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.black))

            }
        }
        // selectedCategoryIndex is a field, so the handler uses its value at tap time, which a
        // later bind may have changed.
        viewHolder.itemView.setOnClickListener {
            if(allSubCategoriesMode){
                // This loop clears isFilterApplied on every subcategory of the active category, so
                // afterwards only the tapped one is set.
                if(categories!!.size>0){
                    for (i in 0..categories!![selectedCategoryIndex].subcategory!!.size-1) {
                        categories!![selectedCategoryIndex].subcategory!![i].isFilterApplied=false
                    }
                }
                categories!![selectedCategoryIndex].subcategory!![position].isFilterApplied=true
                categories!![selectedCategoryIndex].isFilterApplied=true
                // isAllCategories is set only when the active category is the first one, and
                // nothing here clears it.
                if(selectedCategoryIndex==0){
                    categories[selectedCategoryIndex].isAllCategories=true
    }
                val size = categories!![selectedCategoryIndex].subcategory!!.size -1
                 // After the step above, only the tapped subcategory passes the check. For
                 // example, a tap at position 2 clears both flags on every shape of subcategory 2,
                 // then sets isFilterApplied and isAllListing on shape 0. Its shape list must be
                 // non-null and non-empty.
                 for (i in 0..size) {
                    if(categories!![selectedCategoryIndex].subcategory!![i].isFilterApplied){
                        for (j in 0..categories!![selectedCategoryIndex].subcategory!![i].listingShapes!!.size-1) {
                            categories!![selectedCategoryIndex].subcategory!![i].listingShapes!![j].isFilterApplied = false
                            categories!![selectedCategoryIndex].subcategory!![i].listingShapes!![j].isAllListing = false
                        }
                        // Because only i equal to position passes the check, this branch runs only
                        // when the first subcategory is tapped.
                        if(position==0 && i==0){
                            categories!![selectedCategoryIndex].subcategory!![i].isAllSubCategories = true
                            categories!![selectedCategoryIndex].subcategory!![i].listingShapes!![0].isAllListing = true
                        }
                        categories!![selectedCategoryIndex].subcategory!![i].listingShapes!![0].isFilterApplied = true
                        categories!![selectedCategoryIndex].subcategory!![i].listingShapes!![0].isAllListing = true
                    }
                }
            }else {
                // This mode clears isSelected and isFilterApplied on every subcategory of every
                // category. Custom-field values and options are cleared only for subcategories
                // that have at least one listing shape.
                if (categories!!.size > 0) {
                    for (i1 in 0..categories!!.size - 1) {
                        if (categories!![i1].subcategory!!.size > 0) {
                            for (i2 in 0..categories!![i1].subcategory!!.size - 1) {
                                categories!![i1].subcategory!![i2].isSelected = false
                                if (categories!![i1].subcategory!![i2].listingShapes!!.size > 0) {
                                    for (k in 0..categories!![i1].subcategory!![i2].listingShapes!!.size - 1) {
                                        categories!![i1].subcategory!![i2].listingShapes!![k].isSelected = false
                                    }
                                    if (categories!![i1].subcategory!![i2].listingCustomFields!!.size > 0) {
                                        for (k in 0..categories!![i1].subcategory!![i2].listingCustomFields!!.size - 1) {
                                            categories!![i1].subcategory!![i2].listingCustomFields!![k].selectedValue = ""
                                            if (categories!![i1].subcategory!![i2].listingCustomFields!![k].customFieldOptions!!.size > 0) {
                                                for (j in 0..categories!![i1].subcategory!![i2].listingCustomFields!![k].customFieldOptions!!.size - 1) {
                                                    categories!![i1].subcategory!![i2].listingCustomFields!![k].customFieldOptions!![j].isSelected = false
                                                }
                                            }
                                        }
                                    }
                                }
                                categories!![i1].subcategory!![i2].isSelected = false
                                categories!![i1].subcategory!![i2].isFilterApplied = false
                            }
                            // The tapped position is selected in every category still flagged
                            // isSelected or isFilterApplied, because the category's own flags are
                            // not cleared above.
                            if (categories!![i1].isSelected||categories!![i1].isFilterApplied) {
                                categories!![i1].subcategory!![position].isSelected = true
                            }
                        }
                    }
                }
            }
            Dependencies.saveActiveFilters(mContext,categories)
            // The listener is optional and receives the subcategory name, null and 0.
            if(listener!=null) {
                listener!!.onListItemSelected(categories!![selectedCategoryIndex].subcategory!![position].name,  null, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    /**
     * The count comes from the constructor list, not from the active category's subcategory list
     * that onBindViewHolder indexes.
     */
    override fun getItemCount(): Int {
        return categories!!.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val categoryNameView: TextView = itemView!!.findViewById(R.id.tvCategoryName)
    }
}
