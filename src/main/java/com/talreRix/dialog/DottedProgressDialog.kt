/*
 * Keeps one full-screen translucent progress dialog in a companion object, so any Activity can
 * show or dismiss it without holding an instance. show must run before dismiss, because dismiss
 * reads the lateinit dialog directly.
 */
package com.talreRix.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.view.WindowManager

import com.product.raseel.R

abstract class DottedProgressDialog {

    companion object {

        /**
         * Holds the last Activity passed to show, which is why the static-field-leak lint warning
         * is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var activity: Activity
        lateinit var dialog: Dialog

        /**
         * @param context Activity context
         */
        fun show(context: Activity) {
            // Each call replaces the shared dialog, closing any previous one first.
            activity = context
            try {
                if (::dialog.isInitialized && dialog.isShowing) {
                    dialog.dismiss()
                }
                dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.setContentView(R.layout.dotted_dialog_progress)


                val window = dialog.window!!
                // Dims the content behind the dialog to 60%, which only takes effect because
                // FLAG_DIM_BEHIND is added next.
                window.attributes.dimAmount = 0.6f
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
                dialog.dismiss()
                Log.e(TAG, "Exception: " + ex.message)
            }
        }

        /**
         * Dismiss the dialog if it is active
         */
        fun dismiss() {
            // Nothing is done when no dialog is showing, and exceptions from dismiss are printed
            // and dropped.
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }


        private val TAG = DottedProgressDialog::class.java.simpleName
    }
}
