// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model.broadcastStatus;

import com.google.gson.annotations.SerializedName;

/**
 * One recipient of a broadcast. The adapter uses one with user id -1 as its loading row.
 */
public class BroadcastUser {

    @SerializedName("user_id")
    private Integer userId;
    /** The recipient's conversation; "" when the recipient never replied. */
    @SerializedName("channel_id")
    private String channelId;
    @SerializedName("full_name")
    private String fullName;
    /** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" or "" when the broadcast was not read yet. */
    @SerializedName("last_activity")
    private String lastActivity;
    /** "" or the date of the reply. */
    @SerializedName("replied_on")
    private String repliedOn;

    public BroadcastUser() {
    }

    public BroadcastUser(int userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public String getRepliedOn() {
        return repliedOn;
    }
}
