/*
 * Gson model of one conversation summary held by Datum, carrying its latest Message, the
 * OtherParty, read flag and state strings.
 */
package com.talreRix.models.chatModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Conversation : Serializable {
    @SerializedName("current_state")
    @Expose
    var currentState: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("is_read")
    @Expose
    var isRead: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: Message? = null

    @SerializedName("other_party")
    @Expose
    var otherParty: OtherParty? = null

    @SerializedName("starting_page")
    @Expose
    var startingPage: String? = null

    /**
     * Declared val, so Kotlin code cannot reassign it. It stays "" when the key is absent, because
     * the all-default constructor runs before Gson fills the fields.
     */
    @SerializedName("last_message_at")
    @Expose
    val lastMessageAt: String = ""

    @SerializedName("conversation_msg_status")
    @Expose
    var conversationMsgStatus: String? = ""

}
