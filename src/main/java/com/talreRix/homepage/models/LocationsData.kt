/*
 * Gson model for the locations section: a main title and a list of location items. Each item has
 * an image URL, a title, location text and coordinates. Latitude and longitude are kept as
 * strings, so callers must parse them before using them as numbers.
 */
package com.talreRix.homepage.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LocationsData : Serializable {
    @SerializedName("locations")
    @Expose
    var locationList: ArrayList<LocationItem>? = null

    @SerializedName("main_title")
    @Expose
    var title: String? = null

    class LocationItem : Serializable {
        /**
         * The no-arg constructor lets Gson create an item first and then fill its fields.
         */
        constructor()

        @SerializedName("image_url")
        var imageURL: String? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("latitude")
        var latitude: String? = null

        @SerializedName("longitude")
        var longitude: String? = null

        @SerializedName("location")
        var location: String? = null
    }
}
