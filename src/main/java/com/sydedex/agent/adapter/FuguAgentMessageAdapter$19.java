/*
 * Playback status callback for one audio message row. It keeps the message's playing flag, the
 * play button icon and the activity's record of the playing audio in step with the shared
 * CommonMediaPlayer. On start it marks this message as playing and records its muid and position
 * on the activity. On completion or error it clears the record, resets the icon, stops the player
 * and redraws the row.
 */
package com.sydedex.agent.adapter;

import android.media.MediaPlayer;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydedex.R;
import com.sydedex.agent.model.Message;
import com.sydedex.utils.CommonMediaPlayer;

public class FuguAgentMessageAdapter$19
        implements CommonMediaPlayer.MediaPlayerStatus {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;
    public final int position;
    public final AppCompatImageView playButton;

    public FuguAgentMessageAdapter$19(FuguAgentMessageAdapter adapter, Message message, int position, AppCompatImageView playButton) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        this.playButton = playButton;
    }

    @Override
    public void onPlaybackStarted() {
        this.message.setAudioPlaying(true);
        // playingAudioMuid and playingAudioPosition on the activity are the shared record of which
        // row is playing.
        FuguAgentMessageAdapter.getActivity(this.adapter).playingAudioMuid = this.message.getMuid();
        FuguAgentMessageAdapter.getActivity(this.adapter).playingAudioPosition = this.position;
        this.playButton.setImageResource(R.drawable.hippo_song_pause);
        this.message.setAudioPlaying(true);
        // notifyItemChanged rebinds the row at the captured position, so its view reflects the new
        // playing flag.
        this.adapter.notifyItemChanged(this.position);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Setting the muid to an empty string marks that no audio is playing; the stored position
        // is left as it was.
        FuguAgentMessageAdapter.getActivity(this.adapter).playingAudioMuid = "";
        this.playButton.setImageResource(R.drawable.hippo_music_player);
        this.message.setAudioPlaying(false);
        CommonMediaPlayer.getInstance().stop();
        this.adapter.notifyItemChanged(this.position);
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
        FuguAgentMessageAdapter.getActivity(this.adapter).playingAudioMuid = "";
        this.playButton.setImageResource(R.drawable.hippo_music_player);
        this.message.setAudioPlaying(false);
        // Error handling matches completion, so a failed track returns the row to its idle play
        // icon.
        CommonMediaPlayer.getInstance().stop();
        this.adapter.notifyItemChanged(this.position);
    }
}
