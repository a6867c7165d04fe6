/*
 * Shared base for agent screens. On create it paints the status bar with the configured colour,
 * and it gives subclasses helpers: toolbar styling with a back arrow and custom title, a blocking
 * OK dialog that can also close the screen, a network check, and a restart of queued file uploads.
 * The upload restart reads a JSON list from preferences and uses isServiceRunning so
 * UploadingService is not started twice. Pause and resume are forwarded to the lifecycle listener
 * held by HippoConfig whenever one is set.
 */
package com.sydedex.agent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydedex.HippoConfig;
import com.sydedex.R;
import com.sydedex.agent.helper.UploadingService;
import com.sydedex.database.CommonData;
import com.sydedex.utils.fileUpload.FileuploadModel;
import com.sydedex.utils.fileUpload.Prefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that configures the status bar and toolbar and shows message dialogs.
 */
public abstract class AgentBaseActivity extends AppCompatActivity {

    /**
     * Gson target type for the saved upload queue. The anonymous TypeToken subclass keeps the
     * List<FileuploadModel> argument that erasure would otherwise drop, so Gson builds
     * FileuploadModel items rather than maps.
     */
    public Type uploadListType = new TypeToken<List<FileuploadModel>>() {}.getType();

    /**
     * Matches by fully qualified class name against each entry ActivityManager reports and returns
     * true on the first match, false if none match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyTransparentStatusBar();
        }
    }


    /**
     * This function is used for setting colour of status bar
     */
    public final void applyTransparentStatusBar() {
        Window window = getWindow();
        // The translucent-status flag has to be cleared and system-bar background drawing turned
        // on, or the colour set on the next line does not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(CommonData.getColorConfig().getStatusBarColor());
    }


    /**
     * Styling only happens if the toolbar was already installed with setSupportActionBar;
     * otherwise getSupportActionBar is null and the toolbar is left untouched. The built-in title
     * is blanked and the text goes into tv_toolbar_name, so every toolbar passed in must contain
     * that view. The returned action bar may be null.
     */
    public ActionBar setupToolbar(Toolbar toolbar, String mTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(CommonData.getColorConfig().getActionBarColor()));
            actionBar.setHomeAsUpIndicator(R.drawable.hippo_ic_arrow_back);
            actionBar.setTitle("");
            toolbar.setTitleTextColor(CommonData.getColorConfig().getActionBarTextColor());
            ((TextView) (toolbar.findViewById(R.id.tv_toolbar_name))).setText(mTitle);
            ((TextView) (toolbar.findViewById(R.id.tv_toolbar_name))).setTextColor(CommonData.getColorConfig().getActionBarTextColor());
        }
        return getSupportActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, but super still runs and its result is returned, so the
        // event is not reported as consumed here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public void showMessageDialog(String title, String message) {
        showMessageDialogAndMaybeFinish(title, message, false);
    }

    /**
     * Posted through runOnUiThread so it can be called from network callbacks off the main thread.
     * The dialog is not cancelable, so OK is the only way out; with finishOnClose true, OK also
     * finishes this activity.
     */
    public void showMessageDialogAndMaybeFinish(final String title, final String message, final boolean finishOnClose) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AgentBaseActivity.this);
                builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (finishOnClose)
                                    finish();
                            }
                        }
                );
                builder.setCancelable(false);
                builder.show();

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null listener means no app-level lifecycle listener is installed, and the call is
        // skipped.
        if (HippoConfig.getInstance().getLifecycleListener() != null) {
            HippoConfig.getInstance().getLifecycleListener().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (HippoConfig.getInstance().getLifecycleListener() != null) {
            HippoConfig.getInstance().getLifecycleListener().onResume();
        }
    }

    /**
     * Does nothing while UploadingService is already running. When no usable list is stored the
     * Gson parse yields null and the method returns; an empty list also starts nothing.
     */
    public void startPendingUploads() {
        if (!isServiceRunning(UploadingService.class)) {
            String previousUploadList = Prefs.getInstance(this).getString("pref_upload_data", "");
            ArrayList<FileuploadModel> uploadList = new Gson().fromJson(previousUploadList, uploadListType);
            if (uploadList == null) {
                return;
            }
            if (uploadList.size() > 0) {
                Intent intent = new Intent(getBaseContext(), UploadingService.class);
                intent.setAction("start");
                // From API 26, starting a service that must keep running uses
                // startForegroundService, and the service then has to call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network;
     * otherwise it reports whether that network is connected.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            activeNetworkInfo = null;
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
