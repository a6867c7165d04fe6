/*
 * An image of a listing as read from JSON; the id, URL and file name default to 0 and empty
 * strings when their keys are missing.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingImage : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("position")
    @Expose
    var position: Int? = null

    @SerializedName("get_image_url")
    @Expose
    var getImageUrl: String = ""

    @SerializedName("image_file_name")
    @Expose
    var fileName: String = ""
}
