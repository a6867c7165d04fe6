/*
 * Gson model of a listing's unit, held by Listing.unit. Every field defaults to an empty string,
 * and only unitType is declared nullable.
 */
package com.talreRix.models.PostListingLocalResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Unit {
    @SerializedName("unit_type")
    @Expose
    var unitType: String? = ""

    @SerializedName("kind")
    @Expose
    var kind: String = ""

    @SerializedName("quantity_selector")
    @Expose
    var quantitySelector: String = ""

    @SerializedName("selector_tr_key")
    @Expose
    var selectorTrKey: String = ""

    @SerializedName("name_tr_key")
    @Expose
    var nameTrKey: String = ""
}
