/*
 * Gson model of a transaction: its listing name, buyer and seller ids, status and grade, plus two
 * conversation details. Each conversation detail holds an id and an OtherParty with that person's
 * names and id. The admin and other-party conversation classes have the same shape, so both reuse
 * OtherParty.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SecurityTransData {
    @Expose
    @SerializedName("listing_name")
    var listingName: String? = null

    @Expose
    @SerializedName("admin_conversation_detail")
    var adminConversationDetail: AdminConversationDetail? = null

    /**
     * The transaction id is read as a number, while the buyer and seller ids below are read as
     * strings.
     */
    @Expose
    @SerializedName("transaction_id")
    var transactionId: Int? = null

    @Expose
    @SerializedName("seller_id")
    var sellerId: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("other_party_conversation_detail")
    var otherPartyConversationDetail: OtherPartyConversationDetail? = null

    @Expose
    @SerializedName("grade")
    var grade: Int? = null

    @Expose
    @SerializedName("buyer_id")
    var buyerId: String? = null


    /**
     * Declared inner, so each instance belongs to an enclosing SecurityTransData; a display name
     * is kept beside the separate given and family names.
     */
    inner class OtherParty {

        @Expose
        @SerializedName("family_name")
        var familyName: String? = null

        @Expose
        @SerializedName("displayed_name")
        var displayedName: String? = null

        @Expose
        @SerializedName("id")
        var id: String? = null

        @Expose
        @SerializedName("given_name")
        var givenName: String? = null

    }


    inner class OtherPartyConversationDetail {
        @Expose
        @SerializedName("id")
        var id: Int? = null

        @Expose
        @SerializedName("other_party")
        var otherParty: OtherParty? = null

    }

    /**
     * Has the same fields and JSON keys as OtherPartyConversationDetail but is kept as a separate
     * type.
     */
    inner class AdminConversationDetail {
        @Expose
        @SerializedName("id")
        var id: Int? = null

        @Expose
        @SerializedName("other_party")
        var otherParty: OtherParty? = null

    }


}
