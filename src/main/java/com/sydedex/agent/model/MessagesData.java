// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of getMessages: one page of a conversation's messages (oldest first) and the other
 * people typing in it now.
 */
public class MessagesData {

    @SerializedName("channel_id")
    private Long channelId;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("status")
    private Integer status;
    @SerializedName("messages")
    private List<Message> messages;
    @SerializedName("page_size")
    private Integer pageSize;
    @SerializedName("typing")
    private List<TypingUser> typing;

    public Long getChannelId() {
        return channelId;
    }

    public String getFullName() {
        return fullName;
    }

    /** 1 open, 2 closed. */
    public Integer getStatus() {
        return status;
    }

    /** Never null. */
    public List<Message> getMessages() {
        return messages == null ? new ArrayList<Message>() : messages;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    /** Never null; empty when nobody else is typing. */
    public List<TypingUser> getTyping() {
        return typing == null ? new ArrayList<TypingUser>() : typing;
    }

    public static class TypingUser {

        @SerializedName("user_id")
        private Long userId;
        @SerializedName("full_name")
        private String fullName;

        public Long getUserId() {
            return userId;
        }

        public String getFullName() {
            return fullName;
        }
    }
}
