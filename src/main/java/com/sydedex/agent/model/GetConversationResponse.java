// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of changeChannelStatus (and getConversations): the envelope {statusCode, message}.
 */
public class GetConversationResponse {

    @SerializedName("statusCode")
    private Integer statusCode;
    @SerializedName("message")
    private String message;

    /**
     * The envelope's statusCode, which AgentChatOptions compares with ApiResponseFlags.ACTION_COMPLETE
     * (200) to tell that the status change was done.
     */
    public Integer getUnreadCount() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
