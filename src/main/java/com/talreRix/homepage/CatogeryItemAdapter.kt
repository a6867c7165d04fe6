/*
 * Displays product listings as grid cards in a RecyclerView and lets the user open or favourite
 * each one. onCreateViewHolder inflates the card and refreshes the shared showComments and
 * appConfig fields from the app config. onBindViewHolder then reads those fields, so binding
 * relies on a holder having been created first. onBindViewHolder fills each card from products,
 * passes taps on the card to listener with catName, and sends heart taps to hitFavouriteApi. On
 * success, that call updates the product in place and rebinds its row.
 */
package com.talreRix.homepage

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.CustomView.ratingBar.CustomRatingBar
import com.talreRix.Utility.Log
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import java.util.ArrayList

class CatogeryItemAdapter(
    private var context: Context, private var products: ArrayList<ProductDescription>?,
    var listener: OnListItemSelectedListeners?, var catName: String
) :
    RecyclerView.Adapter<CatogeryItemAdapter.ViewHolder>() {
    /**
     * Set in onCreateViewHolder, and dereferenced with !! in onBindViewHolder for the featured
     * badge.
     */
    var appConfig: AppConfig? = null
    /**
     * Decides whether the review count line is shown, and stays true until the first holder is
     * created.
     */
    var showComments: Boolean = true
    /**
     * Rebinds only the row at position, which reruns onBindViewHolder for it.
     */
    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.nameView.text = products!![position].title
        // The lambda captures position as it was at bind time, and the listener receives that
        // index with a one-element list holding the product.
        viewHolder.parentLayout.setOnClickListener {
            val mList: ArrayList<Any> = ArrayList()
            mList.add(products!![position])
            listener!!.onListItemSelected(catName, mList, position)
        }

        // nameView is this same TextView, so this replaces the plain title set above with one
        // whose first letter is capitalised.
        viewHolder.itemView.findViewById<TextView>(R.id.tvProductNameGrid).text = products!![position].title?.capitalize()
        viewHolder.itemView.findViewById<TextView>(R.id.tvLocationGrid).text  = products!![position].location?.googleAddress
        // The price line shows only when priceEnabled is exactly true, so null counts as disabled.
        viewHolder.itemView.findViewById<TextView>(R.id.tvStartingPriceGrid).setVisibility(if (products!![position].priceEnabled == true) View.VISIBLE else View.GONE)
        var unitType = ""
        var customUnitName: String? = ""
        var priceInDecimals: String
        unitType = products!![position].unitType ?: ""
        customUnitName = products!![position].unitName
        priceInDecimals = products!![position].priceInDecimals
        // A custom unit uses unitName, any other non-empty unitType uses unitTypeText, and
        // otherwise the bare formatted price is shown. For example, unitType "custom" with
        // unitName "box" gives the formatted price followed by "/Box".
        if (unitType.isNotEmpty() && unitType == "custom" && customUnitName != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvStartingPriceGrid).setText((Utils.formatCurrency(context, priceInDecimals).toString() + "/" + customUnitName!!.capitalize()).capitalize())
        } else if (unitType.isNotEmpty() && products!![position].unitTypeText != null && products!![position].unitTypeText!!.isNotEmpty()) {
            viewHolder.itemView.findViewById<TextView>(R.id.tvStartingPriceGrid).setText((Utils.formatCurrency(context, priceInDecimals).toString() + "/" + products!![position].unitTypeText!!.capitalize()).capitalize())
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.tvStartingPriceGrid).setText(Utils.formatCurrency(context, priceInDecimals))
        }
        viewHolder.itemView.findViewById<CustomRatingBar>(R.id.rbProductRatingGrid).setScore((products!![position].listAvgRating!!))

        // The rating bar is hidden for a zero average, so unrated listings show no stars.
        if (products!![position].listAvgRating!!.toFloat() > 0) {
            viewHolder.itemView.findViewById<CustomRatingBar>(R.id.rbProductRatingGrid).visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<CustomRatingBar>(R.id.rbProductRatingGrid).visibility = View.GONE
        }
        // The count and label are joined by one space, so a reviewCount of 3 gives "3 " followed
        // by the review string.
        viewHolder.itemView.findViewById<TextView>(R.id.tvReviewsGrid).text = products!![position].reviewCount.toString() + " " + context!!.getString(
            R.string.review
        )

        if(showComments){
            viewHolder.itemView.findViewById<TextView>(R.id.tvReviewsGrid).visibility = View.VISIBLE
        }else{
            viewHolder.itemView.findViewById<TextView>(R.id.tvReviewsGrid).visibility = View.GONE
        }

        Log.debug("login us id", Dependencies.getPersonId(context))
        Log.debug("post listing us id", products!![position].person!!.id.toString() + "")
        // The heart is hidden for guests, for the viewer's own listing and when isFavorite is
        // null. Otherwise it shows the same icon, tinted red when favourite and hint-coloured when
        // not.
        if (Dependencies.isLoggedIn(context)) {
            if (products!![position].person!!.id.equals(Dependencies.getPersonId(context))) {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_likeGrid).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_likeGrid).visibility = View.VISIBLE
                if (products!![position].isFavorite != null) {
                    if (products!![position].isFavorite!!) {
                        viewHolder.itemView.findViewById<ImageView>(R.id.favImg).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.likered))
                        viewHolder.itemView.findViewById<ImageView>(R.id.favImg).setColorFilter(ContextCompat.getColor(context, R.color.color_red))
                        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_likeGrid).visibility = View.VISIBLE
                    } else {
                        viewHolder.itemView.findViewById<ImageView>(R.id.favImg).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.likered))
                        viewHolder.itemView.findViewById<ImageView>(R.id.favImg).setColorFilter(ContextCompat.getColor(context, R.color.edit_text_hint_color))
                        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_likeGrid).visibility = View.VISIBLE
                    }
                } else {
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_likeGrid).visibility = View.GONE
                }
            }
        } else {
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_likeGrid).visibility = View.GONE
        }
        if (products!![position].listingImages!!.size > 0) {
            if (!Utils.isNullOrEmpty(products!![position].listingImages?.get(0)?.getImageUrl)) {

                val imageUrl = products!![position].listingImages?.get(0)?.getImageUrl
                // Loading is deferred with post, and the tag check drops the load if this holder
                // has since been rebound to another position. The tag is assigned further below,
                // before the posted block runs on the main thread.
                viewHolder.itemView.findViewById<ImageView>(R.id.ivProductGrid).post {
                    if (viewHolder.itemView.tag != position) return@post
                    try {
                        Glide.with(context).load(imageUrl).apply(RequestOptions().placeholder(R.drawable.default_image))
                            .into(viewHolder.itemView.findViewById<ImageView>(R.id.ivProductGrid))
                    } catch (ex: Exception) {
                        // Any exception thrown while starting the Glide request falls back to the
                        // default image.
                        Glide.with(context).load(R.drawable.default_image).apply(RequestOptions().placeholder(R.drawable.default_image))
                            .into(viewHolder.itemView.findViewById<ImageView>(R.id.ivProductGrid))
                    }
                }


            } else {
                viewHolder.itemView.findViewById<ImageView>(R.id.ivProductGrid).setImageResource(R.drawable.default_image)
            }
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.ivProductGrid).setImageResource(R.drawable.default_image)
        }

        // Records which position this holder currently shows, which the posted image loader above
        // compares against.
        viewHolder.itemView.tag = position
        // No-op: selection is handled by the parent layout listener
        viewHolder.itemView.setOnClickListener({ view: View? ->
        })

        // enable is the inverse of the current state: 0 removes the favourite and 1 adds it.
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_likeGrid).setOnClickListener { view: View? ->
            val enable: Int? = if (products!![position].isFavorite!!) 0 else 1
            hitFavouriteApi(products!![position].listingId, enable, viewHolder.itemView, position, viewHolder.adapterPosition)
        }

        // The featured badge needs isFeatured equal to 1 and featured listings enabled in the app
        // config.
        if (products!![position].isFeatured != null && products!![position].isFeatured == 1 && appConfig!!.featureListingEnabled == true) {
            viewHolder.itemView.findViewById<TextView>(R.id.iv_featuregrid).visibility = View.VISIBLE
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.iv_featuregrid).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The config is reread on every holder creation, so later binds see the latest
        // showComments and appConfig values.
        showComments = Dependencies.getAppConfig(context).showComments!!
        appConfig = Dependencies.getAppConfig(context)
        val view = LayoutInflater.from(context).inflate(R.layout.post_listing_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // products must be non-null whenever RecyclerView asks for the count.
        return products!!.size
    }

    /**
     * Caches three views, while onBindViewHolder looks the others up by id on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var parentLayout: LinearLayout
        var nameView: TextView
        var imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.ivProductGrid)
            parentLayout = itemView.findViewById(R.id.parentLL)
            nameView = itemView.findViewById(R.id.tvProductNameGrid)
        }
    }

    /**
     * Builds the request from the listing id, the signed-in person's id and session token, the
     * enable flag and the device code, then sends it asynchronously.
     */
    private fun hitFavouriteApi(listingId: Int?, enable: Int?, view: View, position: Int, holderPosition: Int) {
        val params: CommonParams = CommonParams.Builder()
            .add("listing_id", listingId.toString() + "")
            .add("person_id", Dependencies.getPersonId(context))
            .add("session_token", Dependencies.getSessionToken(context))
            .add("enable", enable!!)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        val apiService = RestClient.getApiInterface(context)
        // The cast requires context to be an Activity (or null).
        apiService.updatefavourite(params.map).enqueue(object : ResponseResolver<BaseModel>(context as Activity?, false, true) {
            // A failure is only logged, so the product's isFavorite and the heart's tint stay as
            // they were.
            override fun failure(error: APIError) {
                Log.debug("favourite", error.toString() + "")
            }

            override fun success(baseModel: BaseModel) {
                // Local state changes only after the server accepts, and notifyItemChanged rebinds
                // the row so the heart tint follows. position is the bind-time index captured by
                // the click.
                products?.get(position)?.isFavorite = enable == 1
                notifyItemChanged(position)
            }
        })
    }

}
