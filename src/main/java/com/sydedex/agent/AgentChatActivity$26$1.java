/*
 * Dialog click listener whose onClick does nothing; the outer AgentChatActivity$26 passed in is
 * not kept.
 */
package com.sydedex.agent;

import android.content.DialogInterface;

public class AgentChatActivity$26$1  implements android.content.DialogInterface.OnClickListener {

    public AgentChatActivity$26$1(AgentChatActivity$26 outer) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
