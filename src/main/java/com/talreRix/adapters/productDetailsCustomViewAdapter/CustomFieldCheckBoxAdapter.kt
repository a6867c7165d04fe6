/*
 * Shows a read-only list of strings using the same checkbox row layout, writing each string into
 * the row's label. The items list must be non-null whenever the count is requested or a row is
 * bound.
 */
package com.talreRix.adapters.productDetailsCustomViewAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import kotlinx.android.synthetic.main.item_checkbox_content.view.*

class CustomFieldCheckBoxAdapter(
    var items: ArrayList<String>?,
    var context: Context
) : RecyclerView.Adapter<CustomFieldCheckBoxAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.item_checkbox_content,
                parent, false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The checkbox's state and listener are never set here, so a row shows whatever state its
        // inflated or recycled view already holds.
        holder.itemView.tvCheckBoxOptionName.text = items!![position]
    }

    inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

    override fun getItemCount(): Int {
        return items!!.size
    }

}
