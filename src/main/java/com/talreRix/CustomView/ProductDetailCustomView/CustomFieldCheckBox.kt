/*
 * Inflates the checkbox custom-field layout once, when the object is built. bind fills the heading
 * from the field's cname and gives the string list to a CustomFieldCheckBoxAdapter, laid out by a
 * CustomGridLayoutManager with scrolling turned off. It then returns the same root view for the
 * caller to place.
 */
package com.talreRix.CustomView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.adapters.productDetailsCustomViewAdapter.CustomFieldCheckBoxAdapter
import com.talreRix.models.product.CustomFieldValue
import com.talreRix.plugin.CustomGridLayoutManager

class CustomFieldCheckBox(val context: Context) {
    /**
     * Inflated with no parent, so nothing attaches it; the caller must add the view that bind
     * returns to a container.
     */
    val rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null)
    val headNameText = rootView.findViewById<TextView>(R.id.tvHeadName)
    val contentRecycler = rootView.findViewById<RecyclerView>(R.id.rvCheckBoxContent)
    private var adapter : CustomFieldCheckBoxAdapter?=null


    fun bind(customFieldValue: CustomFieldValue, list: ArrayList<String>?): View {
        headNameText.text = customFieldValue.cname
        // Every bind call sets a new layout manager and adapter, replacing any from an earlier
        // call. The cast on the next line depends on the manager assigned here.
        contentRecycler.layoutManager = CustomGridLayoutManager(context)
        (contentRecycler.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        adapter = CustomFieldCheckBoxAdapter(list, context)
        contentRecycler.adapter = adapter
        return rootView
    }

}
