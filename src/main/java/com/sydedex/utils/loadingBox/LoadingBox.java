// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.utils.loadingBox;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The one blocking "loading" dialog of the chat screens: a spinner over a dimmed screen.
 */
public class LoadingBox {

    private static Dialog dialog;

    /** Shows the spinner over the activity, replacing one that is showing elsewhere. */
    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        hide();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public static void hide() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the activity that showed it is gone already
            }
            dialog = null;
        }
    }
}
