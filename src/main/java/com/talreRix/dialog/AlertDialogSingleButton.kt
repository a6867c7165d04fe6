/*
 * Builds and shows modal dialogs through static calls: a one-button message dialog and a yes/no
 * dialog. Each call creates a new Dialog from a layout resource, fills in the message and button
 * labels, shows it, and only then attaches the click handlers. The shared field always points at
 * the most recently created dialog, while each handler keeps a reference to the dialog it belongs
 * to. Button actions may log out through AppManager or open SplashActivity through Transition, and
 * both need the passed Context to be an Activity.
 */
package com.talreRix.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spanned
import android.view.WindowManager
import android.widget.TextView
import com.example.bridenia.appdata.AppManager
import com.product.raseel.R
import com.talreRix.Utility.Transition
import com.talreRix.activity.SplashActivity
import com.talreRix.listeners.OnImageDeletedListener

/**
 * Abstract with only a companion, so it is never instantiated and callers use the class name
 * directly.
 */
public abstract class AlertDialogSingleButton {

    companion object {
        /**
         * Overwritten by every show or doubleShow call, so an earlier dialog stays reachable only
         * through its own click handlers.
         */
        private var dialog: Dialog? = null

        public fun prepare(context: Context) {
        }

        /**
         * isCancelable sets both back-button and outside-touch dismissal. On OK, isLogOut true
         * logs out; otherwise the app navigates to SplashActivity with "is_from_sign_up" set to
         * true.
         */
        public fun show(context: Context, messageText: String, isLogOut : Boolean, fromBlockedPassword : Boolean, isCancelable : Boolean) {
            try {
                prepare(context)
                dialog = Dialog(context)
                // getWindow is forced non-null, so a null window throws into the catch before
                // anything is shown.
                dialog!!.getWindow()!!
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.setContentView(R.layout.dialog_email_conformation)
                dialog!!.getWindow()
                    ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                // Dims the screen content behind the dialog while it is open.
                dialog!!.getWindow()!!
                    .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog!!.setCancelable(isCancelable)
                dialog!!.setCanceledOnTouchOutside(isCancelable)
                // If the layout lacks one of these ids, the following setText throws and is
                // caught, and the dialog is never shown.
                val tvInfo = dialog!!.findViewById<TextView>(R.id.tvInfo)
                val btnOk = dialog!!.findViewById<TextView>(R.id.btnOk)
                tvInfo.setText(messageText)
                btnOk.setText(context.getString(R.string.ok_text))
                //now that the dialog is set up, it's time to show it
                dialog!!.show()
                // This listener dismisses the dialog it was created for, even if another dialog
                // was shown in between.
                val shownDialog = dialog!!
                btnOk.setOnClickListener {
                    shownDialog.dismiss()
                    if (isLogOut){
                        // The cast runs when the button is clicked, outside the try block, so a
                        // non-Activity context throws there uncaught.
                        AppManager.getInstance().logout(context as Activity)
                    } else {
                        val bundle = Bundle()
                        bundle.putBoolean("is_from_sign_up", true)
                        if (fromBlockedPassword){
                            Transition.getTransition()
                                .navigate(
                                    context as Activity,
                                    SplashActivity::class.java,
                                    bundle,
                                    true,
                                    true
                                )
                        }else{
                            Transition.getTransition()
                                .navigate(
                                    context as Activity,
                                    SplashActivity::class.java,
                                    bundle,
                                    true,
                                    true
                                )
                        }
                    }
                    shownDialog.dismiss()
                }
            } catch (e: Exception) {
                // Only setup failures reach this catch; errors inside click handlers happen later
                // and are not covered.
                e.printStackTrace()
            }
        }

        /**
         * Spanned overload keeps the text's styling spans; its OK button only dismisses the
         * dialog.
         */
        public fun show(context: Context, messageText: Spanned, isCancelable : Boolean) {
            try {
                prepare(context)
                dialog = Dialog(context)
                dialog!!.getWindow()!!
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.setContentView(R.layout.dialog_email_conformation)
                dialog!!.getWindow()
                    ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                dialog!!.getWindow()!!
                    .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog!!.setCancelable(isCancelable)
                dialog!!.setCanceledOnTouchOutside(isCancelable)
                val tvInfo = dialog!!.findViewById<TextView>(R.id.tvInfo)
                val btnOk = dialog!!.findViewById<TextView>(R.id.btnOk)
                tvInfo.setText(messageText)
                btnOk.setText(context.getString(R.string.ok_text))
                //now that the dialog is set up, it's time to show it
                dialog!!.show()
                val shownDialog = dialog!!
                btnOk.setOnClickListener {
                    shownDialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Yes/no variant using the dialog_popup layout, always cancelable by back press or outside
         * touch. A null listener makes Yes skip the callback but still dismiss and, when
         * requested, log out.
         */
        public fun doubleShow(context: Context, messageText: String, isLogOut: Boolean,listener: OnImageDeletedListener?) {
            try {
                prepare(context)
                dialog = Dialog(context)
                dialog!!.getWindow()!!
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.setContentView(R.layout.dialog_popup)
                dialog!!.getWindow()
                    ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                dialog!!.getWindow()!!
                    .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog!!.setCancelable(true)
                dialog!!.setCanceledOnTouchOutside(true)
                val tvInfo = dialog!!.findViewById<TextView>(R.id.tvInfo)
                val btnYes = dialog!!.findViewById<TextView>(R.id.btnYes)
                val btnNo = dialog!!.findViewById<TextView>(R.id.btnNo)
                tvInfo.setText(messageText)
                // capitalize uppercases only the first character, so "yes" becomes "Yes".
                btnYes.setText(context.getString(R.string.yes_text).capitalize())
                btnNo.setText(context.getString(R.string.no_text))
                //now that the dialog is set up, it's time to show it
                dialog!!.show()
                val shownDialog = dialog!!
                btnYes.setOnClickListener {
                    // The listener always receives an empty list and runs before the dismiss and
                    // the optional logout.
                    listener?.onImagesDeleted(ArrayList())
                    shownDialog.dismiss()
                    if (isLogOut){
                        AppManager.getInstance().logout(context as Activity)
                    }
                }
                // No just closes the dialog and does not call the listener.
                btnNo.setOnClickListener {
                    shownDialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
