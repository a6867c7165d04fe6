/*
 * Pause listener that records the paused download status on the message; the adapter argument is
 * accepted but not stored.
 */
package com.sydedex.agent.adapter;

import com.downloader.OnPauseListener;
import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;

public class FuguAgentMessageAdapter$23
        implements OnPauseListener {
    public final Message message;

    public FuguAgentMessageAdapter$23(FuguAgentMessageAdapter adapter, Message message) {
        this.message = message;
    }

    @Override
    public void onPause() {
        this.message.setDownloadStatus(FuguAppConstant.DownloadStatus.DOWNLOAD_PAUSED.downloadStatus);
    }
}
