// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of putUserDetails: {statusCode, message, data: UserData}.
 */
public class LoginModel {

    @SerializedName("statusCode")
    private Integer statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private UserData data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public UserData getData() {
        return data;
    }

    /**
     * The person as the chat knows them. agent_type 0 is a customer; any other value (13 admin) may
     * see the broadcasts.
     */
    public static class UserData {

        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("user_id")
        private Long userId;
        @SerializedName("en_user_id")
        private String enUserId;
        @SerializedName("full_name")
        private String fullName;
        @SerializedName("agent_type")
        private Integer agentType;

        public String getAccessToken() {
            return accessToken;
        }

        public Long getUserId() {
            return userId;
        }

        public String getEnUserId() {
            return enUserId;
        }

        public String getFullName() {
            return fullName;
        }

        /** 0 when the server sent none. */
        public int getAgentType() {
            return agentType == null ? 0 : agentType;
        }
    }
}
