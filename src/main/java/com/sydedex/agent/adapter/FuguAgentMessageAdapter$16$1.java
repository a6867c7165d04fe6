/*
 * File copy listener that the document click handler passes to FileManager.openFile. Its only
 * behaviour is a long toast with the no_handler string on failure, shown on the activity reached
 * through the outer listener's adapter.
 */
package com.sydedex.agent.adapter;

import android.widget.Toast;

import com.sydedex.R;
import com.sydedex.utils.fileUpload.FileManager;
import com.sydedex.utils.fileUpload.FileuploadModel;

public class FuguAgentMessageAdapter$16$1
        implements FileManager.FileCopyListener {
    public final FuguAgentMessageAdapter$16 clickListener;

    public FuguAgentMessageAdapter$16$1(FuguAgentMessageAdapter$16 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure() {
        Toast.makeText(FuguAgentMessageAdapter.getActivity(this.clickListener.adapter), FuguAgentMessageAdapter.getActivity(this.clickListener.adapter).getString(R.string.no_handler), Toast.LENGTH_LONG).show();
    }

    /**
     * Completion and start need no action here, so both bodies are empty.
     */
    @Override
    public void onComplete(boolean success, FileuploadModel model) {
    }

    @Override
    public void onStarted() {
    }
}
