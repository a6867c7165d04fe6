// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.retrofit;

/**
 * A failed chat request: the server's statusCode and message ({"statusCode": 4xx, "message": ...}),
 * or status 0 with a reason when no answer arrived.
 */
public class APIError {

    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return message;
    }
}
