package com.sydedex.agent.Util;

/* * ---------------------------------------------------------------------
 * Purpose：Enum to store the overlay type.
 * ---------------------------------------------------------------------
 */
public enum Overlay {
    /**
     * Default overlay set to None.
     */
    DEFAULT(0),
    /**
     * Refers to Open conversations.
     */
    OPEN_CHAT(1),
    /**
     * Refers to closed conversations.
     */
    CLOSED_CHAT(2),
    /**
     * Refers to assignment notification.
     */
    ASSIGNMENT(3);


    /**
     * Codes 0 to 3 equal the built-in ordinal(); 1 to 3 match the MessageMode and NotificationType
     * codes.
     */
    public int ordinal;

    Overlay(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
