/*
 * Image tap handler for a sent message. It opens the image through the adapter's openImage unless
 * the message status is 4 or 5.
 */
package com.sydedex.agent.adapter;

import android.view.View;

import com.sydedex.agent.model.Message;

public class FuguAgentMessageAdapter$4
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;
    public final FuguAgentMessageAdapter.SelfMessageViewHolder holder;

    public FuguAgentMessageAdapter$4(FuguAgentMessageAdapter adapter, Message message, FuguAgentMessageAdapter.SelfMessageViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Status values 4 and 5 leave the tap without effect; any other status goes on to open the
        // image.
        if ((this.message.getMessageStatus().intValue() == 4) || (this.message.getMessageStatus().intValue() == 5)) {
            return;
        }
        FuguAgentMessageAdapter messageAdapter = this.adapter;
        // openImage gets the adapter, its activity, the image url, the holder's message image view
        // and the message itself.
        FuguAgentMessageAdapter.openImage(messageAdapter, FuguAgentMessageAdapter.getActivity(messageAdapter), this.message.getImageUrl(), FuguAgentMessageAdapter.SelfMessageViewHolder.getMessageImage(this.holder), this.message);
    }
}
