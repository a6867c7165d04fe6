/*
 * Shows listing shapes as selectable chips and highlights the one that carries the mode's flag:
 * isFilterApplied when allListingMode is true, isSelected when it is false. A tap clears both
 * flags on every shape and marks the tapped one. It then assigns this adapter's own list object as
 * listingShapes on each saved category, or each subcategory, that carries the same mode flag.
 * Finally it persists the filters through Dependencies and reports the tap to the
 * OnSubCategorySelected listener.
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
import com.talreRix.listeners.OnSubCategorySelected
import com.talreRix.models.AppConfig.ListingShape

/**
 * The tap handler changes the flags of arrayListListingShape in place, so the caller's list
 * reflects each tap.
 */
class AllListingTypeAdapter(val mContext: Context, val arrayListListingShape: ArrayList<ListingShape>, val onSubCategorySelected: OnSubCategorySelected, private val allListingMode: Boolean) :
    RecyclerView.Adapter<AllListingTypeAdapter.ViewHolder>() {
    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        // Strips control, format, unassigned and other invisible code points, keeping newline,
        // carriage return and tab, and letters of every script.
        val regex = "[^\\n\\r\\t\\P{C}]".toRegex()
        // A null name leaves title null, and the TextView then shows no text.
        val title = arrayListListingShape[position].name?.replace(regex, "")
        viewholder.categoryNameView.text = title
        // Each mode reads only its own flag, so in allListingMode a shape whose only flag is
        // isSelected is drawn with the plain background.
        if (allListingMode) {
            if (arrayListListingShape[position].isFilterApplied) {
                viewholder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.rounded_theme)
                viewholder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.darkmode_free_white))
            } else {

                viewholder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
                viewholder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.black))

            }
        } else {
            if (arrayListListingShape[position].isSelected) {
                viewholder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.rounded_theme)
                viewholder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.darkmode_free_white))
            } else {

                viewholder.itemView.background = ContextCompat.getDrawable(mContext, R.drawable.background_round_corners)
                viewholder.categoryNameView.setTextColor(ContextCompat.getColor(mContext, R.color.black))

            }
        }
        viewholder.itemView.setOnClickListener {
            val size=arrayListListingShape!!.size-1
            // Both flags are cleared on every shape, so at most one shape stays marked after a
            // tap; for an empty list the range 0..-1 runs no iterations.
            for (i in 0..size) {
                arrayListListingShape[i].isSelected = false
                arrayListListingShape[i].isFilterApplied = false
            }
            if (allListingMode) {
                // Only the first shape's isAllListing changes, and it is true only when that shape
                // is tapped: tapping position 2 sets it false, and tapping position 0 sets it
                // true.
                arrayListListingShape[0].isAllListing = position == 0
                arrayListListingShape[position].isFilterApplied=true
            } else {
                arrayListListingShape[position].isSelected = true
            }
            // The non-null assertion throws if no active filters are stored.
            var categories = Dependencies.getActiveFilters()!!
            val size1=categories.size-1
            for (index in 0..size1) {
                val subcategory1 = categories!![index].subcategory
                // A category with subcategories takes the list on each flagged subcategory; for
                // example, if only its second subcategory isSelected, only that one is updated. A
                // category with a null or empty subcategory list takes the list on itself when it
                // is flagged.
                if (subcategory1 != null && subcategory1.isNotEmpty()) {
                    val size = subcategory1!!.size - 1
                    for (index2 in 0..size) {
                        if (allListingMode) {
                            if (subcategory1!![index2].isFilterApplied) {
                                categories!![index].subcategory!![index2].listingShapes = arrayListListingShape
                            }
                        } else {
                            if (subcategory1!![index2].isSelected) {
                                categories!![index].subcategory!![index2].listingShapes = arrayListListingShape
                            }
                        }

                    }
                } else {
                    if (allListingMode) {
                        if (categories!![index].isFilterApplied) {
                            categories!![index].listingShapes = arrayListListingShape
                        }
                    } else {
                        if (categories!![index].isSelected) {
                            categories!![index].listingShapes = arrayListListingShape
                        }
                    }
                }
            }
            // The updated filters are saved before the listener is notified.
            Dependencies.saveActiveFilters(mContext,categories)
            // The non-null assertion throws here for a shape with a null name, although binding
            // such a shape above does not throw.
            onSubCategorySelected.onSubCategorySelected(arrayListListingShape[position].name!!, arrayListListingShape, position)
        }
    }

    /**
     * Every row uses the item_category layout, the same layout AllSubCategoriesAdapter uses.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayListListingShape.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val categoryNameView: TextView = itemView!!.findViewById(R.id.tvCategoryName)
    }
}
