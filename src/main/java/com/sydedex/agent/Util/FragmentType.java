package com.sydedex.agent.Util;

/* * ---------------------------------------------------------------------
 * Purpose：Enum to store the different fragment types.
 */
public enum FragmentType {


    /**
     * ALL CHAT Fragment refers to all conversations.
     */
    ALL_CHAT(1),


    /**
     * MY CHAT Fragment refers to the conversation assigned to the particular agent.
     */
    MY_CHAT(2),

    /**
     * USER CHAT Fragment refers to conversations that originate from a particular user.
     */
    USER_CHAT(3);

    /**
     * Codes start at 1, so each is one more than the built-in ordinal(): ALL_CHAT is 1 there, 0
     * here.
     */
    public int ordinal;

    FragmentType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
