package com.sydedex.utils.fileUpload;

/**
 * A file waiting for upload, as kept in the "pref_upload_data" preference (a JSON list that
 * AgentBaseActivity.startPendingUploads reads) and handed to FileManager.FileCopyListener.
 */
public class FileuploadModel {
}
