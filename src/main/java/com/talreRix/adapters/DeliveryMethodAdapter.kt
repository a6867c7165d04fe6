/*
 * Shows delivery methods as rows, each with a label and a radio button, and leaves only the tapped
 * row selected. The adapter works on the list object it was given, so the isSelected changes it
 * makes are visible to whoever owns that list. A tap clears every item's flag, sets the tapped
 * item's flag, and asks for all rows to be rebound. It then tells the listener whether the chosen
 * method's id is something other than "delivery".
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.product.raseel.R
import com.talreRix.listeners.OnDeliveryMethodSelected
import com.talreRix.models.localModels.DeliveryMethodModel

class DeliveryMethodAdapter(context: Context, arrayListDeliveryMethod: ArrayList<DeliveryMethodModel>,
                            onDeliveryMethodSelected: OnDeliveryMethodSelected): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the caller's own list rather than a copy, so flag changes made here affect the
     * caller's items.
     */
    var deliveryMethods = arrayListDeliveryMethod
    var listener = onDeliveryMethodSelected
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val  view = LayoutInflater.from(parent.context).inflate(R.layout.item_delivery_method, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return deliveryMethods.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvDeliveryMethod).text = deliveryMethods[position].method
        // The radio button only mirrors isSelected. It is set again on every bind because a
        // recycled row still shows the state of the item it held before.
        holder.itemView.findViewById<RadioButton>(R.id.rbDeliveryMethod).isChecked = deliveryMethods[position].isSelected

        // Each bind installs a new click listener that captures this row's position at bind time.
        holder.itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {

                //Uncheck all items
                for (item in 0..deliveryMethods.size-1){
                    deliveryMethods[item].isSelected = false
                }
                //Check the selected one
                if (deliveryMethods[position].isSelected){
                    deliveryMethods[position].isSelected = true
                }else{
                    deliveryMethods[position].isSelected = true
                }
                // Rebinds every row, so the radio button of the previously chosen method turns
                // off.
                notifyDataSetChanged()

                //notify the listener that the delivery method is selected
                if (deliveryMethods[position].isSelected){
                    // Sends false when the chosen id is "delivery" and true for any other id. In
                    // both cases the whole list goes with it.
                    if (deliveryMethods[position].id == "delivery"){
                        listener?.onDeliveryMethodsSelected(false, deliveryMethods)
                    }else{
                        listener?.onDeliveryMethodsSelected(true, deliveryMethods)
                    }

                }
            }

        })
    }

    inner class ViewHolder(v: View):RecyclerView.ViewHolder(v){
        init {
            val button = v.findViewById<RadioButton>(R.id.rbDeliveryMethod)
            val text = v.findViewById<TextView>(R.id.tvDeliveryMethod)
        }
    }
}
