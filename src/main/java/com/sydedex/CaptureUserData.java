// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex;

/**
 * The signed-in person's details handed to the chat (Utils.initHippoConfig); HippoConfig.registerUser
 * sends them to the chat server.
 */
public class CaptureUserData {

    private final String givenName;
    private final String userId;
    private final String email;
    private final String phoneNumber;

    private CaptureUserData(Builder builder) {
        this.givenName = builder.givenName;
        this.userId = builder.userId;
        this.email = builder.email;
        this.phoneNumber = builder.phoneNumber;
    }

    public String getGivenName() {
        return givenName;
    }

    /** The app's person id (the chat's user_unique_key). */
    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public static class Builder {
        private String givenName;
        private String userId;
        private String email;
        private String phoneNumber;

        /** Given name. */
        public Builder givenName(String givenName) {
            this.givenName = givenName;
            return this;
        }

        /** The app's person id. */
        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        /** E-mail address. */
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        /** Phone number. */
        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public CaptureUserData build() {
            return new CaptureUserData(this);
        }
    }
}
