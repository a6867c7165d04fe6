package com.sydedex.agent.model;

import com.google.gson.annotations.SerializedName;
import com.sydedex.constant.FuguAppConstant;

/**
 * One chat message as the server sends it (getMessages, sendMessage), plus the state of its
 * download and audio playback on this device.
 */
public class Message {

    @SerializedName("id")
    private Long id;
    @SerializedName("muid")
    private String muid;
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("message")
    private String message;
    @SerializedName("date_time")
    private String dateTime;
    @SerializedName("message_type")
    private Integer messageType = FuguAppConstant.TEXT_MESSAGE;
    @SerializedName("message_status")
    private Integer messageStatus = FuguAppConstant.MESSAGE_SENT;
    @SerializedName("url")
    private String url;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("document_type")
    private String documentType;
    @SerializedName("file_size")
    private Long fileSize;
    @SerializedName("call_type")
    private String callType;

    /** Id the downloader gave this message's file download. */
    private transient int downloadId;
    /** Downloaded percentage of the file. */
    private transient int downloadProgress;
    /** A FuguAppConstant.DownloadStatus code, 0 before any download. */
    private transient int downloadStatus;
    private transient boolean audioPlaying;

    public Message() {
    }

    /**
     * A text message written here, shown at once and waiting for the server.
     */
    public Message(String muid, Long userId, String fullName, String message, String dateTime) {
        this.muid = muid;
        this.userId = userId;
        this.fullName = fullName;
        this.message = message;
        this.dateTime = dateTime;
        this.messageType = FuguAppConstant.TEXT_MESSAGE;
        this.messageStatus = FuguAppConstant.MESSAGE_UNSENT;
    }

    public Long getId() {
        return id;
    }

    public String getMuid() {
        return muid;
    }

    public Long getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMessage() {
        return message;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public Integer getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(Integer messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDocumentType() {
        return documentType;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getCallType() {
        return callType;
    }

    /** Keeps the id of the download started for this message's file. */
    public void onProgressChanged(int downloadId) {
        this.downloadId = downloadId;
    }

    /** Keeps the downloaded percentage of this message's file. */
    public void onPositionChanged(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isAudioPlaying() {
        return audioPlaying;
    }

    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }
}
