// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * Push messages of the chat component (MyFirebaseInstanceIdService.onMessageReceived). The app's own
 * pushes all carry "notification_type" (its routeNotification and showNotification switch on it);
 * a non-empty payload without that key belongs to the chat. The chat push is shown with the same
 * "title" and "text_message" keys the app's pushes use.
 */
public class HippoNotificationConfig {

    private static final String CHANNEL_ID = "Default";
    private static final int NOTIFICATION_ID = 1;

    private int smallIconRes;
    private boolean autoCancel;

    public HippoNotificationConfig() {
    }

    /** Whether this push payload is the chat component's. */
    public boolean isChatPush(Map<String, String> data) {
        return data != null && !data.isEmpty() && !data.containsKey("notification_type");
    }

    /** Small (status bar) icon. */
    public void setSmallIcon(int smallIconRes) {
        this.smallIconRes = smallIconRes;
    }

    /** Whether a tap dismisses the notification. */
    public void a(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    /** Shows the chat push; a tap opens the app at its launcher screen. */
    public void showNotification(Context context, Map<String, String> data) {
        String title = data.get("title");
        String text = data.get("text_message");
        int icon = smallIconRes != 0 ? smallIconRes : context.getApplicationInfo().icon;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(autoCancel)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Default channel", NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
