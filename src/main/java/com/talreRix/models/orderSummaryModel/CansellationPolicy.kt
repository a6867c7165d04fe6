/*
 * Models a cancellation policy parsed by Gson from JSON: Boolean flags for cancelling before
 * pending and after accept, with a fixed charge and a percentage charge for each of those two
 * stages, plus community, activation and timestamp fields. Every value is nullable and defaults to
 * null, so missing keys leave it unset. A nested class carries a separate list of reason strings.
 */
package com.talreRix.models.orderSummaryModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CansellationPolicy : Serializable {
    @SerializedName("cancel_after_accept")
    @Expose
    var cancelAfterAccept: Boolean? = null

    @SerializedName("cancel_before_pending")
    @Expose
    var cancelBeforePending: Boolean? = null

    @SerializedName("community_id")
    @Expose
    var communityId: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("fixed_charge_after_accept")
    @Expose
    var fixedChargeAfterAccept: Int? = null

    @SerializedName("fixed_charge_for_pending")
    @Expose
    var fixedChargeForPending: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("is_activate")
    @Expose
    var isActivate: Boolean? = null

    @SerializedName("percent_charge_for_pending")
    @Expose
    var percentChargeForPending: Int? = null

    @SerializedName("percent_charge_after_accept")
    @Expose
    var percentChargeAfterAccept: Int? = null

    @SerializedName("policy_name")
    @Expose
    var policyName: String? = null


    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null



    /**
     * Nested but not inner, so it holds no reference to an enclosing policy and can be parsed on
     * its own from its own JSON object.
     */
    class cancellationReasons: Serializable {
        @SerializedName("id")
        @Expose
        var id:Int? = null

        @SerializedName("is_predefined")
        @Expose
        var isPredefined:Boolean?=null

        @SerializedName("reasons")
        @Expose
        var reasons:ArrayList<String>? = null
    }


}
