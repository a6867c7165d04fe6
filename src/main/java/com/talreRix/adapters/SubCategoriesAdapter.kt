/*
 * Lists listing shapes as selectable items. It highlights the one whose id equals selectedId with
 * the theme background and white text, and draws the rest grey on a rounded outline. Each tap
 * hands the chosen name, the whole shape list and the position to a required listener. The list
 * and the selection are fixed at construction, and the adapter never edits either.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.listeners.OnSubCategorySelected
import com.talreRix.models.AppConfig.ListingShape

class SubCategoriesAdapter(private val context: Context,
                           val listingShapes: ArrayList<ListingShape>,
                           val listener: OnSubCategorySelected,
                           private val selectedId: Int) : RecyclerView.Adapter<SubCategoriesAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Cached once per holder and used only for the text color.
         */
        val nameView: TextView = view.findViewById(R.id.tvCategoryName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        // A null name leaves the text null through ?., while other names lose their category C
        // characters apart from newline, carriage return and tab.
        viewholder.itemView.findViewById<TextView>(com.talreRix.R.id.tvCategoryName).text = listingShapes[position].name?.replace("[^\\n\\r\\t\\P{C}]".toRegex(), "")
        // Setting both background and color on every bind keeps recycled rows from showing a stale
        // highlight.
        if(listingShapes[position].id == selectedId){
            viewholder.itemView.background = ContextCompat.getDrawable(context, R.drawable.rounded_theme)
            viewholder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white))
        }else{
            viewholder.itemView.background = ContextCompat.getDrawable(context, R.drawable.background_round_corners)
            viewholder.nameView.setTextColor(ContextCompat.getColor(context, R.color.grey_worm))
        }
        viewholder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Here the name must be non-null, unlike during binding. The full list goes along
                // so the receiver can read the chosen shape at position.
                listener.onSubCategorySelected(listingShapes[position].name!!, listingShapes, position)
            }
        })
    }

    override fun getItemCount(): Int {
        // Follows the list's current size, so the list should not change without notifying the
        // adapter.
        return listingShapes.size
    }

}
