/*
 * Shows locations as rows with an image and a name, and reports row taps to the listener.
 * onBindViewHolder pulls the image URL and the title from each item and hands them to
 * bindLocation. bindLocation loads the image and sets the text.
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
import com.talreRix.homepage.models.LocationsData
import com.talreRix.listeners.OnListItemSelectedListeners
import kotlinx.android.synthetic.main.home_location_view.view.*

class LocationAdapter(
    mContext: Context,
    locationList: ArrayList<LocationsData.LocationItem>?,
    listeners: OnListItemSelectedListeners?,
    type: Int
) :
    RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    var locations: ArrayList<LocationsData.LocationItem>? = null
    var context: Context = mContext
    var listener: OnListItemSelectedListeners? = null

    init {
        this.locations = locationList
        listener = listeners
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.home_location_view, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Both fields are asserted non-null, so an item missing either one throws here instead of
        // showing a blank row.
        val imageURL = locations!!.get(position).imageURL!!
        val title = locations!!.get(position).title!!
        bindLocation(imageURL, viewHolder, title)
        viewHolder.itemView.setOnClickListener {
            // The tap reports the tag "Location", null, and the position captured at bind time.
            listener?.onListItemSelected("Location", null, position)
        }
    }
    override fun getItemCount(): Int {
        return locations!!.size
    }

    fun bindLocation(imageUrl: String, holder: ViewHolder, title: String) {

        // The image is centre-cropped into the view, with the default image shown until loading
        // ends. Loading into the same view replaces any earlier request for a recycled row.
        Glide.with(context)
            .load(imageUrl)
            .centerCrop()
            .apply(RequestOptions().placeholder(R.drawable.default_image))
            .into(holder.itemView.image)

        holder.itemView.locationNameTV.text = title

    }
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)


}
