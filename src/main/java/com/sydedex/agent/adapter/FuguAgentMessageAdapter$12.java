/*
 * Keeps the adapter, the sent video row's holder and its message, so a tap can pass a retry
 * through the adapter's listener.
 */
package com.sydedex.agent.adapter;

import android.view.View;

import com.sydedex.agent.model.Message;

/**
 * Retry-upload button on a sent video row; passes the message muid and the holder's adapter position to
 * onRetryUploadClicked.
 */
public class FuguAgentMessageAdapter$12
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final FuguAgentMessageAdapter.SelfVideoMessageViewHolder holder;
    public final Message message;

    public FuguAgentMessageAdapter$12(FuguAgentMessageAdapter adapter, FuguAgentMessageAdapter.SelfVideoMessageViewHolder holder, Message message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The adapter position is taken at click time, so it reflects where the row is now. It is
        // NO_POSITION (-1) when the holder is detached.
        int i = this.holder.getAdapterPosition();
        // Without a message action listener on the adapter the tap has no effect.
        if (FuguAgentMessageAdapter.getMessageActionListener(this.adapter) != null) {
            FuguAgentMessageAdapter.getMessageActionListener(this.adapter).onRetryUploadClicked(this.message.getMuid(), i);
        }
    }
}
