/*
 * Holds the adapter, the sent message and its row holder, so a click can forward a retry through
 * the adapter's listener.
 */
package com.sydedex.agent.adapter;

import android.view.View;

import com.sydedex.agent.model.Message;

/**
 * Retry button on a sent message; passes the muid and the holder's adapter position to onRetryClicked.
 */
public class FuguAgentMessageAdapter$5
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;
    public final FuguAgentMessageAdapter.SelfMessageViewHolder holder;

    public FuguAgentMessageAdapter$5(FuguAgentMessageAdapter adapter, Message message, FuguAgentMessageAdapter.SelfMessageViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // No callback is made when the adapter has no message action listener.
        if (FuguAgentMessageAdapter.getMessageActionListener(this.adapter) != null) {
            String str = this.message.getMuid();
            // The position comes from the holder at click time, so it follows any moves since
            // binding. It is -1, RecyclerView.NO_POSITION, when the row is not laid out.
            int i = this.holder.getAdapterPosition();
            FuguAgentMessageAdapter.getMessageActionListener(this.adapter).onRetryClicked(str, i);
        }
    }
}
