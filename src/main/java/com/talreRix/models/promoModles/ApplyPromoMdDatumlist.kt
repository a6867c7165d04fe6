package com.talreRix.models.promoModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A promo applied to a checkout: DateTimePriceModel.applyPromo ("auto_apply_promos"), and the data
 * of api/v2/get_auto_apply and api/v2/apply_promo. discount_applied is in cents, as on an order.
 */
class ApplyPromoMdDatumlist {
    @SerializedName("promo_code")
    @Expose
    var promoCode: String? = null

    @SerializedName("discount_applied")
    @Expose
    var discountApplied: Double? = 0.0
}
