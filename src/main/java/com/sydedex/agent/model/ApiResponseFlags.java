// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.model;

/**
 * Status codes of the chat server's answers.
 */
public enum ApiResponseFlags {

    /** The request was carried out. */
    ACTION_COMPLETE(200);

    private final int ordinal;

    ApiResponseFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
