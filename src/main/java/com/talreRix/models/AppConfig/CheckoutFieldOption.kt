/*
 * Holds one selectable checkout option read from JSON, with a local isSelected flag and helpers
 * for its price and display title.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CheckoutFieldOption : Serializable {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("label")
    @Expose
    var label: String? = null

    @SerializedName("price")
    @Expose
    var price: Double? = null

    @SerializedName("description")
    @Expose
    var description: String? = ""


    var isSelected: Boolean = false

    /**
     * Throws when price was absent or null.
     */
    fun getPriceInDouble(): Double = price!!

    /**
     * Label "Size" with price 2.5 gives "Size(2.5)".
     */
    fun getShowTitle(): String {
        val title = "$label($price"
        return "$title)"
    }
}
