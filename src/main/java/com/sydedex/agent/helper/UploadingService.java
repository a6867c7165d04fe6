// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.agent.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydedex.utils.HippoLog;
import com.sydedex.utils.fileUpload.FileuploadModel;
import com.sydedex.utils.fileUpload.Prefs;

import java.util.List;

/**
 * Started by AgentBaseActivity.startPendingUploads (action "start", as a foreground service from API
 * 26) when the "pref_upload_data" queue holds files. The chat of this app sends text only: its server
 * has no upload request and a queued FileuploadModel carries no file, so the service reports the
 * queue's size and stops; the queue stays as it is.
 */
public class UploadingService extends Service {

    private static final String TAG = "UploadingService";
    private static final String CHANNEL_ID = "hippo_uploads";
    private static final int NOTIFICATION_ID = 1101;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForegroundService requires the service to go foreground at once.
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        if (intent != null && "start".equals(intent.getAction())) {
            String json = Prefs.getInstance(this).getString("pref_upload_data", "");
            List<FileuploadModel> pending = new Gson().fromJson(json, new TypeToken<List<FileuploadModel>>() {
            }.getType());
            HippoLog.d(TAG, (pending == null ? 0 : pending.size()) + " pending upload(s); the chat server takes no files");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Chat uploads", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("Chat")
                .setContentText("Checking pending uploads")
                .build();
    }
}
