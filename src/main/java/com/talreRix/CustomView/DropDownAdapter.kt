/*
 * Shows each string trimmed in a custom row layout, building the same kind of row for both the
 * selected view and the dropdown rows.
 */
package com.talreRix.CustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.product.raseel.R

class DropDownAdapter(context: Context, layoutResourceId:Int, private val items: List<String?>?) : ArrayAdapter<String>(context, layoutResourceId, items!!) {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position)
    }

    /**
     * Inflates a new row on every call without reusing convertView; a null item sets null text,
     * which a TextView shows as empty.
     */
    private fun createItemView(position: Int): View {
        val inflatedView: View

        inflatedView = inflater.inflate(R.layout.layout_custom_field_drop_down_posting_list_item, null)

        val nameTextView: TextView = inflatedView.findViewById(R.id.tvName)

        val value = items!![position]
        nameTextView.text = value?.trim()

        return inflatedView
    }
}
