// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model;

import com.google.gson.annotations.SerializedName;

/**
 * The chat server's answer envelope {statusCode, message, data} with a typed payload.
 */
public class ApiResponse<T> {

    @SerializedName("statusCode")
    private Integer statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
