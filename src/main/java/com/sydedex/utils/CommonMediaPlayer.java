package com.sydedex.utils;

import android.media.MediaPlayer;

/**
 * The one audio player of the chat: plays a local file or a url and reports start, end and
 * errors to the row that asked for it.
 */
public class CommonMediaPlayer {

    private static CommonMediaPlayer instance;

    private MediaPlayer mediaPlayer;

    /**
     * What a playing row is told.
     */
    public interface MediaPlayerStatus {
        void onPlaybackStarted();

        void onCompletion(MediaPlayer mediaPlayer);

        void onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    public static synchronized CommonMediaPlayer getInstance() {
        if (instance == null) {
            instance = new CommonMediaPlayer();
        }
        return instance;
    }

    /**
     * Stops what plays now, then prepares the source (a path or a url) and starts it once it is
     * ready. A source that cannot be opened is reported as an error.
     */
    public void play(String source, MediaPlayerStatus status) {
        stop();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            mp.start();
            status.onPlaybackStarted();
        });
        player.setOnCompletionListener(status::onCompletion);
        player.setOnErrorListener((mp, what, extra) -> {
            status.onError(mp, what, extra);
            return true;
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            status.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Stops and releases the player; nothing happens when none plays.
     */
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // not started yet
        }
        player.release();
    }
}
