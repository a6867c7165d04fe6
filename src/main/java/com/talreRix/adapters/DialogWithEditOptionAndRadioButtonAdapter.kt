/*
 * Fills a dialog list with EditModel rows that show a display name and an icon, and turns a tap
 * into a single selection that is reported to a listener. Rows use the shared radio-button layout,
 * but the bind step hides its radio image and picks the icon and separator for each row. The
 * adapter and the listener share one mutable mArrayItems list.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.product.raseel.R
import com.talreRix.R.id
import com.talreRix.listeners.OnEditoptionSelectedListener
import com.talreRix.models.localModels.EditModel

class DialogWithEditOptionAndRadioButtonAdapter(
    var context: Context,
    var onEditoptionSelectedListener: OnEditoptionSelectedListener,
    var mArrayItems: ArrayList<EditModel>
) : RecyclerView.Adapter<DialogWithEditOptionAndRadioButtonAdapter.ViewHolder>() {

    /**
     * Read once at construction, so reassigning the public context property later does not change
     * which context inflates rows.
     */
    private val inflateContext = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(inflateContext)
            .inflate(R.layout.item_dialog_with_list_and_radio_buttons, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mArrayItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(id.dialog_list_button_tv_name).text =
            mArrayItems[position].displayName

        holder.itemView.findViewById<TextView>(id.dialog_list_button_tv_name).textSize=16f

        // The radio image stays hidden, so isSelected is never drawn in these rows.
        holder.itemView.findViewById<AppCompatImageView>(id.ivButtonOff).visibility = View.GONE
        holder.itemView.findViewById<AppCompatImageView>(id.ivIcon).visibility = View.VISIBLE

        // The last row has no separator below it
        if (position == mArrayItems.size - 1) holder.itemView.findViewById<View>(id.viewSeparator)
            .visibility =
            View.GONE else holder.itemView.findViewById<View>(id.viewSeparator).visibility =
            View.VISIBLE

        // A resId of 0 means no drawable was given, so the row falls back to ic_delete.
        if (mArrayItems[position].resId != 0)
            holder.itemView.findViewById<AppCompatImageView>(id.ivIcon)
                .setImageResource(mArrayItems[position].resId)
        else
            holder.itemView.findViewById<AppCompatImageView>(id.ivIcon)
                .setImageResource(R.drawable.ic_delete)

        // Makes the tapped item the only selected one and reports the list
        holder.itemView.setOnClickListener {

            // Clearing every flag first keeps exactly one item selected. With three items and a
            // tap on index 1, the flags end as false, true, false.
            mArrayItems.forEach {
                it.isSelected = false
            }
            mArrayItems[position].isSelected = true
            notifyDataSetChanged()
            // The listener gets the live list rather than a copy, so any edits it makes also
            // change what this adapter binds next.
            onEditoptionSelectedListener.onEditOptionsSelected(mArrayItems)
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
