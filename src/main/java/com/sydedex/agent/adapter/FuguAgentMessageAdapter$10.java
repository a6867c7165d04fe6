/*
 * Click handler that opens a video message in VideoPlayerActivity. It prefers a local copy of the
 * file over the message's remote url and passes the file name as the player's title.
 */
package com.sydedex.agent.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sydedex.activity.VideoPlayerActivity;
import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;
import com.sydedex.utils.Utils;
import com.sydedex.utils.fileUpload.FileManager;
import com.sydedex.utils.filepicker.Util;

public class FuguAgentMessageAdapter$10
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final Message message;

    public FuguAgentMessageAdapter$10(FuguAgentMessageAdapter adapter, Message message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The click is ignored whenever Utils.isClickAllowed returns false.
        if (!Utils.isClickAllowed()) {
            return;
        }
        // The local name is built from the file name and muid. It is then looked up in the folder
        // that FOLDER_TYPE maps from the document type.
        String str = Util.buildFileName(this.message.getFileName(), this.message.getMuid());
        str = FileManager.getInstance().getLocalFilePath(str, FuguAppConstant.FOLDER_TYPE.get(this.message.getDocumentType()));
        // play from the remote url when no local copy exists
        if (TextUtils.isEmpty(str)) {
            str = this.message.getUrl();
        }
        // The intent is built and started from the adapter's activity, and the chosen path goes
        // under the url extra.
        Intent intent = new Intent(FuguAgentMessageAdapter.getActivity(this.adapter), VideoPlayerActivity.class);
        intent.putExtra("url", str);
        intent.putExtra("title", this.message.getFileName());
        FuguAgentMessageAdapter.getActivity(this.adapter).startActivity(intent);
    }
}
