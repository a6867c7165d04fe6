/*
 * One selectable option of a checkout field, parsed by Gson from JSON.
 */
package com.talreRix.models.orderSummaryModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TransactionCheckoutFieldSelection : Serializable {
    @SerializedName("id")
    @Expose
    var id:Int? = null

    @SerializedName("label")
    @Expose
    var label:String? = null

    /**
     * Starts at 0.0 rather than null, but an explicit JSON null still sets it to null.
     */
    @SerializedName("value")
    @Expose
    var value:Double? = 0.0

    @SerializedName("description")
    @Expose
    var description:String? = null
}
