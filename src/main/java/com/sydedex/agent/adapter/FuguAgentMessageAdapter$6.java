/*
 * Keeps the adapter, the sent message's holder and the message, so a tap can forward a cancel
 * through the adapter's listener.
 */
package com.sydedex.agent.adapter;

import android.view.View;

import com.sydedex.agent.model.Message;

/**
 * Cancel button on a sent message; passes the muid and the holder's adapter position to onCancelClicked.
 */
public class FuguAgentMessageAdapter$6
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final FuguAgentMessageAdapter.SelfMessageViewHolder holder;
    public final Message message;

    public FuguAgentMessageAdapter$6(FuguAgentMessageAdapter adapter, FuguAgentMessageAdapter.SelfMessageViewHolder holder, Message message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The position is read from the holder before the listener check, at click time. It is
        // therefore the row's current index, or -1 if the holder is detached.
        int i = this.holder.getAdapterPosition();
        // When the adapter has no message action listener the tap is ignored.
        if (FuguAgentMessageAdapter.getMessageActionListener(this.adapter) != null) {
            String str = this.message.getMuid();
            FuguAgentMessageAdapter.getMessageActionListener(this.adapter).onCancelClicked(str, i);
        }
    }
}
