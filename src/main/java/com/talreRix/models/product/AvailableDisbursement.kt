/*
 * One disbursement option read from JSON: a type string and a nullable total, which is 0.0 when
 * the key is absent.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AvailableDisbursement : Serializable {
    @SerializedName("type")
    @Expose
    val type: String = ""

    @SerializedName("total")
    @Expose
    val total: Double? = 0.0
}
