/*
 * Models a category tree parsed by Gson, where each node holds its subcategories, custom fields,
 * listing shapes and banner data, plus unmapped flags and a minimum price kept as cents in text.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.bridenia.utility.Utils
import java.io.Serializable

class Category : Serializable {

    var isAllCategories: Boolean = false
    var isSelected: Boolean = false
    var isFilterApplied: Boolean = false
    var isAllSubCategories: Boolean = false


    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("parent_id")
    @Expose
    var parentId: Any? = null

    @SerializedName("name")
    @Expose
    var name: String = ""

     @SerializedName("banner_url")
    @Expose
    var banner_url: String = ""

    @SerializedName("security_deposit_enabled")
    @Expose
    var securityDepositEnable: Boolean = false

    /**
     * Reads either the "subcategories" or the "categories" key into the same list of Category,
     * nesting to any depth; an absent key leaves the empty list.
     */
    @SerializedName(value = "subcategories", alternate = ["categories"])
    @Expose
    var subcategory: ArrayList<Category> = ArrayList()

    @SerializedName("banner_redirection_url")
    @Expose
    var banner_redirection_url: String = ""

    //Filter category custom field
    @SerializedName("listing_custom_fields")
    @Expose
    var listingCustomFields: ArrayList<ListingCustomField>? = null

    @SerializedName("listing_shapes")
    @Expose
    var listingShapes: ArrayList<ListingShape>? = null

    var minPrice: String = ""//min price for category

    fun showMaxpriceError(currentPrice: String): Boolean {
        return java.lang.Double.parseDouble(currentPrice) > minPrice_2
    }

    /**
     * When Utils.isNullOrEmpty reports minPrice as null or empty, minPrice_2 is 0.0; otherwise the
     * value is divided by 100, so "2500" gives 25.0 and a currentPrice of "19.99" returns true. A
     * currentPrice that does not parse makes parseDouble throw.
     */
    fun showMinpriceError(currentPrice: String): Boolean {
        return java.lang.Double.parseDouble(currentPrice) < minPrice_2
    }

    // minimum price is delivered in cents
    val minPrice_2: Double
        get() = if (!Utils.isNullOrEmpty(minPrice)) minPrice.toDouble() / 100 else 0.0
}
