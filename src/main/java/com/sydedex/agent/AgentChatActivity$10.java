package com.sydedex.agent;

import java.util.Timer;

/**
 * The typing row's timer: each answer that says someone types restarts it, and 3 seconds after
 * the last one its task hides the row.
 */
public class AgentChatActivity$10 {

    private static final long QUIET_DELAY = 3000;

    public final AgentChatActivity activity;
    private Timer timer;

    public AgentChatActivity$10(AgentChatActivity activity) {
        this.activity = activity;
    }

    public void restart() {
        cancel();
        timer = new Timer(true);
        timer.schedule(new AgentChatActivity$10$1(this), QUIET_DELAY);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
