/*
 * Shows category chips in a RecyclerView and, when one is tapped, rewrites the shared category
 * tree held by Dependencies. Each bind reads the current list from
 * Dependencies.getActiveFilters(), styles the row from isFilterApplied or isSelected depending on
 * filterMode, and installs a click handler. That handler changes flags on categories,
 * subcategories, listing shapes and custom fields. It then saves the whole list through
 * Dependencies.saveActiveFilters and only after that calls the listener, so the order is change,
 * save, notify.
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
import com.talreRix.R.id
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.Category

/**
 * filterMode picks which flag the adapter reads and writes. When true it uses isFilterApplied and
 * sets defaults below the tapped category; when false it uses isSelected and clears every earlier
 * choice. The categories field only gives the item count, while bound rows come from Dependencies.
 */
class AllCategoriesAdapter(private var mContext: Context, var categories: ArrayList<Category>?, var listener: OnListItemSelectedListeners?, var filterMode: Boolean):
        RecyclerView.Adapter<AllCategoriesAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view){
            var nameView : TextView = itemView.findViewById(R.id.tvCategoryName)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The list is fetched again on every bind, and the click lambda captures this same
        // reference, so the handler edits and saves the objects read here; a null result throws at
        // the first !!.
        val cateogries = Dependencies.getActiveFilters()

        // This strips control, format, unassigned and other invisible code points, keeping
        // newline, carriage return and tab, and letters of every script.
        viewHolder.itemView.findViewById<TextView>(id.tvCategoryName).text = cateogries!!.get(position).name.replace("[^\\n\\r\\t\\P{C}]".toRegex(), "")

        // Both branches choose between the same two styles: a themed background with light text
        // for an active row, or the rounded plain background with black text otherwise. Only the
        // flag tested differs.
        if(filterMode){

            if(cateogries!!.get(position).isFilterApplied) {
                viewHolder.itemView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_theme));
                viewHolder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.darkmode_free_white))

            } else {
                viewHolder.itemView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.background_round_corners));
                viewHolder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.black))

            }



        }else {


            if(cateogries!!.get(position).isSelected) {
                viewHolder.itemView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.rounded_theme));
                viewHolder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.darkmode_free_white))

            } else {
                viewHolder.itemView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.background_round_corners));
                viewHolder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.black))

            }


        }

        viewHolder.itemView.setOnClickListener {

            if(filterMode){

                // Clearing every category first leaves the tapped one as the only applied filter,
                // so the loop below does its work only for i == position.
                if(cateogries!!.size>0) {

                    for (i in 0 until cateogries!!.size) {


                        cateogries.get(i).isFilterApplied = false

                    }
                }

                cateogries.get(position).isFilterApplied = true

                for (i in 0 until cateogries!!.size) {

                    if (cateogries!!.get(i).isFilterApplied) {

                        //inner subcategories

                        if(cateogries.get(i).subcategory.size>0){

                            // For each subcategory, this clears its flag and its shapes' flags,
                            // then makes its first shape the applied, all-listing default and
                            // marks subcategory 0 applied. listingShapes.get(0) throws when a
                            // subcategory has no shapes, so each one needs at least one.
                            for (j in 0 until cateogries.get(i).subcategory.size) {

                                cateogries.get(i).subcategory.get(j).isFilterApplied = false

                                for (k in 0 until cateogries.get(i).subcategory.get(j).listingShapes!!.size) {

                                    cateogries.get(i).subcategory.get(j).listingShapes!!.get(k).isFilterApplied = false
                                    cateogries.get(i).subcategory.get(j).listingShapes!!.get(k).isAllListing = false

                                }

                                // Since i equals position here, this holds only when the first row
                                // is tapped, and j == 0 limits it to the first subcategory. For
                                // example, tapping row 0 with three subcategories sets
                                // isAllCategories on category 0 and isAllSubCategories on
                                // subcategory 0 only.
                                if((position==0&&i==0&&j==0)){
                                    cateogries.get(i).isAllCategories = true
                                    cateogries.get(i).subcategory.get(j).isAllSubCategories = true
                                    cateogries.get(i).subcategory.get(j).listingShapes!!.get(0).isAllListing = true
                                }
                                cateogries.get(i).subcategory.get(j).listingShapes!!.get(0).isFilterApplied = true
                                cateogries.get(i).subcategory.get(0).isFilterApplied = true
                                cateogries.get(i).subcategory.get(j).listingShapes!!.get(0).isAllListing = true

                            }


                        }

                        else {

                            // A category without subcategories gets the same reset and default
                            // applied to its own listing shapes, and it also needs at least one
                            // shape for get(0).
                            for (k in 0 until cateogries.get(i).listingShapes!!.size) {

                                cateogries.get(i).listingShapes!!.get(k).isFilterApplied = false
                                cateogries.get(i).listingShapes!!.get(k).isAllListing = false

                            }

                            if((position==0&&i==0)){
                                cateogries.get(i).isAllCategories = true
                                cateogries.get(i).listingShapes!!.get(0).isAllListing = true
                            }
                            cateogries.get(i).listingShapes!!.get(0).isFilterApplied = true
                            cateogries.get(i).listingShapes!!.get(0).isAllListing = true
                        }


                    }

                }


            }else{

                // Selection mode wipes every earlier choice across the whole tree before selecting
                // the tapped row. That covers shape selections, custom field values reset to an
                // empty string, and the selections of their options.
                if(cateogries!!.size>0){

                    for(i in 0 until cateogries!!.size){

                        if(cateogries!!.get(i).subcategory.size>0){


                            for(j in 0 until cateogries!!.get(i).subcategory.size){

                                cateogries.get(i).subcategory[j].isSelected = false

                                if(cateogries.get(i).subcategory[j].listingShapes!!.size>0) {

                                    for(k in 0 until cateogries.get(i).subcategory[j].listingShapes!!.size){

                                        cateogries.get(i).subcategory[j].listingShapes!![k].isSelected = false

                                    }

                                    // Custom fields are reset only inside the non-empty shapes
                                    // check, so a subcategory with no listing shapes keeps its
                                    // field values.
                                    if(cateogries.get(i).subcategory[j].listingCustomFields!!.size>0){

                                        for (l in 0 until cateogries.get(i).subcategory[j].listingCustomFields!!.size){

                                            cateogries.get(i).subcategory[j].listingCustomFields!![l].selectedValue = ""

                                            if(cateogries.get(i).subcategory[j].listingCustomFields!![l].customFieldOptions!!.size>0){

                                                for(m in 0 until cateogries.get(i).subcategory[j].listingCustomFields!![l].customFieldOptions!!.size){
                                                    cateogries.get(i).subcategory[j].listingCustomFields!![l].customFieldOptions!!.get(m).isSelected = false
                                                }
                                            }

                                        }


                                    }


                                }


                            }


                        }else{

                            if(cateogries.get(i).listingShapes!!.size>0) {

                                for(k in 0 until cateogries.get(i).listingShapes!!.size){

                                    cateogries.get(i).listingShapes!![k].isSelected = false

                                }

                                if(cateogries.get(i).listingCustomFields!!.size>0){

                                    for (l in 0 until cateogries.get(i).listingCustomFields!!.size){

                                        cateogries.get(i).listingCustomFields!![l].selectedValue = ""

                                        if(cateogries.get(i).listingCustomFields!![l].customFieldOptions!!.size>0) {

                                            for(m in 0 until cateogries.get(i).listingCustomFields!![l].customFieldOptions!!.size){

                                                cateogries.get(i).listingCustomFields!![l].customFieldOptions!!.get(m).isSelected = false

                                            }

                                        }

                                    }


                                }

                            }

                        }

                        // Each category loses both flags, so a tap in selection mode also drops
                        // any filter applied earlier in filter mode.
                        cateogries.get(i).isSelected = false
                        cateogries.get(i).isFilterApplied = false
                    }

                }

                // After the reset, exactly one category is selected, the one at the tapped
                // position.
                cateogries!!.get(position).isSelected = true

            }


            
            // Saving comes after all flag changes, so the stored list matches the state the
            // listener is told about. The listener receives the tapped category's name, a null and
            // 0.
            Dependencies.saveActiveFilters(mContext, cateogries)

            if (listener != null) {
                listener!!.onListItemSelected(cateogries!!.get(position).name, null, 0)
            }



        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // still passed so the layout params are resolved.
        val itemView =  ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false))
        return itemView

    }

    override fun getItemCount(): Int {
        // The count comes from the categories field, not from Dependencies, and the call throws if
        // that field is null.
        return categories!!.size
    }


}
