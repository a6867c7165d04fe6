/*
 * Holds one notification payload parsed by Gson, with each property bound to the snake_case JSON
 * key named in its SerializedName. Every property is nullable and starts as null, so a key missing
 * from the payload leaves that property null and callers must check before use.
 */
package com.talreRix.models.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Notification : Serializable {

    @SerializedName("conversation_id")
    @Expose
    var conversationId: String? = null

    @SerializedName("participation_id")
    @Expose
    var participationId: String? = null

    @SerializedName("sender_image")
    @Expose
    var senderImage: String? = null

    @SerializedName("sender_name")
    @Expose
    var senderName: String? = null

    @SerializedName("text_message")
    @Expose
    var textMessage: String? = null

    @SerializedName("notification_type_id")
    @Expose
    var notificationTypeId: String? = null

    @SerializedName("notification_sender_id")
    @Expose
    var notificationSenderId: String? = null

    /**
     * This is the only numeric property; the other identifiers are read as text.
     */
    @SerializedName("notification_type")
    @Expose
    var notificationType: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("starting_page")
    @Expose
    var startingPage: String? = null

    /**
     * Stored as text rather than a Boolean, and its key is camelCase unlike every other key here.
     */
    @SerializedName("wasTapped")
    @Expose
    var wasTapped: String? = null

}
