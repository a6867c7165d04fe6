/*
 * A blocked date for a listing, with both its id and its date kept as raw strings from JSON.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingBlockdate : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("date")
    @Expose
    var date: String? = null
}
