/*
 * A comment read from JSON, with its update time kept as an unparsed string and its author parsed
 * as a nested Person.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Comment : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("person")
    @Expose
    var person: Person? = null
}
