/*
 * Lists payment methods as single-choice rows, with selectedPosition naming the row whose radio
 * button is checked. A tap stores that row as selected, hands the listener a one-element list
 * holding its PaymentMethodModel plus the position, and then rebinds every row so only the new
 * choice stays checked.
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
import com.talreRix.listeners.OnPaymentMethodSelected
import com.talreRix.models.localModels.PaymentMethodModel
import kotlinx.android.synthetic.main.item_delivery_method.view.*

class PaymentMethodAdapter(
    context: Context,
    val paymentMethods: ArrayList<PaymentMethodModel>,
    val listener: OnPaymentMethodSelected,
    var selectedPosition: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_delivery_method, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return paymentMethods.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding reads the views through the synthetic properties on itemView, not through the
        // ViewHolder's fields.
        holder.itemView.tvDeliveryMethod.text = paymentMethods[position].method
        // Set on every bind so recycled rows lose an old check; a selectedPosition matching no
        // row, such as -1, leaves all unchecked.
        holder.itemView.rbDeliveryMethod.isChecked = selectedPosition == position

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // position is the value captured at bind time. With row 2 selected, tapping row 0
                // sets selectedPosition to 0, and the full rebind then unchecks row 2 and checks
                // row 0.
                selectedPosition = position
                var selectedItem = ArrayList<PaymentMethodModel>()
                selectedItem.add(paymentMethods.get(position))
                listener.onPaymentMethodSelected(selectedItem, position)
                notifyDataSetChanged()
            }

        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rbDeliverymethod: RadioButton = itemView.findViewById(R.id.rbDeliveryMethod)
        val tvDeliveryMethod: TextView = itemView.findViewById(R.id.tvDeliveryMethod)
    }
}
