/*
 * Image tap handler for a received message that calls the adapter's openImage. It passes the
 * activity, the message's image url, the holder's image view and the message.
 */
package com.sydedex.agent.adapter;

import android.view.View;

import com.sydedex.agent.model.Message;

public class FuguAgentMessageAdapter$3
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;
    public final FuguAgentMessageAdapter.OtherMessageViewHolder holder;

    public FuguAgentMessageAdapter$3(FuguAgentMessageAdapter adapter, Message message, FuguAgentMessageAdapter.OtherMessageViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The adapter is read once into a local and used both as openImage's first argument and to
        // look up the activity.
        FuguAgentMessageAdapter messageAdapter = this.adapter;
        FuguAgentMessageAdapter.openImage(messageAdapter, FuguAgentMessageAdapter.getActivity(messageAdapter), this.message.getImageUrl(), FuguAgentMessageAdapter.OtherMessageViewHolder.getMessageImage(this.holder), this.message);
    }
}
