// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model.user_details;

import com.google.gson.annotations.SerializedName;

/**
 * A chat user's profile as getUserDetails answers it.
 */
public class Datum {

    @SerializedName("full_name")
    private String fullName;
    /** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC). */
    @SerializedName("last_activity_time")
    private String lastActivityTime;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("email")
    private String email;

    public String getFullName() {
        return fullName;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
