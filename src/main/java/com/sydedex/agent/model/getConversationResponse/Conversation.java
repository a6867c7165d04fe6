// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model.getConversationResponse;

import com.google.gson.annotations.SerializedName;
import com.sydedex.agent.model.TagData;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat conversation (channel). It travels between the chat screens as Gson JSON under the extra
 * "conversation".
 */
public class Conversation {

    /**
     * Boxed like the other numeric fields, so Gson leaves it null when the JSON has no channel_id;
     * unboxing it without a check would throw.
     */
    @SerializedName("channel_id")
    private Long channelId;
    /** The customer's chat user id. */
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("customer_name")
    private String customerName;
    @SerializedName("customer_phone")
    private String customerPhone;
    @SerializedName("customer_email")
    private String customerEmail;
    @SerializedName("agent_name")
    private String agentName;
    /** 1 open, 2 closed (MessageMode). */
    @SerializedName("status")
    private Integer status;
    @SerializedName("message_mode")
    private Integer messageMode;
    @SerializedName("unread_count")
    private Integer unreadCount;
    /**
     * Null when the JSON omits tags; read it through getTags.
     */
    @SerializedName("tags")
    private List<TagData> tags;

    public Long getChannelId() {
        return channelId;
    }

    /**
     * The setters change only this object; a screen that read the conversation from the extra
     * holds its own deserialized copy and sees a change only if the object is serialized again.
     */
    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getAgentName() {
        return agentName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getMessageMode() {
        return messageMode;
    }

    public void setMessageMode(Integer messageMode) {
        this.messageMode = messageMode;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    /**
     * Null is accepted here, as Gson may also leave it, so readers of getUnreadCount must handle
     * it.
     */
    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** Never null. */
    public List<TagData> getTags() {
        // When tags is null a fresh empty list comes back on each call, so items added to it are
        // lost; otherwise the stored list itself is returned and changes to it alter this
        // conversation.
        return tags == null ? new ArrayList<TagData>() : tags;
    }
}
