package com.talreRix.retrofit2

import android.app.Activity
import com.bridenia.utility.Utils
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.AppConfig.ImageConfig
import com.talreRix.models.BaseModel
import java.io.File

/**
 * A picture's upload to the image host, as the screens that send one share it: the listing image
 * config (the host and its form fields) and the host's form.
 */
object ImageUpload {

    /**
     * Fetches the listing image config fresh and saves it. [done] gets it, or null when the call
     * failed (the resolver shows why) or the answer names no image host ("something went wrong").
     */
    fun loadConfig(activity: Activity, done: (ImageConfig?) -> Unit) {
        val params = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(activity))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        RestClient.getApiInterface(activity).getListingImageConfig(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(activity, false, true) {
                override fun success(baseModel: BaseModel) {
                    val imageConfig: ImageConfig? = baseModel.toResponseModel(ImageConfig::class.java)
                    if (imageConfig == null || Utils.isNullOrEmpty(imageConfig.bucketUrl)) {
                        Utils.showToast(activity, activity.getString(R.string.something_went_wrong), 0)
                        done(null)
                        return
                    }
                    Dependencies.saveImageConfig(activity, imageConfig)
                    done(imageConfig)
                }

                override fun failure(error: APIError) {
                    done(null)
                }
            })
    }

    /**
     * The image host's form for [file], stored under the config's key prefix + [fileName]: the
     * config's fields come before the file, as the host reads them.
     */
    fun form(imageConfig: ImageConfig, fileName: String, file: File, successActionStatus: Any): MultipartParams.Builder =
        MultipartParams.Builder()
            .add("key", imageConfig.key.orEmpty() + fileName)
            .add("acl", imageConfig.acl.orEmpty())
            .add("policy", imageConfig.policy.orEmpty())
            .add("signature", imageConfig.signature.orEmpty())
            .add("AWSAccessKeyId", imageConfig.awsAccessKeyId.orEmpty())
            .add("success_action_status", successActionStatus)
            .add("CONTENT-TYPE", "image/png")
            .addFile("file", file)
}
