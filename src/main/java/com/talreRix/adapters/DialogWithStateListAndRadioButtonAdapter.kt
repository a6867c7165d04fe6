/*
 * Shows States by name in a dialog list with a radio image per row and enforces a single choice.
 * onBindViewHolder draws each radio from isSelected. The click handler resets all flags, marks the
 * tapped state, refreshes the list and then calls onStateCheckedListener with the shared
 * mArrayItems.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.product.raseel.R
import com.talreRix.R.id
import com.talreRix.listeners.OnStateCheckedListener
import com.talreRix.models.localModels.States

class DialogWithStateListAndRadioButtonAdapter(
    var context: Context,
    var onStateCheckedListener: OnStateCheckedListener,
    var mArrayItems: ArrayList<States>
) : RecyclerView.Adapter<DialogWithStateListAndRadioButtonAdapter.ViewHolder>() {

    /**
     * Fixed at construction, it supplies both the inflater and the radio drawables.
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
            mArrayItems[position].name
        // Both branches set a drawable, so a reused view always matches the bound state's flag
        // rather than an earlier row's.
        if (mArrayItems[position].isSelected)
            holder.itemView.findViewById<AppCompatImageView>(id.ivButtonOff)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        inflateContext,
                        R.drawable.ic_radio_button_on
                    )
                )
        else
            holder.itemView.findViewById<AppCompatImageView>(id.ivButtonOff)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        inflateContext,
                        R.drawable.ic_radio_button_off
                    )
                )

        // Makes the tapped state the only selected one and reports the list
        holder.itemView.setOnClickListener {

            // Unchecks every state before checking the tapped one. For example, if index 0 was
            // selected and index 2 is tapped, only index 2 stays true.
            mArrayItems.forEach {
                it.isSelected = false
            }
            mArrayItems[position].isSelected = true
            notifyDataSetChanged()
            // Called after the refresh, with the same list instance the adapter keeps binding
            // from.
            onStateCheckedListener.onStatesChecked(mArrayItems)
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
