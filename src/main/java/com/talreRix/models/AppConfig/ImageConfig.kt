/*
 * Holds the parameters for uploading an image to AWS storage, read from JSON by Gson: bucket name
 * and URL, object key, ACL, policy, signature, AWS key fields and the status code to request on
 * success. Missing string keys stay empty, and successActionStatus stays null.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ImageConfig : Serializable {
    @SerializedName("success_action_status")
    @Expose
    var successActionStatus: Int? = null

    @SerializedName("key")
    @Expose
    var key: String? = ""

    @SerializedName("acl")
    @Expose
    var acl: String? = ""

    @SerializedName("signature")
    @Expose
    var signature: String? = ""

    @SerializedName("policy")
    @Expose
    var policy: String? = ""

    @SerializedName("bucket_url")
    @Expose
    var bucketUrl: String? = ""

    @SerializedName("aws_secret_access_key")
    @Expose
    var awsSecretAccessKey: String? = ""

    @SerializedName("aws_access_key_id")
    @Expose
    var awsAccessKeyId: String? = ""

    @SerializedName("bucket_name")
    @Expose
    var bucketName: String? = ""
}
