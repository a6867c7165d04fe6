/*
 * Download handler for a received video or document message. With a network connection it shows
 * the progress wheel in place of the download button and picks the folder by message type. It
 * names the file from the message or a time-stamped fallback, creates the directory if missing and
 * starts the download through the adapter. Without a connection it only shows a short toast.
 */
package com.sydedex.agent.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sydedex.R;
import com.sydedex.agent.model.Message;
import com.sydedex.constant.FuguAppConstant;
import com.sydedex.utils.filepicker.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FuguAgentMessageAdapter$14
        implements View.OnClickListener {
    public final FuguAgentMessageAdapter adapter;
    public final FuguAgentMessageAdapter.OtherVideoMessageViewHolder holder;
    public final Message message;
    public final int position;

    public FuguAgentMessageAdapter$14(FuguAgentMessageAdapter adapter, FuguAgentMessageAdapter.OtherVideoMessageViewHolder holder, Message message, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The network check comes first, so an offline tap leaves the download button visible and
        // the row unchanged.
        if (FuguAgentMessageAdapter.getActivity(this.adapter).isNetworkConnected()) {
            FuguAgentMessageAdapter.OtherVideoMessageViewHolder.getProgressWheel(this.holder).setVisibility(0);
            FuguAgentMessageAdapter.OtherVideoMessageViewHolder.getDownloadButton(this.holder).setVisibility(8);
            String type;
            // Type 11 uses the message's document type as the FOLDER_TYPE key; all other types use
            // video.
            if (this.message.getMessageType().intValue() == 11) {
                type = this.message.getDocumentType();
            }
            else {
                type = "video";
            }
            String downloadFilePath = this.message.getFileName();
            String fileName = downloadFilePath;
            // An empty or null name is replaced by Hippochat_ with the current time in
            // ddMMyyyy_HHmmss form and an .mp4 suffix. The time is formatted with an English
            // locale, so the digits do not depend on the device language.
            if (TextUtils.isEmpty(downloadFilePath)) {
                StringBuilder builder = new StringBuilder("Hippochat_");
                builder.append(new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH).format(new Date()));
                builder.append(".mp4");
                fileName = builder.toString();
            }
            String localPath = Util.getDownloadDirectory(FuguAppConstant.FOLDER_TYPE.get(type));
            File directory = new File(localPath);
            // The exists check means mkdir is only called when the folder is not there yet.
            if (!directory.exists()) {
                directory.mkdir();
            }

            // The download id from the adapter is recorded on the message through
            // onProgressChanged.
            int downloadId = FuguAgentMessageAdapter.startDownload(this.adapter, localPath, fileName, this.message, this.position);
            this.message.onProgressChanged(downloadId);
        } else {
            // The toast text is the fugu_unable_to_connect_internet string read from the adapter's
            // activity.
            Toast.makeText(FuguAgentMessageAdapter.getActivity(this.adapter),FuguAgentMessageAdapter.getActivity(this.adapter).getString(R.string.fugu_unable_to_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
