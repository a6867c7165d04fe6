/*
 * Builds the home screen as a list of titled sections, each holding its own inner RecyclerView.
 * For each CategoryListings entry it creates at most one inner adapter per kind of data:
 * categories, locations or listings. It stores each adapter on the entry, so later binds reuse it
 * instead of rebuilding it. The section's position decides which stored adapter is shown, and the
 * same listener is handed to all inner adapters.
 */
package com.talreRix.homepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.homepage.models.CategoryListings
import com.talreRix.listeners.OnListItemSelectedListeners

class CustomeCatogeryAdapter(
    mContext: Context,
    catogeries: ArrayList<CategoryListings>?,
    listeners: OnListItemSelectedListeners?,
    type: Int
) :
    RecyclerView.Adapter<CustomeCatogeryAdapter.ViewHolder>() {

    var categoryListings: ArrayList<CategoryListings>? = null
    var context: Context = mContext
    var listener: OnListItemSelectedListeners? = null

    init {
        this.categoryListings = catogeries
        listener = listeners
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.home_product_view, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // An adapter is created only when its data is present, so an entry with null data keeps a
        // null adapter and is checked again on the next bind.
        if (categoryListings!![position].catogeryAdapter == null) {
            if (categoryListings!![position].catogeryData != null) {
                categoryListings!![position].catogeryAdapter =
                    CategeryAdapter(context, categoryListings!![position].catogeryData!!.categoriesList, listener,"0")
            }
        }

        if (categoryListings!![position].locationAdapter == null) {
            if (categoryListings!![position].locationsData != null) {
                categoryListings!![position].locationAdapter =
                    LocationAdapter(context, categoryListings!![position].locationsData!!.locationList, listener,0)
            }
        }

        if (categoryListings!![position].itemAdapter == null) {
            if (categoryListings!![position].listingData != null) {
                categoryListings!![position].itemAdapter =
                    CatogeryItemAdapter(context, categoryListings!![position].listingData!!.listings, listener,position.toString())
            }
        }

        // Only position 0 can show categories, and only position 1 can show locations. Any other
        // position, or either of those two when its data is null, falls back to itemAdapter, which
        // may be null and leave the section empty. For example, an entry at position 2 that has
        // category data still shows itemAdapter.
        if(categoryListings!![position].catogeryData != null && position==0) {
            viewHolder.categoryRecyclerView.adapter = categoryListings!![position].catogeryAdapter

        }else if(categoryListings!![position].locationsData != null && position==1){
            viewHolder.categoryRecyclerView.adapter = categoryListings!![position].locationAdapter
        }
        else {
            viewHolder.categoryRecyclerView.adapter = categoryListings!![position].itemAdapter
        }
        viewHolder.titleView.text = categoryListings!![position].title
        // The property and the ViewCompat call both turn off nested scrolling on the inner list,
        // so scroll gestures go to the outer list.
        viewHolder.categoryRecyclerView.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(viewHolder.categoryRecyclerView, false)
    }

    override fun getItemCount(): Int {
        return categoryListings!!.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!){
        /**
         * Both views are looked up once per holder, so home_product_view must contain
         * categoryOneRV and categoryTV.
         */
        val categoryRecyclerView: RecyclerView = itemView!!.findViewById(R.id.categoryOneRV)
        val titleView: TextView = itemView!!.findViewById(R.id.categoryTV)
    }
}
