// Stand-in for PRDownloader (com.downloader): told when a download pauses.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
