/*
 * A saved bank payout account read from JSON: type, bank name, account and routing numbers,
 * currency, account name, clearing code and member id. Most fields are non-null vals defaulting to
 * empty strings, while id and accountName are nullable with private setters and are filled only by
 * Gson.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SavedDisbursement {
    @SerializedName("id")
    @Expose
    var id: Int? = null
        private set

    @SerializedName("type")
    @Expose
    val type: String = ""

    @SerializedName("bank_name")
    @Expose
    val bankName: String = ""

    @SerializedName("bank_account_number")
    @Expose
    val bankAccountNumber: String = ""

    @SerializedName("bank_aba_routing_number")
    @Expose
    val bankAbaRoutingNumber: String = ""

    @SerializedName("currency")
    @Expose
    val currency: String = ""

    @SerializedName("account_name")
    @Expose
    var accountName: String? = null
        private set

    @SerializedName("clearing_system_code")
    @Expose
    val clearingSystemCode: String = ""

    @SerializedName("member_id")
    @Expose
    val memberId: String = ""

}
