/*
 * Gson model for the banner section: a carousal time that defaults to 0, and a list of image
 * strings.
 */
package com.talreRix.homepage.models

import com.google.gson.annotations.SerializedName

class BannersData {
    @SerializedName("carousal_time")
    val carousal_time: Long? = 0
    @SerializedName("images")
     var images: kotlin.collections.List<String>? = null

}
