/*
 * Keeps app-wide lifecycle status and session handling, plus helpers for S3 uploads and runtime
 * permissions. Activity callbacks record the current activity and a foreground or background
 * status. The status is held in the companion object, so every instance shares it. Logout asks the
 * server first; on success clearDependencies wipes the stored session and restartToSplash
 * relaunches the entry screen, and logoutAndRedirect runs those two steps directly. Uploads store
 * a file in an S3 bucket under a generated key and report the object's URL or the error to a
 * listener.
 */
package com.example.bridenia.appdata

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.sydedex.agent.database.AgentCommonData
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Log
import com.talreRix.activity.SplashActivity
import com.talreRix.appdata.Constants.AppStatus
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.fcm.MyFirebaseInstanceIdService
import com.talreRix.listeners.AWSUploadListener
import com.talreRix.models.AppConfig.FileUploadConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerProfileData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.RestClient
import com.talreRix.retrofit2.ResponseResolver
import java.io.File
import java.lang.ref.WeakReference

class AppManager {

    /**
     * Last activity passed to either lifecycle callback; a paused activity is still stored, so it
     * may no longer be visible.
     */
    var currentActivity: Activity? = null
        private set


    fun onActivityPaused(activity: Activity) {
        currentActivity = activity
        appStatus = AppStatus.IN_BACKGROUND
        Log.e(TAG, activity.javaClass.simpleName + ": PAUSED")
    }

    fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        appStatus = AppStatus.IN_FOREGROUND
        Log.e(TAG, activity.javaClass.simpleName + ": RESUMED")

        // Called on every resume, not once per launch.
        MyFirebaseInstanceIdService.updateDeviceToken(activity)
    }

    private fun showSessionExpiredMessage(activity: Activity) {
        Utils.showToast(activity, activity.getString(R.string.please_re_login_session_expired), Toast.LENGTH_SHORT)
    }

    /**
     * Builds an S3 client from the config's key pair and uploads with a public-read ACL. Only two
     * outcomes reach the listener: COMPLETED passes the object's URL to onUploadSuccess, and
     * onError passes the exception message, or its toString when the message is null, to
     * onUploadFailure. Other state changes call nothing.
     */
    fun uploadFile(context: Activity, fileUploadConfig: FileUploadConfig, path: String, folderPath: String, awsUploadCallBack: AWSUploadListener) {
        var contextWeakReference: WeakReference<Activity>
        contextWeakReference = WeakReference(context)
        val file = File(path)
        val s3Client = AmazonS3Client(
                BasicAWSCredentials(
                        fileUploadConfig.awsAccessKeyID,
                        fileUploadConfig.awsSecretAccessKey
                )
        )
        // folderPath is joined as given, so it needs its own trailing separator; e.g. "docs/" with
        // "a b.pdf" gives "docs/" + random + millis + "-ab.pdf".
        val filePath = folderPath + generateUniqueFileName(file.name)
        val transferUtility: TransferUtility
        val builder: TransferUtility.Builder = TransferUtility.builder()
        builder.context(contextWeakReference.get())
        builder.s3Client(s3Client)
        transferUtility = builder.build()

        transferUtility.upload(fileUploadConfig.bucketName, filePath, file, CannedAccessControlList.PublicRead)
                .setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState) {
                        if (TransferState.COMPLETED === state) {
                            val url: String = s3Client.getResourceUrl(fileUploadConfig.bucketName, filePath)
                            awsUploadCallBack.onUploadSuccess(url)
                            Log.e(TAG, "URL :: $url")
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        // Progress is only logged; e.g. 512 of 2048 bytes prints 25%, because the
                        // float division keeps the fraction until the Int conversion.
                        Log.d(
                                "YourActivity",
                                "ID:" + id + " bytesCurrent: " + bytesCurrent
                                        + " bytesTotal: " + bytesTotal + " " + (bytesCurrent.toFloat() / bytesTotal * 100).toInt() + "%"
                        )
                    }

                    override fun onError(id: Int, ex: Exception) {
                        Log.e(TAG, "AWS ERROR :: ")
                        ex.printStackTrace()
                        awsUploadCallBack.onUploadFailure(ex.message ?: ex.toString())
                    }
                })
    }


    private fun restartToSplash(activity: Activity) {
        val intent = Intent(activity.applicationContext, SplashActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the task before the splash screen starts, so Back
        // cannot return to the earlier screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Tokens are reset to empty strings and the profile to a blank object rather than null; the
     * person's chat user is forgotten.
     */
    fun clearDependencies(activity: Activity) {
        Dependencies.saveSessionToken(activity, "")
        Dependencies.savePersonId(activity, "")
        Dependencies.saveLandingPageData(activity, null)
        AgentCommonData.setUserData(null)

        val customerProfileData = CustomerProfileData()
        Dependencies.saveCustomerProfile(activity, customerProfileData)
    }

    /**
     * Null until the first pause or resume.
     */
    fun getAppStatus(): AppStatus? = appStatus

    /**
     * Splits at the last dot and strips every non-alphanumeric character from the base, so
     * "archive.tar.gz" gives base "archivetar" and extension ".gz"; a name without a dot gets no
     * extension. The result is four random characters, the current millis, a hyphen, the base and
     * the extension, e.g. "my photo.jpg" becomes something like "Xq7b" + millis + "-myphoto.jpg".
     */
    private fun generateUniqueFileName(fileName: String): String {
        var onlyFileName = fileName
        var extension = ""
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf('.'))
            onlyFileName = fileName.substring(0, fileName.lastIndexOf('.'))
        }
        onlyFileName = onlyFileName.replace("[^a-zA-Z0-9]".toRegex(), "")
        val timeInMilliSeconds = System.currentTimeMillis()
        val randomTextLength = 4
        val alphaNumerics = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val randomText = StringBuilder()
        for (i in 0 until randomTextLength) {
            // Math.random() is below 1, so the floor of it times 62 lies in 0..61 and is always a
            // valid index.
            randomText.append(alphaNumerics[Math.floor(Math.random() * alphaNumerics.length).toInt()])
        }
        return "$randomText$timeInMilliSeconds-$onlyFileName$extension"
    }

    private fun isPermissionGranted(context: Activity?, permission: String): Boolean {

        return ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Stops at the first missing permission; an empty array returns false because no check runs
     * and the flag keeps its starting value.
     */
    fun arePermissionsGranted(context: Activity, permissions: Array<String>): Boolean {
        var arePermissionsGranted = false
        for (permission in permissions) {
            arePermissionsGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            if (!arePermissionsGranted)
                break
        }

        return arePermissionsGranted
    }


    /**
     * Returns true when every permission is granted, apart from the one case skipped below.
     * Otherwise, if the system says a rationale should be shown, it shows errorMessage or a
     * default string as a toast. If not, it requests the whole array under requestCode, including
     * entries that are already granted. Both paths return false, which means not yet granted
     * rather than denied.
     */
    fun askUserToGrantPermission(
            context: Activity?,
            permissions: Array<String>,
            errorMessage: String?,
            requestCode: Int
    ): Boolean {
        var errorMessage = errorMessage
        var permissionToTest: String? = null
        for (permission in permissions) {
            if (!isPermissionGranted(context, permission)) {
                // On Android 10 and later a missing background location permission is passed over,
                // so it alone never stops a true result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    continue
                }
                permissionToTest = permission
                break
            }
        }

        if (permissionToTest == null) {
            return true
        }
        val explanationRequired = ActivityCompat.shouldShowRequestPermissionRationale(context!!, permissionToTest)

        Log.e(TAG, "askUserToGrantPermission: explanationRequired($explanationRequired): $permissionToTest")

        if (explanationRequired) {
            if (errorMessage == null) {
                errorMessage = context.getString(R.string.please_grant_permission)
            }
            Utils.showToast(context, errorMessage!!)
        } else {

            ActivityCompat.requestPermissions(context, permissions, requestCode)
        }

        return false
    }

    /**
     * Synchronized on the instance. Local data is cleared only after the server call succeeds; a
     * failure shows the error and keeps the stored session.
     */
    @Synchronized
    fun logout(activity: Activity) {
        val commonParams = CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(activity))
                .add("community_id", Keys.DeviceConst.deviceCode)
                .build()
        RestClient.getApiInterface(activity).logOut(commonParams.map)
                .enqueue(object : ResponseResolver<BaseModel>(activity, true, true) {
                    override fun success(baseModel: BaseModel) {
                        logoutAndRedirect(activity, false)
                    }

                    override fun failure(error: APIError) {
                        Utils.showToast(activity, error.message, Toast.LENGTH_SHORT)
                    }
                })
    }

    /**
     * Always clears stored data first. With showSessionExpiredMessage true it only shows the toast
     * and stays on the current screen; otherwise it restarts at the splash screen without a
     * message.
     */
    fun logoutAndRedirect(activity: Activity, showSessionExpiredMessage: Boolean) {
        clearDependencies(activity)
        if (showSessionExpiredMessage) {
            showSessionExpiredMessage(activity)
        } else {
            restartToSplash(activity)
        }
    }

    companion object {
        private val TAG = AppManager::class.java.simpleName

        @SuppressLint("StaticFieldLeak")
        private var instance: AppManager? = null


        private var appStatus: AppStatus? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): AppManager {
            if (instance == null) {
                instance = AppManager()
            }
            return instance as AppManager
        }
    }
}
