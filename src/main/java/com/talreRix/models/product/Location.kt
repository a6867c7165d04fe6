/*
 * A location from JSON with an id, two address strings and a pair of coordinates.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Location : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    /**
     * The coordinates default to 0.0, so a missing key reads as 0.0 rather than null.
     */
    @SerializedName("latitude")
    @Expose
    var latitude: Double? = 0.0

    @SerializedName("longitude")
    @Expose
    var longitude: Double? = 0.0

    @SerializedName("google_address")
    @Expose
    var googleAddress: String? = null
}
