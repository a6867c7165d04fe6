/*
 * Displays countries by name as a single-choice list whose state is each Country's isSelected
 * flag, kept in the caller's list. A tap clears every country's flag and sets the tapped one's
 * flag. It then asks for the rows to be rebound and hands the whole list to the listener. No index
 * is passed, so the chosen country is the one whose flag is set.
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
import com.talreRix.listeners.OnCountryCheckedListener
import com.talreRix.models.localModels.Country

class DialogWithCountryListAndRadioButtonAdapter(context: Context, onCountryCheckedListener: OnCountryCheckedListener,
                                                 mArrayItems: ArrayList<Country>) :
        RecyclerView.Adapter<DialogWithCountryListAndRadioButtonAdapter.ViewHolder>() {


    private var listener: OnCountryCheckedListener? = null
    /**
     * Same list object the caller passed in, so the selection flags are shared with the caller.
     */
    private var countries: ArrayList<Country>
    var displayContext: Context
    val context: Context

    init {
        this.displayContext = context
        this.listener = onCountryCheckedListener
        this.countries = mArrayItems
        this.context = context
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.dialog_list_button_tv_name)
                .setText(countries[position].name)
        // The icon follows only the stored flag, so it stays correct when rows are recycled.
        if (countries[position].isSelected){
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_on))
            }
        }else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.ivButtonOff).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_off))
            }
        }

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // Resets every country so the tapped one ends up as the only selected entry.
                for (cntry in countries){
                    cntry.isSelected = false
                }
                // Uses the position captured when this row was bound.
                countries[position].isSelected = true
                // The rebind is requested before the listener is called, unlike the order in the
                // other list adapters.
                notifyDataSetChanged()
                // Sends the full list, with exactly one country flagged after this tap.
                listener?.onCountriesChecked(countries)

            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflates with the adapter's own Context rather than the parent's.
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_dialog_with_list_and_radio_buttons,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return countries.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {


        constructor(itemView: View) : super(itemView) {


        }
    }
}
