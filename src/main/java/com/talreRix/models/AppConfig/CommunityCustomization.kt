/*
 * Carries community text read by Gson: a transaction agreement label and body, a locale, a name
 * and a search placeholder. A key missing from the JSON leaves the field's initial value, which is
 * null for the agreement pair and empty for the others.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CommunityCustomization : Serializable {
    @SerializedName("transaction_agreement_label")
    @Expose
     var transactionAgreementLabel: String? = null

    @SerializedName("transaction_agreement_content")
    @Expose
     var transactionAgreementContent: String? = null

    @SerializedName("locale")
    @Expose
     var locale: String? = ""

    @SerializedName("name")
    @Expose
     var name: String? = ""

    @SerializedName("search_placeholder")
    @Expose
     var searchPlaceholder: String? = ""
}
