/*
 * Displays a list of custom field options as checkbox rows in a RecyclerView. Each bound row shows
 * the option's title. The box is checked from isFilterApplied when filterMode is true, or from
 * isSelected otherwise. Toggling a box writes the new state to that option's isSelected and
 * reports the row position and state through onItemCheckedDetailed. The options list is read with
 * !!, so it must be non-null whenever the count is requested or a row is bound.
 */
package com.talreRix.adapters.postingCustomFieldAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.AppConfig.CustomFieldOption
import kotlinx.android.synthetic.main.item_checkbox_content.view.*

    class CustomFieldPostingCheckBoxAdapter(
        var options: ArrayList<CustomFieldOption>?,
        var context: Context,
        var listener: OnItemCheckedListener,
        var filterMode: Boolean
    ) : RecyclerView.Adapter<CustomFieldPostingCheckBoxAdapter.ViewHolder>(){


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_checkbox_content,
                parent, false
            )
            return ViewHolder(view)
        }


        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Detach the listener of a recycled row so resetting the state does not update the previous item
            holder.itemView.cbTick.setOnCheckedChangeListener(null)
            holder.itemView.cbTick.visibility = View.VISIBLE
            holder.itemView.cbTick.isChecked = false
            holder.itemView.tvCheckBoxOptionName.text = options!![position].title

            // Example: with filterMode true, an option whose isFilterApplied is true shows checked
            // even if its isSelected is false.
            if (filterMode) {
                holder.itemView.cbTick.isChecked = options!![position].isFilterApplied
            } else {
                holder.itemView.cbTick.isChecked = options!![position].isSelected
            }
            holder.itemView.cbTick.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // position is the value captured when this row was bound, and each rebind replaces
                // this listener with one holding the new position.
                override fun onCheckedChanged(button: CompoundButton, b: Boolean) {
                    options!![position].isSelected = b
                    listener.onItemCheckedDetailed(null,position,"",b)
                }
            })
            holder.itemView.cbTick.isClickable = true
        }

        inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

        override fun getItemCount(): Int {
            return options!!.size
        }

    }
