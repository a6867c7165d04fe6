package com.sydedex.agent.Util;

/* * ---------------------------------------------------------------------
 * Purpose：Enum to store the type of conversation label.
 * ---------------------------------------------------------------------
 */
public enum ConversationMode {
    /**
     * Default label.
     */
    DEFAULT(0),

    /**
     * Refers to Assigned conversations.
     */
    MY_CHATS(1),

    /**
     * Refers to Unassigned conversations.
     */
    UNASSIGNED(2),


    /**
     * Refers to All Conversations.
     */
    ALL(10),


    /**
     * Refers to Tagged Conversations.
     */
    TAGGED(4);

    /**
     * Codes are not sequential: ALL is 10 and TAGGED 4, so getOrdinal() differs from the built-in
     * ordinal() for both.
     */
    public int ordinal;

    ConversationMode(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
