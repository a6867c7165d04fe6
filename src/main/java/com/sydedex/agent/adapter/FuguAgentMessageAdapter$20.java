/*
 * Download handler for an image or document message. It first requires storage permission, then
 * shows the progress wheel in place of the download button and picks the folder by message type.
 * It falls back to a time-stamped .jpg name when the message has none. It starts the download
 * through the adapter and records the returned id on the message.
 */
package com.sydedex.agent.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;
import com.sydedex.utils.filepicker.Util;
import com.sydedex.utils.loadingBox.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FuguAgentMessageAdapter$20
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final ProgressWheel progressWheel;
    public final AppCompatImageView downloadButton;
    public final Message message;
    public final int position;

    public FuguAgentMessageAdapter$20(FuguAgentMessageAdapter adapter, ProgressWheel progressWheel, AppCompatImageView downloadButton, Message message, int position) {
        this.adapter = adapter;
        this.progressWheel = progressWheel;
        this.downloadButton = downloadButton;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Without permission the handler only asks for it and returns, so the user must tap again
        // after granting it.
        if (!FuguAgentMessageAdapter.getActivity(this.adapter).hasStoragePermission()) {
            FuguAgentMessageAdapter.getActivity(this.adapter).requestStoragePermission();
            return;
        }
        this.progressWheel.setVisibility(0);
        this.downloadButton.setVisibility(8);
        String type;
        // Type 11 keys FOLDER_TYPE by the document type; every other type uses image.
        if (this.message.getMessageType().intValue() == 11) {
            type = this.message.getDocumentType();
        }
        else {
            type = "image";
        }
        String str = this.message.getFileName();
        String fileName = str;
        // The fallback name is Hippochat_ with the current time as ddMMyyyy_HHmmss in an English
        // locale, followed by a .jpg suffix.
        if (TextUtils.isEmpty(str)) {
            StringBuilder builder = new StringBuilder("Hippochat_");
            builder.append(new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH).format(new Date()));
            builder.append(".jpg");
            fileName = builder.toString();
        }
        // Unlike the video handlers, the folder comes from getImageDirectory and this handler
        // creates no directory.
        String localPath = Util.getImageDirectory(FuguAppConstant.FOLDER_TYPE.get(type));
        int downloadId = FuguAgentMessageAdapter.startDownload(this.adapter, localPath, fileName, this.message, this.position);
        this.message.onProgressChanged(downloadId);
    }
}
