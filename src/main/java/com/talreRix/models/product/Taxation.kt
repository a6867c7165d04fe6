/*
 * A tax rule from JSON with a name, an id, a type code, a rate value, an amount and an active
 * flag.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Taxation : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = ""

    @SerializedName("id")
    @Expose
    var id: Int? = 0

    @SerializedName("tax_type")
    @Expose
    var taxType: Int? = 0

    @SerializedName("value")
    @Expose
    var value: Double? = 0.0

    @SerializedName("amount")
    @Expose
    var amount: Double? = 0.0

    /**
     * Defaults to true, so a tax without an active key counts as active.
     */
    @SerializedName("active")
    @Expose
    var active: Boolean? = true
}
