/*
 * Builds and shows a two-button confirmation dialog in the app's alert style and forwards the
 * user's choice to a Callback. One shared click listener sends the negative button to onNegative
 * and the positive button to onPositive; any other button id is ignored.
 */
package com.sydedex.agent.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydedex.R;

public class DialogPop {

    /**
     * callback is final because the anonymous listener captures it.
     */
    public void show(Context context, String title, String msg, String positive, String negative, final Callback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.FuguAppCompatAlertDialogStyle);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    callback.onNegative();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    callback.onPositive();
                    break;
                }
            }
        };


        // A null or empty title is skipped, so no title is set; the message and both button labels
        // are passed through unchecked.
        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(positive, onClickListener);
        alertDialogBuilder.setNegativeButton(negative, onClickListener);
        Dialog dialog = alertDialogBuilder.create();
        dialog.show();

        TextView textView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
        Button textViewPositive = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        Button textViewNegative = (Button) dialog.getWindow().findViewById(android.R.id.button2);
    }

    /**
     * Implementers get one of these calls per button press; closing the dialog without pressing a
     * button calls neither.
     */
    public interface Callback {
        void onNegative();

        void onPositive();
    }


}
