package com.sydedex.agent;

import android.os.Handler;
import android.os.Looper;

/**
 * The 3-second poll for new messages, on the main looper.
 */
public class AgentChatActivity$29 extends Handler {

    private static final long POLL_INTERVAL = 3000;

    public final AgentChatActivity activity;

    public AgentChatActivity$29(AgentChatActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /**
     * Plans the next poll 3 seconds from now (replacing a planned one).
     */
    public void schedule() {
        removeCallbacksAndMessages(null);
        postDelayed(new AgentChatActivity$29$1(this), POLL_INTERVAL);
    }

    public void stop() {
        removeCallbacksAndMessages(null);
    }
}
