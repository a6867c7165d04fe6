/*
 * Lists categories as rows showing a name and an icon, and reports row taps to the listener. The
 * list passed to the constructor is held by reference and read on every bind and count. The
 * adapter never changes that list.
 */
package com.talreRix.homepage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.talreRix.homepage.models.CategoriesData
import com.talreRix.listeners.OnListItemSelectedListeners
import kotlinx.android.synthetic.main.home_category_view.view.*

class CategeryAdapter(
    mContext: Context,
    catogeries: ArrayList<CategoriesData.categoriesItem>?,
    listeners: OnListItemSelectedListeners?,
    seletedID: String
) :
    RecyclerView.Adapter<CategeryAdapter.ViewHolder>() {

    // Must be non-null by the time the RecyclerView asks for the count or binds a row, since both
    // use !!.
    var categories: ArrayList<CategoriesData.categoriesItem>? = null
    var context: Context = mContext
    var listener: OnListItemSelectedListeners? = null

    init {
        this.categories = catogeries
        listener = listeners
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.home_category_view, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.nameTV.text = categories!!.get(position).name

        // With a null or empty URL no load starts, so catIV shows the default image.
        Glide.with(context).clear(viewHolder.itemView.catIV)
        viewHolder.itemView.catIV.setImageResource(R.drawable.default_image)
        if (categories!!.get(position).icon_url != null) {
            if (!categories!!.get(position).icon_url.isNullOrEmpty()) {
                Glide.with(context).load(categories!!.get(position).icon_url)
                    .apply(RequestOptions().placeholder(R.drawable.default_image))
                    .into(viewHolder.itemView.catIV)
            }
        }

        // The tap reports the tag "Category", null, and the position captured when the row was
        // bound.
        viewHolder.itemView.setOnClickListener {
            listener?.onListItemSelected("Category", null, position)
        }
    }

    override fun getItemCount(): Int {
        return categories!!.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)


}
