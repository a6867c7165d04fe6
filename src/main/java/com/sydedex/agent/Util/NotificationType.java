package com.sydedex.agent.Util;

/* * ---------------------------------------------------------------------
 * Purpose：Enum to store the notification type.
 * ---------------------------------------------------------------------
 */
public enum NotificationType {
    /**
     * Type = 3 corresponds to Assignment notification.
     */
    ASSIGNMENT(3);

    /**
     * The only value; ASSIGNMENT is 3, the same code as Overlay.ASSIGNMENT.
     */
    public int ordinal;

    NotificationType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }


}
