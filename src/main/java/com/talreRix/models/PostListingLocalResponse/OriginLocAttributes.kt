/*
 * Gson model of a listing's origin location: two address strings, plus latitude and longitude held
 * as text rather than numbers, all defaulting to empty strings.
 */
package com.talreRix.models.PostListingLocalResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OriginLocAttributes {
    @SerializedName("address")
    @Expose
    var address: String = ""

    @SerializedName("google_address")
    @Expose
    var googleAddress: String = ""

    @SerializedName("latitude")
    @Expose
    var latitude: String = ""

    @SerializedName("longitude")
    @Expose
    var longitude: String = ""
}
