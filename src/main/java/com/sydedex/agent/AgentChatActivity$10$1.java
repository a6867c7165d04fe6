/*
 * Timer task that, when it fires, logs that the typing user stopped typing and calls
 * AgentChatActivity.onTypingStopped for parent's activity.
 */
package com.sydedex.agent;

import com.sydedex.utils.HippoLog;

import java.util.TimerTask;

public class AgentChatActivity$10$1  extends TimerTask {

    public final AgentChatActivity$10 parent;

    public AgentChatActivity$10$1(AgentChatActivity$10 outer) {
        parent = outer;
    }

    @Override
    public void run() {
        HippoLog.d(AgentChatActivity.getLogTag(parent.activity), AgentChatActivity.getTypingUserName(parent.activity) + "stopped typing");
        AgentChatActivity.onTypingStopped(parent.activity);
    }


}
