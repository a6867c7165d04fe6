/*
 * Holds a payment response's transaction link and conversation id, read from JSON, with both
 * fields defaulting to empty strings.
 */
package com.talreRix.models.payment

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PaymentDataModel : Serializable {
    @SerializedName("tranx_link")
    @Expose
    val tranxLink: String = ""

    @SerializedName("conversation_id")
    @Expose
    val conversationId: String = ""
}
