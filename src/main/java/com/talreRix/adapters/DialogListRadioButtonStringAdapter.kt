/*
 * Presents plain strings as single-choice rows and tracks the choice by position, not by a flag on
 * the items. A tap stores the tapped position and reports the index and its string to the
 * listener. It then rebinds all rows, so only the row at the stored position shows the "on" radio
 * icon.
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
import com.talreRix.listeners.OnItemCheckedListener

class DialogListRadioButtonStringAdapter(context: Context, onItemCheckedListener: OnItemCheckedListener,
                                         mArrayItems: ArrayList<String>) :
        RecyclerView.Adapter<DialogListRadioButtonStringAdapter.ViewHolder>() {


    private var listener: OnItemCheckedListener? = null
    private var items: ArrayList<String>
    val context: Context
    /**
     * Starts at -1, which matches no row, so every row shows the "off" icon until the first tap.
     */
    private var selectedPosition: Int

    init {
        this.listener = onItemCheckedListener
        this.items = mArrayItems
        this.selectedPosition = -1
        this.context = context
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.dialog_list_button_tv_name)
            .setText(items[position])

        // The icon depends only on comparing positions. For example, if selectedPosition is 2,
        // only the third row gets the "on" drawable.
        if (selectedPosition == position) {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_on))
            }
        } else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_off))
            }
        }

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // This is the position captured when the row was last bound.
                selectedPosition = position
                //notify the listener of the chosen item
                listener?.onItemCheckedDetailed(null, position, items[position], true)
                // Rebinds every row so the old choice switches back to the "off" icon.
                notifyDataSetChanged()
            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflates with the Context given to the adapter, not the parent's context.
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_dialog_with_list_and_radio_buttons,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {


        constructor(itemView: View) : super(itemView) {


        }
    }
}
