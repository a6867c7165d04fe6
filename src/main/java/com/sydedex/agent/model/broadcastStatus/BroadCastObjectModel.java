// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model.broadcastStatus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sent broadcast. Serializable: BroadcastStatusFragment hands it to BroadcastDetailsFragment as
 * the argument "objectModel". The adapters use one with channel id -1 as their loading row.
 */
public class BroadCastObjectModel implements Serializable {

    @SerializedName("channel_id")
    private Integer channelId;
    /** The sender. */
    @SerializedName("full_name")
    private String fullName;
    /** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC). */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("broadcast_title")
    private String broadcastTitle;
    @SerializedName("message")
    private String message;
    @SerializedName("fallback_text")
    private String fallbackText;
    /** "email" or "in_app". */
    @SerializedName("broadcast_type")
    private String broadcastType;

    public BroadCastObjectModel() {
    }

    public BroadCastObjectModel(int channelId) {
        this.channelId = channelId;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getBroadcastTitle() {
        return broadcastTitle;
    }

    public String getMessage() {
        return message;
    }

    public String getFallbackText() {
        return fallbackText;
    }

    public String getBroadcastType() {
        return broadcastType;
    }
}
