/*
 * Gson entry of ChatMode.data that pairs a string id with its Conversation.
 */
package com.talreRix.models.chatModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Datum : Serializable {
    @SerializedName("conversation")
    @Expose
    var conversation: Conversation? = null

    @SerializedName("id")
    @Expose
    var id: String? = null
}
