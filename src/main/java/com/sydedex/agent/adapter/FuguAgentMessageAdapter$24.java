/*
 * Start-or-resume listener for a download. Its only action is a debug log line written under the
 * adapter's log tag.
 */
package com.sydedex.agent.adapter;

import com.downloader.OnStartOrResumeListener;
import com.sydedex.utils.HippoLog;

public class FuguAgentMessageAdapter$24
        implements OnStartOrResumeListener {
    public FuguAgentMessageAdapter$24(FuguAgentMessageAdapter adapter) {
    }

    @Override
    public void onStartOrResume() {
        HippoLog.d(FuguAgentMessageAdapter.getLogTag(), "OnStartOrResumeListener");
    }
}
