package com.sydedex.agent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches the chat's rows: when messages are added, scrolls to the last one once the list has
 * laid them out.
 */
public class AgentChatActivity$7 extends RecyclerView.AdapterDataObserver {

    public final AgentChatActivity activity;

    public AgentChatActivity$7(AgentChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        AgentChatActivity.getRecyclerView(activity).post(new AgentChatActivity$7$1(this));
    }
}
