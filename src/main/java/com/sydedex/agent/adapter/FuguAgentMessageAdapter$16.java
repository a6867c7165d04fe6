/*
 * Opens a non-audio document message with FileManager when a local copy exists. The local path is
 * built from the file name and muid inside the folder for the document type. Audio documents
 * return at once, and nothing is opened when no local file is found.
 */
package com.sydedex.agent.adapter;

import android.text.TextUtils;
import android.view.View;

import com.sydedex.HippoConfig;
import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;
import com.sydedex.utils.fileUpload.FileManager;
import com.sydedex.utils.filepicker.Util;

public class FuguAgentMessageAdapter$16
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;

    public FuguAgentMessageAdapter$16(FuguAgentMessageAdapter adapter, Message message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Any exception, including a null document type reaching equalsIgnoreCase, is caught here
        // and only printed in debug builds.
        try {
            if (this.message.getDocumentType().equalsIgnoreCase(FuguAppConstant.DocumentType.AUDIO.toString())) {
                return;
            }
            String str = Util.buildFileName(this.message.getFileName(), this.message.getMuid());
            str = FileManager.getInstance().getLocalFilePath(str, FuguAppConstant.FOLDER_TYPE.get(this.message.getDocumentType()));
            if (!TextUtils.isEmpty(str)) {
                // A failure to open the file is reported by the nested listener as a toast.
                FileManager.getInstance().openFile(FuguAgentMessageAdapter.getActivity(this.adapter), str, new FuguAgentMessageAdapter$16$1(this));
            }
        }
        catch (Exception e) {
            if (HippoConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
