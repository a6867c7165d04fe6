/*
 * Lists app categories as selectable items. The item whose id equals selectedId gets the theme
 * background and white text; every other item gets a rounded outline and grey text. A tap reports
 * the category's name and position to the optional listener. selectedId is fixed at construction,
 * so the highlight changes only when a new adapter is built.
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
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.Category

/**
 * categories is declared nullable, yet every use unwraps it with !!, so a non-null list is
 * required before the adapter is attached.
 */
class SelectCategoriesAdapter(private val context: Context,
                              private val categories: ArrayList<Category>?,
                              val listener: OnListItemSelectedListeners?,
                              private val selectedId: Int) : RecyclerView.Adapter<SelectCategoriesAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Cached when the holder is created and used to set the text color.
         */
        val nameView: TextView = view.findViewById(R.id.tvCategoryName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The regex removes Unicode category C characters (control, format and similar) except
        // newline, carriage return and tab. For example, a zero-width space inside a name is
        // dropped while a line break stays.
        viewHolder.itemView.findViewById<TextView>(com.talreRix.R.id.tvCategoryName).text = categories!![position].name.replace("[^\\n\\r\\t\\P{C}]".toRegex(), "")
        // Both branches set the background and the color because a recycled row would otherwise
        // keep the previous highlight.
        if(categories[position].id == selectedId){
            viewHolder.itemView.background = ContextCompat.getDrawable(context, R.drawable.rounded_theme)
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white))
        }else{
            viewHolder.itemView.background = ContextCompat.getDrawable(context, R.drawable.background_round_corners)
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.grey_worm))
        }
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes the unfiltered name, null as the second argument and the position. With
                // no listener the tap does nothing.
                listener?.onListItemSelected(categories!![position].name, null, position)
            }
        })
    }

    override fun getItemCount(): Int {
        return categories!!.size
    }

}
