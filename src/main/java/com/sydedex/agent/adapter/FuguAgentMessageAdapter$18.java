/*
 * Audio play button listener that hands the message, the button view and the position captured
 * when the row was bound to the adapter's toggleAudio.
 */
package com.sydedex.agent.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydedex.agent.model.Message;

public class FuguAgentMessageAdapter$18
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;
    public final AppCompatImageView playButton;
    public final int position;

    public FuguAgentMessageAdapter$18(FuguAgentMessageAdapter adapter, Message message, AppCompatImageView playButton, int position) {
        this.adapter = adapter;
        this.message = message;
        this.playButton = playButton;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Play and pause are both decided inside toggleAudio; this listener only forwards the
        // values it holds.
        FuguAgentMessageAdapter.toggleAudio(this.adapter, this.message, this.playButton, this.position);
    }
}
