/*
 * Shows ListingUnit entries as single-choice rows. Each row is labelled with unitTypeText, or with
 * the translated quantity name when unitType is "custom". The selection lives in each unit's
 * isSelected flag inside the caller's list. A tap clears every flag and sets the tapped unit's
 * flag, then hands the list, the index and the unitType to the listener. Finally it asks for every
 * row to be rebound.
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
import com.talreRix.models.AppConfig.ListingUnit

class DialogListWithRadioButtonAdapter(context: Context, onItemCheckedListener: OnItemCheckedListener,
                                       mArrayItems: ArrayList<ListingUnit>) :
        RecyclerView.Adapter<DialogListWithRadioButtonAdapter.ViewHolder>() {


    private var listener: OnItemCheckedListener? = null
    /**
     * Same list object the caller passed in, so the flag changes are visible to the caller.
     */
    private var units: ArrayList<ListingUnit>
    val context: Context

    init {
        this.listener = onItemCheckedListener
        this.units = mArrayItems
        this.context = context
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.dialog_list_button_tv_name)
                .setText(units[position].unitTypeText)
        // The icon reflects only the stored flag, which keeps the choice correct on recycled rows.
        if (units[position].isSelected){
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_on))
            }
        }else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_off))
            }
        }

        // Custom units replace the label set just above. Their translationData must be non-null,
        // or the !! throws a NullPointerException while binding.
        if (units[position].unitType.equals("custom")){
            viewHolder.itemView.findViewById<TextView>(R.id.dialog_list_button_tv_name)
                .setText(units[position].translationData!!.quantityName)
        }

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // Clears all flags so only the tapped unit stays selected.
                for (p in 0..units.size-1){
                    units[p].isSelected = false
                }
                units[position].isSelected = true

                // Reports the full list, the bound position and the unit's type string, for
                // example "custom", with true marking it as checked.
                listener?.onItemCheckedDetailed(units, position, units[position].unitType, true)
                // Rebinds every row so the icons match the new flags.
                notifyDataSetChanged()
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val  view = LayoutInflater.from(context).inflate(R.layout.item_dialog_with_list_and_radio_buttons, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return units.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView) {

        }
    }
}
