/*
 * Model for one titled listing section. Only listings, title and paragraph carry JSON annotations.
 * The three adapter fields and the three data fields have none, and act as slots that UI code
 * fills in. An entry can therefore hold item, category or location content next to its adapter.
 */
package com.talreRix.homepage.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.homepage.CategeryAdapter
import com.talreRix.homepage.CatogeryItemAdapter
import com.talreRix.homepage.LocationAdapter
import com.talreRix.models.product.ProductDescription
import java.io.Serializable

class CategoryListings : Serializable {

    @SerializedName("listings")
    @Expose
    var listings: ArrayList<ProductDescription>? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("paragraph")
    @Expose
    var paragraph: String? = null

    var itemAdapter: CatogeryItemAdapter? = null

    var catogeryAdapter: CategeryAdapter? = null

    var locationAdapter: LocationAdapter? = null

    /**
     * This field has the class's own type, so one entry can wrap another CategoryListings.
     */
    var listingData : CategoryListings? = null

    var catogeryData : CategoriesData? = null

    var locationsData : LocationsData? = null

}
