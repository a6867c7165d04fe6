/*
 * A person as parsed from JSON, with a string id, a display name, a given name and an image URL.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Person : Serializable{
    @SerializedName("displayed_name")
    @Expose
    var displayedName:String? = null
        /**
         * Only the id is writable from outside; the other three fields are filled by Gson.
         */
        private set

    @SerializedName("id")
    @Expose
    var id:String? = null

    @SerializedName("given_name")
    @Expose
    var givenName : String? = null
        private set

    @SerializedName("image_url")
    @Expose
    var imageUrl : String? = null
        private set
}
