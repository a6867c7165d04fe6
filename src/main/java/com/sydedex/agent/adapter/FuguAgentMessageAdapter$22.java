/*
 * Progress listener that turns the downloader's byte counts into a whole percentage for the
 * message and marks its download as in progress.
 */
package com.sydedex.agent.adapter;

import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;

public class FuguAgentMessageAdapter$22 implements OnProgressListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;

    public FuguAgentMessageAdapter$22(FuguAgentMessageAdapter adapter, Message message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onProgress(Progress progress) {
        // downloaded percentage
        int i = (int) (progress.currentBytes * 100L / progress.totalBytes);
        FuguAgentMessageAdapter messageAdapter = this.adapter;
        int j = messageAdapter.downloadProgress;
        // The adapter's downloadProgress rises by at most one per callback, and only while it is
        // below the new percentage.
        if (j < i) {
            messageAdapter.downloadProgress = (j + 1);
        }
        this.message.onPositionChanged(i);
        this.message.setDownloadStatus(FuguAppConstant.DownloadStatus.DOWNLOAD_IN_PROGRESS.downloadStatus);
    }
}
