/*
 * Starts downloading the file of a sent video or document message when its download button is
 * tapped. It swaps the button for the progress wheel and picks the folder from the message type.
 * It uses a generated file name when the message has none and makes sure the directory exists. It
 * then hands the job to the adapter's startDownload, whose returned id is stored on the message.
 */
package com.sydedex.agent.adapter;

import android.text.TextUtils;
import android.view.View;

import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;
import com.sydedex.utils.filepicker.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FuguAgentMessageAdapter$13
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final FuguAgentMessageAdapter.SelfVideoMessageViewHolder holder;
    public final Message message;
    public final int position;

    public FuguAgentMessageAdapter$13(FuguAgentMessageAdapter adapter, FuguAgentMessageAdapter.SelfVideoMessageViewHolder holder, Message message, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // 0 is View.VISIBLE and 8 is View.GONE, so the wheel shows in place of the button before
        // the download is queued.
        FuguAgentMessageAdapter.SelfVideoMessageViewHolder.getProgressWheel(this.holder).setVisibility(0);
        FuguAgentMessageAdapter.SelfVideoMessageViewHolder.getDownloadButton(this.holder).setVisibility(8);
        String type;
        // Message type 11 takes its folder key from the document type; any other type uses the
        // video folder.
        if (this.message.getMessageType().intValue() == 11) {
            type = this.message.getDocumentType();
        }
        else {
            type = "video";
        }
        String fileName = this.message.getFileName();
        String downloadFilePath = fileName;
        // With no file name, the name is Hippochat_ plus day, month, four-digit year, an
        // underscore and 24-hour time to the second, ending in .mp4.
        if (TextUtils.isEmpty(fileName)) {
            StringBuilder builder = new StringBuilder("Hippochat_");
            builder.append(new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH).format(new Date()));
            builder.append(".mp4");
            downloadFilePath = builder.toString();
        }
        String localPath = Util.getDownloadDirectory(FuguAppConstant.FOLDER_TYPE.get(type));
        File directory = new File(localPath);
        if (!directory.exists()) {
            directory.mkdir();
        }

        // startDownload also receives the bound row position, and the id it returns is given to
        // the message's onProgressChanged.
        int downloadId = FuguAgentMessageAdapter.startDownload(this.adapter, localPath, downloadFilePath, this.message, this.position);
        this.message.onProgressChanged(downloadId);
    }
}
