/*
 * Play button handler for an audio message row. It delegates to the adapter's toggleAudio with the
 * message, the button and the row position captured at bind time.
 */
package com.sydedex.agent.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydedex.agent.model.Message;

public class FuguAgentMessageAdapter$15
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;
    public final AppCompatImageView playButton;
    public final int position;

    public FuguAgentMessageAdapter$15(FuguAgentMessageAdapter adapter, Message message, AppCompatImageView playButton, int position) {
        this.adapter = adapter;
        this.message = message;
        this.playButton = playButton;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The position is the one passed at construction and is not re-read on click, so it is the
        // row's index as it was bound.
        FuguAgentMessageAdapter.toggleAudio(this.adapter, this.message, this.playButton, this.position);
    }
}
