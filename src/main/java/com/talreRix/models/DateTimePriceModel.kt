/*
 * Gson model of a price quote for a chosen date and time, with its formula string, the promos
 * applied automatically and a validity flag.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.promoModles.ApplyPromoMdDatumlist

class DateTimePriceModel {


    @Expose
    @SerializedName("price")
    var price: Int? = 0


    @Expose
    @SerializedName("formula_string")
    var formulaString: String?=null

    /**
     * The Kotlin name differs from the auto_apply_promos JSON key; SerializedName maps one to the
     * other.
     */
    @Expose
    @SerializedName("auto_apply_promos")
    var applyPromo: ApplyPromoMdDatumlist?=null

    @Expose
    @SerializedName("valid")
    var valid: Boolean?=false

}
