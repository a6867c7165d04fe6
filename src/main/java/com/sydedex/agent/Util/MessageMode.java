package com.sydedex.agent.Util;

/**
 * Enum to store conversation mode.
 */
public enum MessageMode {

    /**
     * Refers to Open conversations.
     */
    OPEN_CHAT(1),
    /**
     * Refers to closed conversations.
     */
    CLOSED_CHAT(2);


    /**
     * Codes 1 and 2 match Overlay.OPEN_CHAT and Overlay.CLOSED_CHAT.
     */
    public int ordinal;

    MessageMode(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
