// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model.user_details;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of getUserDetails: {statusCode, message, data: [Datum]}; only data is read.
 */
public class UserDetailsResponse {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
