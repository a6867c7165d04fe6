package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FileUploadConfig : Serializable {
    @SerializedName("aws_access_key_id")
    @Expose
    var awsAccessKeyID: String = ""

    @SerializedName("aws_secret_access_key")
    @Expose
    var awsSecretAccessKey: String = ""

    @SerializedName("bucket_name")
    @Expose
    var bucketName: String = ""

    /**
     * Folder prefix for uploaded files; AppManager.uploadFile appends the file name to it.
     */
    @SerializedName("key")
    @Expose
    var key: String = ""
}
