/*
 * Gson model of the message attached to a Conversation: its content text and id.
 */
package com.talreRix.models.chatModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Message : Serializable {
    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

}
