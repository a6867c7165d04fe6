/*
 * Builds and shows a full-screen, translucent alert dialog from the dialog_alert layout. Builder
 * gathers the activity, listener, title, message and compact flag into a separate inner
 * AlertDialog instance. create() fills defaults and calls init(), which inflates the views, lays
 * them out and wires both buttons to dismiss and then notify the listener. show() then displays
 * the stored Dialog, so create() must run before show(). In compact mode the message becomes terms
 * text with two clickable links that open WebViewActivity.
 */
package com.talreRix.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Font
import com.talreRix.activity.WebViewActivity
import com.talreRix.appdata.Dependencies

open class AlertDialog {

    private lateinit var activity: Activity
    private var listener: Listener? = null
    private var compact: Boolean = false
    private var title = ""
    private var message = ""
    private var buttonText = ""
    /**
     * Assigned only in init(), so calling show() on an instance that never went through create()
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var alertDialog : Dialog

    interface Listener {
        fun onCancel()
        fun onConfirm()
    }


    /**
     * activity!! throws NullPointerException for a null activity. An activity that implements
     * Listener becomes the default listener, and withListener replaces it.
     */
    class Builder(activity: Activity?, compact: Boolean = false) : AlertDialog()
    {

        /**
         * All with* calls write to this instance, not to the Builder's own inherited fields, and
         * create() returns this instance.
         */
        private val dialog: AlertDialog = AlertDialog()

        init {
            dialog.activity = activity!!
            dialog.compact = compact
            if (activity is Listener) {
                dialog.listener = activity
            }
        }

        fun withListener(listener: Listener): Builder {
            dialog.listener = listener
            return this
        }

        fun withTitle(title: String): Builder {
            dialog.title = title
            return this
        }

        fun withMessage(message: String): Builder {
            dialog.message = message
            return this
        }

        fun getString2(resourceId:Int):String
        {
            return dialog.activity.getString(resourceId)
        }
        fun create(): AlertDialog {
            dialog.message = Utils.valueOrDefault(dialog.message, "")
            // Whatever this stores is overwritten in init(), where buttonText is always set to the
            // ok_text string.
            dialog.buttonText =  Utils.valueOrDefault(dialog.buttonText, getString2(R.string.ok_text))
            return dialog.init()
        }

    }

    fun show(): Dialog {
        if (activity != null && alertDialog != null) {
            try {
                alertDialog.show()
                return alertDialog
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Reached when show() throws; the exception is printed and the dialog is still returned.
        return alertDialog
    }


    private fun init(): AlertDialog {

        try {
            alertDialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            alertDialog.setContentView(R.layout.dialog_alert)
            // window!! throws if the Dialog has no window. The catch below then returns this with
            // the views only partly set up.
            val window = alertDialog.window!!
            window.attributes.dimAmount = 0.8f
            window.attributes.windowAnimations = R.style.CustomDialog
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // With cancel and outside touch disabled, only the two buttons dismiss the dialog.
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)

            val tvTitle = alertDialog.findViewById<TextView>(R.id.tvTitle)
            val tvMessage = alertDialog.findViewById<TextView>(R.id.tvMessage)
            val btnAction = alertDialog.findViewById<Button>(R.id.btnAction)
            val btnCancel = alertDialog.findViewById<Button>(R.id.btnCancel)

            tvTitle.text = title
            if (title.isEmpty()) tvTitle.visibility = View.GONE

            // An empty message hides the message view and gives the title 10dp side and 15dp
            // vertical padding instead.
            if (message.isNotEmpty() && message != "") tvMessage.text = message else {
                tvMessage.visibility = View.GONE
                tvTitle.setPadding(
                    Utils.dpToPx(activity, 10f),
                    Utils.dpToPx(activity, 15f),
                    Utils.dpToPx(activity, 10f),
                    Utils.dpToPx(activity, 15f)
                )
            }

            tvTitle.textSize = 14f
            tvMessage.textSize = 12f
            // Restores visibility after the empty check above, so the title shows exactly when it
            // is non-empty.
            if (title.isNotEmpty()) tvTitle.visibility = View.VISIBLE
            tvMessage.typeface = Font.loadRegularFont(activity)

            buttonText = activity.getString(R.string.ok_text)
            btnAction.text = buttonText
            btnAction.typeface = Font.loadRegularFont(activity)

            // Both handlers dismiss first and then notify the listener; with no listener the tap
            // only dismisses.
            btnAction.setOnClickListener {
                alertDialog.dismiss()
                listener?.onConfirm()
            }
            btnCancel.setOnClickListener {
                alertDialog.dismiss()
                listener?.onCancel()
            }

            // Compact mode hides the title and shows the message with the terms and privacy links
            if (compact) {
                tvTitle.visibility = View.GONE
                tvMessage.textSize = 14f
                tvMessage.setPadding(
                    Utils.dpToPx(activity, 10f),
                    Utils.dpToPx(activity, 25f),
                    Utils.dpToPx(activity, 10f),
                    Utils.dpToPx(activity, 15f)
                )
                setForTermsAndConditions(tvMessage, activity)
                // Returns the same value as the fall-through, skipping nothing that follows inside
                // the try.
                return this
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return this
    }


    /**
     * Replaces the view's text with the terms detail string and appends "<terms> <and> <privacy>",
     * where both link words are clickable spans. Each span is drawn in the button colour with no
     * underline.
     */
    fun setForTermsAndConditions(view: TextView, activity: Activity) {
        view.text = activity.getString(R.string.terms_condition_detail)

        val tncText = activity.getString(R.string.terms_conditions)
        val tncSpan = SpannableString(tncText)

        tncSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // When Utils.isClickAllowed is false, the tap does nothing.
                if (!Utils.isClickAllowed){return}
                val domain = Dependencies.getAppConfig(activity).domainString
                val intent = Intent(activity,WebViewActivity::class.java)
                // The page path is joined directly to domainString, so domainString must end in a
                // slash to form a valid path.
                intent.putExtra("url_webview",domain+"app_pages/terms")
                intent.putExtra("header_webview",activity.getString(R.string.terms_conditions))
                intent.putExtra("isTNC",true)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity, R.color.btn_normal_bg_color)
                ds.isUnderlineText = false
            }
        }, 0, tncText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.append(" ")
        view.append(tncSpan)
        view.append(" ")
        view.append(activity.getString(R.string.and))
        view.append(" ")

        // Without LinkMovementMethod, taps on ClickableSpan text are not delivered to onClick.
        view.movementMethod = LinkMovementMethod.getInstance()


        val privacyText = activity.getString(R.string.privacy_policy)
        val privacySpan = SpannableString(privacyText)

        privacySpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Marks the view as pressed before the guard, so this happens even when the click
                // is then ignored.
                view.isPressed=true
                if (!Utils.isClickAllowed){return}
                val domain = Dependencies.getAppConfig(activity).domainString
                val intent = Intent(activity,WebViewActivity::class.java)
                intent.putExtra("url_webview",domain+"app_pages/privacy/")
                intent.putExtra("header_webview",activity.getString(R.string.privacy_policy))
                // isTNC distinguishes this page from the terms page, which passes true.
                intent.putExtra("isTNC",false)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity, R.color.btn_normal_bg_color)
                ds.isUnderlineText = false
            }
        }, 0, privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.append(privacySpan)
    }


}
