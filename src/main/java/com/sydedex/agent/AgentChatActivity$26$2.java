/*
 * Dialog click listener that stores a name and a position when it is built. On any click it passes
 * both to parent's onConfirm, whichever button was pressed.
 */
package com.sydedex.agent;

import android.content.DialogInterface;

public class AgentChatActivity$26$2
        implements DialogInterface.OnClickListener {
    public final AgentChatActivity$26 parent;
    public final String name;
    public final int position;

    public AgentChatActivity$26$2(AgentChatActivity$26 outer, String name, int position) {
        parent = outer;
        this.name = name;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.onConfirm(name, position);
    }

}
