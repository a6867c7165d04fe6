package com.talreRix.fcm

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler

import androidx.core.app.NotificationCompat

import com.example.bridenia.appdata.AppManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.sydedex.HippoNotificationConfig
import com.product.raseel.R
import com.talreRix.Utility.Log
import com.talreRix.activity.ChatActivity
import com.talreRix.activity.HomeActivity
import com.talreRix.activity.InBoxActivity
import com.talreRix.activity.OrderSummary
import com.talreRix.appdata.Constants
import com.talreRix.appdata.Dependencies
import com.talreRix.homepage.HomePageActivity
import com.talreRix.models.notification.Notification

import org.json.JSONObject

class MyFirebaseInstanceIdService : FirebaseMessagingService() {

    companion object {

        private var tokenCallback : FCMTokenInterface? = null
        private val handler: Handler = Handler()
        private var notificationManager: NotificationManager? = null
        private var appStatus : Constants.AppStatus? = null


        fun setCallback(callback: FCMTokenInterface, mContext: Context) {
            try {
                // The listener is bound to the activity and dropped when it stops. A context that
                // is not an Activity throws here, is caught below, and the callback is still
                // stored.
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(mContext as Activity,
                        OnSuccessListener { instanceIdResult ->
                            val newToken = instanceIdResult.token
                            Log.debug("newToken", newToken)
                            // Blank tokens are not forwarded.
                            if (newToken != null && newToken.isNotEmpty()) {
                                callback.onTokenReceived(newToken)
                            }
                        })
            }catch (e : Exception){
                android.util.Log.v("SetCallback EXP= ", e.toString())
            }
            // Kept so the next onNewToken also reaches this callback. The same callback may
            // therefore receive a token from both paths.
            tokenCallback = callback
            startHandler()
        }

        /**
         * Fetches the current FCM token and stores it, so the next request that sends the device
         * token carries the current one.
         */
        fun updateDeviceToken(activity: Activity) {
            setCallback(object : FCMTokenInterface {
                override fun onTokenReceived(token: String) {
                    Dependencies.saveDeviceToken(activity, token)
                }
            }, activity)
        }

        private fun removeCallbacks() {
            // A null token removes every pending runnable and message on this handler, including
            // the one from startHandler.
            handler.removeCallbacksAndMessages(null)
        }

        fun cancelAllNotifications(context: Context) {
            try {
                var temp: NotificationManager? = null
                // Falls back to the system service when no manager is cached. Failures are
                // printed, not rethrown.
                if (notificationManager == null) {
                    temp = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    temp.cancelAll()
                } else {
                    temp = notificationManager
                    if (temp != null) {
                        temp.cancelAll()
                    } else throw NullPointerException()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun startHandler() {
            // Posts a no-op after 10000 ms. onNewToken removes it if a token arrives first.
            handler.postDelayed(Runnable {
            }, 10000)
        }

    }

    fun routeNotification(message: RemoteMessage) {
        // The data map goes through JSONObject into Gson to fill Notification. Malformed data
        // throws from here.
        val notification = Gson().fromJson(JSONObject(message.data!!).toString(), Notification::class.java)
        when (notification.notificationType) {
            // Type 1 lets an open screen handle the message. Only ChatActivity returns early, so
            // the other screens still get a system notification.
            1 -> {

                if (AppManager.getInstance().currentActivity is InBoxActivity) {
                    (AppManager.getInstance().currentActivity as InBoxActivity).updateNotificationCount(notification)
                }
                else if (AppManager.getInstance().currentActivity is ChatActivity) {
                    (AppManager.getInstance().currentActivity as ChatActivity).onNotificationReceived(notification)
                    // The chat is already visible, so no system notification is posted.
                    return
                }
                else if (AppManager.getInstance().currentActivity is HomeActivity) {
                    (AppManager.getInstance().currentActivity as HomeActivity).onNotificationReceived(notification)
                }
                else if (AppManager.getInstance().currentActivity is HomePageActivity) {
                    (AppManager.getInstance().currentActivity as HomePageActivity) .incrementNotificationCount(notification)
                }
                else {
                    // With no screen to update, the stored unread count goes up by one (4 becomes
                    // 5) and the customer model is saved. A null count is left as it is.
                    val currentCustomer = Dependencies.getCustomer(this)
                    val customerData = currentCustomer?.data
                    var notificationCount = customerData?.notificationCount
                    notificationCount= notificationCount?.plus(1)
                    if (customerData != null){
                        if (notificationCount != null) {
                            customerData.notificationCount = notificationCount
                        }
                        if (currentCustomer != null) {
                            currentCustomer.data = customerData
                        }
                        if (currentCustomer != null) {
                            Dependencies.saveCustomer(this, currentCustomer)
                        }
                    }
                }
            }
            // Types 2 to 4 skip the system notification only when the matching screen is open and
            // refreshed.
            2 -> {
                if (AppManager.getInstance().currentActivity is HomeActivity) {
                    (AppManager.getInstance().currentActivity as HomeActivity).reloadProducts()
                    return
                }
            }
            3 -> {
                if (AppManager.getInstance().currentActivity is OrderSummary) {
                    (AppManager.getInstance().currentActivity as OrderSummary).restartActivity()
                    return
                }
            }
            4 -> {
                if (AppManager.getInstance().currentActivity is OrderSummary) {
                    (AppManager.getInstance().currentActivity as OrderSummary).restartActivity()
                    return
                }
            }
        }


        // Every branch below, including a null status, ends in showNotification.
        appStatus = AppManager.getInstance().getAppStatus()


        appStatus?.let {
            when (it) {
                Constants.AppStatus.IN_FOREGROUND -> {
                    when (notification.notificationType?.toInt()) {
                        1 -> {
                        }
                    }
                    showNotification(message, notification)
                }
                Constants.AppStatus.IN_BACKGROUND -> showNotification(message, notification)
                else -> showNotification(message, notification)
            }
        }?: run {
            showNotification(message, notification)
        }

    }



    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.info("Message", remoteMessage.data.toString())
        super.onMessageReceived(remoteMessage)
        val notification = HippoNotificationConfig()
        if (notification.isChatPush(remoteMessage.data)) {
            notification.setSmallIcon(R.mipmap.ic_notif)
            notification.a(true)
            notification.showNotification(this.applicationContext, remoteMessage.data)
        } else {
            routeNotification(remoteMessage)
        }
    }

    override fun onNewToken(newToken: String) {
        Log.debug("NEW_TOKEN", newToken)
        // Delivers the refreshed token once, then clears the callback and pending handler work, so
        // later refreshes are not forwarded.
        if (tokenCallback != null) {
            tokenCallback!!.onTokenReceived(newToken)
            tokenCallback = null
            removeCallbacks()
        }
    }

    fun showNotification(message: RemoteMessage, notification: Notification) {
        var intent: Intent? = null

        // Routes on the raw "notification_type" string rather than the parsed field. Other values
        // leave intent null.
        when (message.data["notification_type"]) {
            "1" ->{
                intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("conversation_name", "")
                intent.putExtra("conversation_id", message.data["conversation_id"])
                // True only when startingPage is exactly "payment".
                intent.putExtra("is_show_booking_summary", notification.startingPage  == "payment")

            }
            "2" -> {
                intent = Intent(this, HomeActivity::class.java)
            }

            "3" -> {
                intent = Intent(this, OrderSummary::class.java)
                intent.putExtra("conversation_name", "")
                intent.putExtra("conversation_id", message.data["conversation_id"])
                intent.putExtra("is_show_booking_summary", notification.startingPage  == "payment")

            }
            "4" -> {
                intent = Intent(this, OrderSummary::class.java)
                intent.putExtra("conversation_name", "")
                intent.putExtra("conversation_id", message.data["conversation_id"])
                intent.putExtra("is_show_booking_summary", notification.startingPage  == "payment")

            }
        }

        if (intent != null){
            // Reuses an existing instance in the task and closes activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // Request code 0 with FLAG_ONE_SHOT means the pending intent fires once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val notificationBuilder = NotificationCompat.Builder(this, "Default")

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))//notification icon
        notificationBuilder.setSmallIcon(R.mipmap.ic_notif) // Small icon displayed in the status bar
        // "title" and "text_message" must be present in the data, or this throws.
        notificationBuilder.setContentTitle(message.data["title"]!!)
        notificationBuilder.setContentText(message.data["text_message"]!! as CharSequence)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setDefaults(5)
        notificationBuilder.setChannelId("Default")
        notificationBuilder.setPriority(1)
        // Requires a saved customer model with a non-null count, or this throws.
        notificationBuilder.setNumber(Dependencies.getCustomer(this)?.data?.notificationCount!!)

        notificationBuilder.setContentIntent(pendingIntent) // to a activity

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("Default", "Default channel",importance)
            mChannel.setShowBadge(true)

            // Creating "Default" again is harmless, and an existing channel keeps its importance.
            notificationManager.createNotificationChannel(mChannel)
            // Id 0 is fixed, so each notification replaces the previous one.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }
}
