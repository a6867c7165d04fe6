/*
 * Enumerates two agent types, each holding a fixed integer code, 11 or 13, which getOrdinal
 * returns instead of the declaration position.
 */
package com.sydedex.agent.Util;

/* * ---------------------------------------------------------------------
 * Purpose：Enum to store the agent type.
 */
public enum AgentType {
    AGENT(11),

    ADMIN(13);

    public int ordinal;

    AgentType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }


}
