package com.talreRix.models.promoModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable because PromoActivity returns the chosen promo as an Intent extra.
 */
class GetPromoListModel : Serializable {
    @SerializedName("promo_code")
    @Expose
    var promo_code: String? = null

    @SerializedName("description")
    @Expose
    var description: String? = null
}
