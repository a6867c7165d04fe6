/*
 * Download result listener for one message. It sets the message's download status and broadcasts
 * an intent through LocalBroadcastManager on the adapter's activity. The adapter builds that
 * intent from the row position, a progress value, the muid and the status.
 */
package com.sydedex.agent.adapter;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.downloader.OnDownloadListener;
import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;

public class FuguAgentMessageAdapter$21 implements OnDownloadListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;
    public final int position;

    public FuguAgentMessageAdapter$21(FuguAgentMessageAdapter adapter, Message message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onDownloadComplete() {
        // Completion reports a progress of 100 with the completed status.
        this.message.setDownloadStatus(FuguAppConstant.DownloadStatus.DOWNLOAD_COMPLETED.downloadStatus);
        Intent i = FuguAgentMessageAdapter.createDownloadIntent(this.adapter, this.position, 100, this.message.getMuid(), FuguAppConstant.DownloadStatus.DOWNLOAD_COMPLETED.downloadStatus);
        // LocalBroadcastManager delivers the intent only to receivers registered in the same app
        // process.
        LocalBroadcastManager.getInstance(FuguAgentMessageAdapter.getActivity(this.adapter)).sendBroadcast(i);
    }

    @Override
    public void onError(com.downloader.Error error) {
        // Failure reports a progress of 0 with the failed status for the same position and muid.
        this.message.setDownloadStatus(FuguAppConstant.DownloadStatus.DOWNLOAD_FAILED.downloadStatus);
        Intent intent = FuguAgentMessageAdapter.createDownloadIntent(this.adapter, this.position, 0, this.message.getMuid(), FuguAppConstant.DownloadStatus.DOWNLOAD_FAILED.downloadStatus);
        LocalBroadcastManager.getInstance(FuguAgentMessageAdapter.getActivity(this.adapter)).sendBroadcast(intent);
    }
}
