/*
 * Keeps one shared, non-cancelable, dimmed progress dialog with a spinning wheel and a message in
 * static fields. A later show call while it is visible only changes the text, so dialogs never
 * stack. dismiss closes it and clears the reference so the next show builds a new one;
 * showProgress uses the loading string resource as its message.
 */
package com.talreRix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.product.raseel.R;
import com.talreRix.Utility.Font;
import com.talreRix.plugin.ProgressWheel;

public abstract class ProgressDialog {

    public static final String tag = "ProgressDialog";
    public static Dialog dialog;
    public static Activity activity;
    public static TextView messageView;

    public static void showProgress(Activity mContext) {
        showProgressWithMessage(mContext , mContext.getString(R.string.loading_text));
    }

    public static void showProgressWithMessage(Activity mContext , String message) {
        activity = mContext;
        try {
            // When a dialog is already showing, only the text changes; the activity stored above
            // is replaced, but the dialog stays tied to the earlier one.
            if (dialog != null && dialog.isShowing()) {
                messageView.setText(message);
            } else {
                dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.dialog_progress);

                messageView = (TextView) dialog.findViewById(R.id.tvProgress);
                messageView.setTypeface(Font.Font.loadRegularFont(activity));
                messageView.setText(message);

                ProgressWheel wheelView = (ProgressWheel) dialog.findViewById(R.id.progress_wheel);
                wheelView.spin();

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Dims the content behind by 0.6, which applies together with FLAG_DIM_BEHIND
                // added on the next line.
                wlp.dimAmount = 0.6f;
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "Exception: " + e.getMessage());
        }
    }

    public static void dismiss() {
        // Returns quietly when nothing is showing, so a second dismiss call does nothing; activity
        // is not cleared here.
        if (activity == null || dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
            // A null dialog makes the next show call build a fresh dialog instead of updating the
            // message.
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
