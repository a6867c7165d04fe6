/*
 * Shows product listings in a RecyclerView as either full-width list rows or grid cards, filling
 * in title, address, price, rating, review count, favourite heart, featured and sold-out tags and
 * an optional distance label. updateProducts swaps in a new list and layout flag and redraws every
 * row. onCreateViewHolder reloads app config and login state before inflating one of two layouts,
 * and onBindViewHolder reads that state. Row taps go to the listener, and the view-prices button
 * opens a DayTimeDialog. A heart tap calls hit_FavouriteApi, which on success either removes the
 * row or flips the product's favourite flag.
 */
package com.talreRix.homepage

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.talreRix.Utility.Log
import com.talreRix.activity.FavouritesActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.DayTimeDialog
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.bridenia.utility.Utils
import kotlinx.android.synthetic.main.item_all_product_listview_listing.view.*
import kotlinx.android.synthetic.main.post_listing_view.view.*

class ProductListAdapter(var mContext: Activity,
                         var productList: ArrayList<ProductDescription>,
                         var listener: OnListItemSelectedListeners?,
                         var catName: String,
                         var isListLayout: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Stays null until the first onCreateViewHolder call, and binding dereferences it with !!.
    // RecyclerView creates a holder before it binds one, so the first bind already finds it set.
    private var appConfig: AppConfig? = null
    // Paired with gridViewType (1) in the companion object. getItemViewType returns one of the two
    // for every position, so all rows share one layout at a time.
    private val listViewType = 0
    // Off until setDistanceEnabled turns it on. While false, both layouts hide the distance label.
    private var distanceEnabled: Boolean = false
    // Reloaded from Dependencies on every update call and on each holder creation. While false,
    // the heart is hidden on every row.
    private var isFavLoggedIn: Boolean = false
    // Defaults to true but is overwritten from app config each time a holder is created. It
    // decides whether the review count text is shown.
    private var showComments: Boolean = true

    // Does not notify the adapter, so rows already on screen keep their old distance label until
    // they are bound again.
    fun setDistanceEnabled(distanceEnabled : Boolean) {
        this.distanceEnabled = distanceEnabled
        this.isFavLoggedIn = Dependencies.isLoggedIn(mContext)
    }

    // Ignores position, so the layout depends only on the current isListLayout flag.
    override fun getItemViewType(position: Int): Int {
        return if (isListLayout) listViewType else gridViewType
    }

    // Asks RecyclerView to call onBindViewHolder again for this one position only.
    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * @param allProductList
     * product arraylist which needs to show  in both grid and list view layout
     * @param isListLayout
     * flag to manage if layout is list or grid
     */
    fun updateProducts(
        allProductList: ArrayList<ProductDescription>,
        isListLayout: Boolean
    ) {
        // Keeps the caller's list object itself, so later changes the caller makes to it appear on
        // the next bind.
        this.productList = allProductList
        this.isListLayout = isListLayout
        this.isFavLoggedIn = Dependencies.isLoggedIn(mContext)
        // A full redraw is needed because isListLayout may have flipped. Rows then need holders of
        // the other view type, which single-item notifications would not produce.
        this.notifyDataSetChanged()
    }
    fun updateProductsAt(
        allProductList: ArrayList<ProductDescription>,position : Int
    ) {
        // Only the given position is redrawn. If the new list differs elsewhere or in size, other
        // rows keep stale content until they are rebound.
        this.productList = allProductList
        this.isFavLoggedIn = Dependencies.isLoggedIn(mContext)
        this.refreshItem(position)
    }


    override fun onCreateViewHolder (parent: ViewGroup,
                                      viewType: Int): RecyclerView.ViewHolder {
        // This is where we inflate the layout
        showComments = Dependencies.getAppConfig(mContext).showComments!!
        appConfig = Dependencies.getAppConfig(mContext)
        isFavLoggedIn = Dependencies.isLoggedIn(mContext)

        // Uses the list layout for view type 0 and the grid card layout otherwise.
        return if (viewType == listViewType) {
            val itemView: View = LayoutInflater.from(parent!!.context).inflate(R.layout.item_all_product_listview_listing, parent, false)
            ViewHolderList(itemView)
        } else {
            val itemView: View = LayoutInflater.from(parent!!.context).inflate(R.layout.post_listing_view, parent, false)
            ViewHolder(itemView)
        }
    }


    override fun onBindViewHolder (holder: RecyclerView.ViewHolder,
                                    position: Int) {

        // Binds the list layout. Every field here comes from productList at the bind-time
        // position, and several use !!, so a null title, rating, priceEnabled, unitType, person or
        // inventoryEnabled throws.
        if (holder.itemViewType == listViewType) {
            holder.itemView.tvProductNameList.text = productList[position].title!!
            holder.itemView.tvLocationList.text = productList[position].location?.googleAddress

            if (productList.size > 0) {
                if (showComments) {
                    holder.itemView.tvReviewsList.visibility = View.VISIBLE
                } else {
                    holder.itemView.tvReviewsList.visibility = View.GONE
                }
                // "dateTime" listings have no single price: the starting price is hidden and a
                // view-prices button is shown instead. For other units the price shows only when
                // priceEnabled is true.
                if (productList[position].unitType == "dateTime") {
                    holder.itemView.tvStartingPriceList.visibility = View.GONE
                    holder.itemView.viewPricesTV.visibility = View.VISIBLE
                } else {
                    holder.itemView.viewPricesTV.visibility = View.GONE
                    if (!productList[position].priceEnabled!!)
                        holder.itemView.tvStartingPriceList.visibility = View.GONE
                    else
                        holder.itemView.tvStartingPriceList.visibility = View.VISIBLE
                }
                // The score is always set, but the bar is shown only for a rating above 0, so an
                // unrated listing shows no stars.
                holder.itemView.rbProductRatingList.setScore(productList[position].listAvgRating!!)
                if (productList[position].listAvgRating!! > 0) {
                    holder.itemView.rbProductRatingList.visibility = View.VISIBLE
                } else {
                    holder.itemView.rbProductRatingList.visibility = View.GONE
                }
                holder.itemView.tvReviewsList.text = productList[position].reviewCount.toString() + " " + mContext.getString(R.string.review)

                // The tag records which position this recycled view currently shows, so the
                // deferred image load below can detect reuse.
                holder.itemView.tag = position
                if (productList.size > 0) {
                    if (productList[position].listingImages?.size!! > 0 && !Utils.isNullOrEmpty(productList[position].listingImages?.get(0)?.getImageUrl)) {
                        val imageUrl = productList[position].listingImages?.get(0)?.getImageUrl
                        // The Glide load is deferred to the view's message queue. If the holder is
                        // bound to 3, then reused for 10 before the post runs, the tag reads 10,
                        // 10 != 3, and the stale load is skipped.
                        holder.itemView.ivProductList.post {
                            if (holder.itemView.tag != position) return@post
                            Glide.with(mContext)
                                    .load(imageUrl)
                                    .apply(RequestOptions().placeholder(R.drawable.default_image))
                                    .into(holder.itemView.ivProductList)
                        }
                    } else {
                        holder.itemView.ivProductList.setImageResource(R.drawable.default_image)
                    }
                } else {
                    holder.itemView.ivProductList.setImageResource(R.drawable.default_image)
                }
                // The lambda captures the bind-time position. The bounds check keeps a shrunken
                // list from throwing. The listener receives catName, null and that position.
                holder.itemView.setOnClickListener {
                    if (listener != null) {
                        if (position >= 0 && position < productList.size) {
                            listener!!.onListItemSelected(catName, null, position)
                        }
                    }
                }
                // The heart is hidden on the signed-in person's own listing. For other listings it
                // shows only when logged in and isFavorite is non-null. Both states use the same
                // drawable: red tint for favourites, hint colour otherwise.
                if (productList[position].person!!.id!! == Dependencies.getPersonId(mContext)) {
                    holder.itemView.rl_likelist.visibility = View.GONE
                } else {
                    if (isFavLoggedIn) {
                        if (productList[position].isFavorite == null) {
                            holder.itemView.rl_likelist.visibility = View.GONE
                        } else {
                            holder.itemView.rl_likelist.visibility = View.VISIBLE
                            if (productList[position].isFavorite!!) {
                                holder.itemView.favIV.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.likered))
                                holder.itemView.favIV.setColorFilter(ContextCompat.getColor(mContext, R.color.red_heart))
                            } else {
                                holder.itemView.favIV.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.likered))
                                holder.itemView.favIV.setColorFilter(ContextCompat.getColor(mContext, R.color.edit_text_hint_color))
                            }
                        }
                    } else {
                        holder.itemView.rl_likelist.visibility = View.GONE
                    }
                }

                // Builds price text as formatted price, "/" and a unit label. For unitType
                // "custom" with unitName " box ", the result is the price followed by "/box". Any
                // other non-empty unit uses unitTypeText instead, and an empty unitType gives the
                // bare price.
                if (productList[position].unitType!!.isNotEmpty()) {
                    if (productList[position].unitType == "custom" && productList[position].unitName != null) {
                        holder.itemView.tvStartingPriceList.text = (Utils.formatCurrency(mContext, productList[position].priceInDecimals) + "/" + productList[position].unitName?.trim()).trim()
                    } else {
                        holder.itemView.tvStartingPriceList.text = (Utils.formatCurrency(mContext, productList[position].priceInDecimals) + "/" + productList[position].unitTypeText?.trim()).trim()
                    }
                } else {
                    holder.itemView.tvStartingPriceList.text = Utils.formatCurrency(mContext, productList[position].priceInDecimals)
                }

                // Sends 0 to remove a favourite and 1 to add one. The heart is visible only when
                // isFavorite is non-null, so the !! here runs on a tapped, visible heart.
                holder.itemView.rl_likelist.setOnClickListener {
                    if (position >= 0 && position < productList.size) {
                        val favorite = if (productList[position].isFavorite!!) 0 else 1
                        hit_FavouriteApi(productList[position].listingId, favorite, holder.itemView, position, holder.itemViewType)
                    }
                }
            }

            // Making feature tag visible for featured product
            if (productList[position].isFeatured != null && productList[position].isFeatured == 1 && appConfig!!.featureListingEnabled == true) {
                holder.itemView.iv_featurelist.visibility = View.VISIBLE
            } else {
                holder.itemView.iv_featurelist.visibility = View.GONE
            }

            // Setting distance  label
            if (distanceEnabled && productList[position].distance != null && productList[position].distance!!.toInt() >= 0) {
                holder.itemView.locationDistancelist.visibility = View.VISIBLE
                // Any distanceUnit starting with "imperial" is shown in miles, and every other
                // value in kilometres.
                if (appConfig!!.marketplaceConfigurations!!.distanceUnit.startsWith("imperial")) {
                    holder.itemView.locationDistancelist.text = String.format("%.2f", productList[position].distance) + mContext.getString(R.string.miles_away)
                } else {
                    holder.itemView.locationDistancelist.text = String.format("%.2f", productList[position].distance) + mContext.getString(R.string.kms_away)
                }
            } else {
                holder.itemView.locationDistancelist.visibility = View.GONE
            }
            // Setting distance  label ends


            // Making product sold out tag visible for sold product
            if (productList[position].inventoryEnabled!! && productList[position].availableQuantity != null && productList[position].availableQuantity == 0) {
                if (productList[position].unitType == "day" || productList[position].unitType == "night") {
                    holder.itemView.soldOutlistIV.visibility = View.GONE
                } else {
                    holder.itemView.soldOutlistIV.visibility = View.VISIBLE
                }
            } else {
                holder.itemView.soldOutlistIV.visibility = View.GONE
            }
            // Making product sold out tag visible for sold product ends


            holder.itemView.viewPricesTV.setOnClickListener {
                if (position >= 0 && position < productList.size) {
                    val manager = (mContext as FragmentActivity).supportFragmentManager
                    val myDialogFragment = DayTimeDialog(productList[position].listingDatetimePices)
                    myDialogFragment.show(manager, "")
                }
            }
        } else if (holder.itemViewType == gridViewType) {
            (holder as ViewHolder).rootLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            holder.itemView.tvProductNameGrid.text = productList[position].title
            holder.itemView.tvLocationGrid.text = productList[position].location?.googleAddress

            if (productList.size > 0) {

                // Making view prices button visible for datetime price
                if (productList[position].unitType == "dateTime") {
                    holder.itemView.tvStartingPriceGrid.visibility = View.GONE
                    holder.itemView.viewPricesGTV.visibility = View.VISIBLE
                } else {
                    holder.itemView.viewPricesGTV.visibility = View.GONE
                    if (!productList[position].priceEnabled!!)
                        holder.itemView.tvStartingPriceGrid.visibility = View.GONE
                    else
                        holder.itemView.tvStartingPriceGrid.visibility = View.VISIBLE
                }
                // Making view prices button visible for datetime price ends


                if (productList[position].unitType!!.isNotEmpty()) {
                    if (productList[position].unitType == "custom" && productList[position].unitName != null) {
                        holder.itemView.tvStartingPriceGrid.text = (Utils.formatCurrency(mContext, productList[position].priceInDecimals) + "/" + productList[position].unitName?.trim()).trim()

                    } else {
                        holder.itemView.tvStartingPriceGrid.text = (Utils.formatCurrency(mContext, productList[position].priceInDecimals) + "/" + productList[position].unitTypeText?.trim()).trim()
                    }
                } else {
                    holder.itemView.tvStartingPriceGrid.text = Utils.formatCurrency(mContext, productList[position].priceInDecimals)
                }

                holder.itemView.rbProductRatingGrid.setScore(productList[position].listAvgRating!!)
                if (productList[position].listAvgRating!! > 0) {
                    holder.itemView.rbProductRatingGrid.visibility = View.VISIBLE
                } else {
                    holder.itemView.rbProductRatingGrid.visibility = View.GONE
                }

                holder.itemView.tvReviewsGrid.text = productList[position].reviewCount.toString() + " " + mContext.getString(R.string.review)
                if (showComments) {
                    holder.itemView.tvReviewsGrid.visibility = View.VISIBLE
                } else {
                    holder.itemView.tvReviewsGrid.visibility = View.GONE
                }

                // Same heart visibility and tint rules as the list branch, applied to the grid's
                // heart views.
                if (productList[position].person!!.id!! == Dependencies.getPersonId(mContext)) {
                    holder.itemView.rl_likeGrid.visibility = View.GONE
                } else {
                    if (isFavLoggedIn) {
                        if (productList[position].isFavorite == null) {
                            holder.itemView.rl_likeGrid.visibility = View.GONE
                        } else {
                            holder.itemView.rl_likeGrid.visibility = View.VISIBLE
                            if (productList[position].isFavorite!!) {
                                holder.itemView.favImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.likered))
                                holder.itemView.favImg.setColorFilter(ContextCompat.getColor(mContext, R.color.red_heart))
                            } else {
                                holder.itemView.favImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.likered))
                                holder.itemView.favImg.setColorFilter(ContextCompat.getColor(mContext, R.color.edit_text_hint_color))
                                holder.itemView.rl_likeGrid.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        holder.itemView.rl_likeGrid.visibility = View.GONE
                    }
                }


                // Unlike the list branch, the grid loads the image immediately, with no post or
                // tag check. A default image is set when the first image URL is missing or empty.
                if (productList[position].listingImages?.size!! > 0 && !Utils.isNullOrEmpty(productList[position].listingImages?.get(0)?.getImageUrl))
                    Glide.with(mContext)
                            .load(productList[position].listingImages?.get(0)?.getImageUrl)
                            .apply(RequestOptions().placeholder(R.drawable.default_image))
                            .into(holder.itemView.ivProductGrid)
                else
                    holder.itemView.ivProductGrid.setImageResource(R.drawable.default_image)


                // The tag is set, and the item view gets a no-op click listener. Row taps in the
                // grid are handled by parentLayout below.
                holder.itemView.tag = position
                holder.itemView.setOnClickListener { }


                // Setting distance label
                if (distanceEnabled && productList[position].distance != null && productList[position].distance!!.toInt() >= 0) {
                    holder.itemView.locationDistance.visibility = View.VISIBLE
                    if (appConfig!!.marketplaceConfigurations!!.distanceUnit.startsWith("imperial")) {
                        holder.itemView.locationDistance.text = String.format("%.2f", productList[position].distance) + " " + mContext.getString(R.string.miles_away)
                    } else {
                        holder.itemView.locationDistance.text = String.format("%.2f", productList[position].distance) + " " + mContext.getString(R.string.kms_away)
                    }
                } else {
                    holder.itemView.locationDistance.visibility = View.GONE
                }
                // Setting distance label ends


                // Toggling favourite state of current product
                holder.itemView.rl_likeGrid.setOnClickListener {
                    if (position >= 0 && position < productList.size) {
                        val favorite = if (productList[position].isFavorite!!) 0 else 1
                        hit_FavouriteApi(productList[position].listingId, favorite, holder.itemView, position, (holder as ViewHolder).itemViewType)
                    }
                }
                // Toggling favourite state of current product ends


                // Making feature tag visible for featured product
                if (productList[position].isFeatured != null && productList[position].isFeatured == 1 && appConfig!!.featureListingEnabled == true) {
                    holder.itemView.iv_featuregrid.visibility = View.VISIBLE
                } else {
                    holder.itemView.iv_featuregrid.visibility = View.GONE
                }
                // Making feature tag visible for featured product ends

            }

            // Opens the same date-time price dialog as the list branch for the bind-time position.
            holder.itemView.viewPricesGTV.setOnClickListener {
                if (position >= 0 && position < productList.size) {
                    val manager = (mContext as FragmentActivity).supportFragmentManager
                    val myDialogFragment = DayTimeDialog(productList[position].listingDatetimePices)
                    val bundle = Bundle()
                    myDialogFragment.show(manager, "")
                }
            }

            // Grid taps reach the listener through the holder's parentLayout and use the same
            // bounds check as the list rows.
            holder.parentLayout.setOnClickListener {
                if (listener != null) {
                    if (position >= 0 && position < productList.size) {
                        listener!!.onListItemSelected(catName, null, position)
                    }
                }
            }


            // Making product sold out tag visible for sold product
            if (productList[position].inventoryEnabled!!) {
                if (productList[position].availableQuantity != null && productList[position].availableQuantity == 0) {
                    if (productList[position].unitType == "day" || productList[position].unitType == "night") {
                        holder.itemView.soldOutIV.visibility = View.GONE
                    } else {
                        holder.itemView.soldOutIV.visibility = View.VISIBLE
                    }
                } else {
                    holder.itemView.soldOutIV.visibility = View.GONE
                }
            } else {
                holder.itemView.soldOutIV.visibility = View.GONE
            }


            // Making product sold out tag visible for sold product ends


        }
    }

    // Sends listing, person, session token, enable flag and device code as a map to
    // updatefavourite and handles the reply asynchronously. favorite!! throws for null. The view
    // and type parameters are not read in this method.
    fun hit_FavouriteApi(listingId: Int?, favorite: Int?, view: View, position: Int, type: Int) {
        val commonParams: CommonParams = CommonParams.Builder()
                .add("listing_id", listingId.toString())
                .add("person_id", Dependencies.getPersonId(mContext))
                .add("session_token", Dependencies.getSessionToken(mContext))
                .add("enable", favorite!!)
                .add("community_id", (Keys.DeviceConst.deviceCode))
                .build()
        RestClient.getApiInterface(mContext).updatefavourite(commonParams.map).enqueue(object : ResponseResolver<BaseModel>(mContext, false, true) {
            override fun success(baseModel: BaseModel) {
                // On the favourites screen, un-favouriting removes the row. The activity is cast
                // to FavoriteListener, which throws if that activity does not implement it.
                if (mContext is FavouritesActivity) {
                    (mContext as FavoriteListener).onFavouriteChanged()
                    // Removes by the position captured at bind time, then notifies both the
                    // removal and a full redraw.
                    productList.removeAt(position)
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                } else {
                    // Despite its name, this holds the ProductDescription at that position. Only
                    // its isFavorite flag is updated, and then that row is redrawn.
                    val adapter = productList[position]
                    adapter.isFavorite = if (favorite == 1) true else false
                    notifyItemChanged(position)
                }
            }

            // Only logs the error. The local favourite flag was never changed before the call, so
            // the heart keeps its old state.
            override fun failure(error: APIError) {
               Log.e("favourite", error.toString())
            }
        })
    }


    // Collecting the product view in holder variable
    inner class ViewHolder (itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var ivProduct: ImageView = itemView!!.findViewById(R.id.ivProductGrid)
        var parentLayout: LinearLayout = itemView!!.findViewById(R.id.parentLL) as LinearLayout
        var tvProductName: TextView = itemView!!.findViewById(R.id.tvProductNameGrid)
        var rootLayout : RelativeLayout = itemView!!.findViewById<RelativeLayout>(R.id.parent)
        var cardView : CardView = itemView!!.findViewById(R.id.carView)
    }

    // Holds no fields. List binding reaches every view through synthetic properties on itemView.
    inner class ViewHolderList (itemView: View?) : RecyclerView.ViewHolder(itemView!!)
    // Implemented by the favourites screen's activity, which is notified after a successful
    // favourite change there.
    interface FavoriteListener {
        fun onFavouriteChanged()
    }

    companion object {
        /**
         * The grid view type, 1, is kept distinct from listViewType (0) so RecyclerView keeps
         * separate holder pools for the two layouts.
         */
        private val gridViewType = 1
    }

    // Reads the current list's size, so it reflects the list swapped in by the update methods and
    // any removals after favourite changes.
    override fun getItemCount(): Int {
        return productList.size
    }
}
