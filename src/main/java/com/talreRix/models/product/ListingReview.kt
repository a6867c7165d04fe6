/*
 * A review entry from JSON: the receiver id as a string and a nullable integer review value.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingReview : Serializable {
    @SerializedName("reciever_id")
    @Expose
    var recieverId: String? = null

    @SerializedName("review")
    @Expose
    var review: Int? = null
}
