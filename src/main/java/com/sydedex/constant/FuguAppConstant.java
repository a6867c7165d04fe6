package com.sydedex.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes and names shared by the chat screen, its message adapter and the file helpers.
 */
public class FuguAppConstant {

    /**
     * message_type of a chat message: plain text, an image (image_url) or a file (url, file_name,
     * document_type).
     */
    public static final int TEXT_MESSAGE = 1;
    public static final int IMAGE_MESSAGE = 10;
    public static final int FILE_MESSAGE = 11;

    /**
     * message_status: 0 while a sent message waits for the server, 1 sent, 3 read by the other
     * side, 4 when sending failed (the row then offers retry and cancel).
     */
    public static final int MESSAGE_UNSENT = 0;
    public static final int MESSAGE_SENT = 1;
    public static final int MESSAGE_READ = 3;
    public static final int MESSAGE_FAILED = 4;

    /**
     * Local broadcast sent when a file download ends; extras position, progress, muid and status
     * (a DownloadStatus code).
     */
    public static final String HIPPO_FILE_DOWNLOAD = "com.sydedex.HIPPO_FILE_DOWNLOAD";

    /**
     * Folder (under the download and image directories) of each document_type.
     */
    public static final Map<String, String> FOLDER_TYPE = new HashMap<>();

    static {
        FOLDER_TYPE.put("file", "Documents");
        FOLDER_TYPE.put("image", "Images");
        FOLDER_TYPE.put("video", "Videos");
        FOLDER_TYPE.put("audio", "Audio");
    }

    /**
     * Kind of a call message; compared without case to the message's call type.
     */
    public enum CallType {
        AUDIO,
        VIDEO
    }

    /**
     * document_type of a file message; compared without case to the message's document type.
     */
    public enum DocumentType {
        FILE,
        IMAGE,
        VIDEO,
        AUDIO
    }

    /**
     * State of a file download, kept on the message and sent with the download broadcast.
     */
    public enum DownloadStatus {
        DOWNLOAD_IN_PROGRESS(1),
        DOWNLOAD_PAUSED(2),
        DOWNLOAD_COMPLETED(3),
        DOWNLOAD_FAILED(4);

        public final int downloadStatus;

        DownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
        }
    }
}
