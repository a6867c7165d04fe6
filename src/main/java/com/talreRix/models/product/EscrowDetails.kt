/*
 * Escrow state for a transaction as parsed from JSON: a redirect link, a seller verification flag,
 * a step number and two disbursement lists. Unlike most models here, it does not implement
 * Serializable.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EscrowDetails {

    /**
     * Keeps the JSON key as its Kotlin name, so callers read escrow_redirect_link.
     */
    @SerializedName("escrow_redirect_link")
    @Expose
    var escrow_redirect_link: String? = ""

    @SerializedName("seller_verified")
    @Expose
    var sellerVerified: Boolean? = false

    @SerializedName("transaction_step")
    @Expose
    var transactionStep: Int? = null

    /**
     * The saved disbursements' element type comes from orderSummaryModel, not from the same-named
     * class in this package.
     */
    @SerializedName("available_disbursements")
    @Expose
    var availableDisbursements: ArrayList<AvailableDisbursement>? = null
        private set

    @SerializedName("saved_disbursements")
    @Expose
    var savedDisbursements: ArrayList<com.talreRix.models.orderSummaryModel.SavedDisbursement>? = null

}
