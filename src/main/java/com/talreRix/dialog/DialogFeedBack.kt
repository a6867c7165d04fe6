/*
 * Shows a full-screen feedback dialog where the user picks like or dislike, types text and
 * submits, with the result passed back through an OnFeedBackGiven callback. show builds the
 * dialog, then wires the click listeners and a text watcher, which all share one FeedbackModel and
 * the companion's gradeSelected flag. The submit button is enabled only when a grade is chosen and
 * the trimmed text is non-empty. Submit reports through onFeedbackEdited and cancel through
 * onFeedbackSubmitted; any exception during setup is printed and the dialog is not shown.
 */
package com.talreRix.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.talreRix.listeners.OnFeedBackGiven
import com.talreRix.models.localModels.FeedbackModel

abstract class DialogFeedBack {
    companion object {
        /**
         * Holds the most recently built dialog, so each show call replaces it; the listeners
         * dismiss the captured current instance instead.
         */
        private var dialog: Dialog? = null
        /**
         * Lives in the companion and so is shared across show calls; it is reset at the start of
         * each show so a grade picked in an earlier dialog cannot enable submit.
         */
        private var gradeSelected: Boolean = false
        fun show(
            context: Context, title: String, subTitle: String,
            param: OnFeedBackGiven, isEdit: Boolean, screenTitile: String
        ) {
            try {
                prepare(context)
                dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                // Captured so that clicks in this dialog dismiss this instance even if a later
                // show call has reassigned dialog.
                val current = dialog!!
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.setContentView(R.layout.dialog_feedback)
                dialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog!!.setCancelable(true)

                dialog!!.setCanceledOnTouchOutside(true)
                val tvTitle = dialog!!.findViewById<TextView>(R.id.tvTitleFeedback)
                val tvTitleSub = dialog!!.findViewById<TextView>(R.id.titleFTV)
                val tvSubTitle = dialog!!.findViewById<TextView>(R.id.subtitleTV)
                val llLike = dialog!!.findViewById<ImageView>(R.id.ivLike)
                val llDislike = dialog!!.findViewById<ImageView>(R.id.ivUnlike)
                val etfeedBack = dialog!!.findViewById<AppCompatEditText>(R.id.etFeedBack)
                val cancel = dialog!!.findViewById<Button>(R.id.btnCancel)
                val submit = dialog!!.findViewById<Button>(R.id.btnAction)
                val topImg = dialog!!.findViewById<ImageView>(R.id.backfIV)
                gradeSelected = false
                val model = FeedbackModel()
                tvSubTitle.text = subTitle
                tvTitleSub.text = screenTitile
                llLike.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        llLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_high))
                        llDislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dislike))
                        // Like records grade 1; dislike records grade 0.
                        model.grade = 1
                        gradeSelected = true
                        // gradeSelected was just set to true, so only the text decides. For
                        // example, "  hi " trims to "hi", which is non-empty, so submit is
                        // enabled, while "   " trims to empty and keeps submit disabled at half
                        // opacity.
                        if (!etfeedBack.text?.trim()?.isEmpty()!! && gradeSelected) {
                            submit.isEnabled = true
                            submit.isClickable = true
                            submit.alpha = 1.0f

                            // Stores the trimmed text, whereas the text watcher stores the raw,
                            // untrimmed text.
                            model.feedBackText = etfeedBack.text?.trim().toString()
                        } else {
                            submit.isEnabled = false
                            submit.isClickable = false
                            submit.alpha = 0.5f

                            model.feedBackText = etfeedBack.text?.trim().toString()
                        }

                    }

                })
                llDislike.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        llLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like))
                        llDislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dislike_high))
                        model.grade = 0
                        gradeSelected = true
                        if (!etfeedBack.text?.trim()?.isEmpty()!! && gradeSelected) {
                            submit.isEnabled = true
                            submit.isClickable = true
                            submit.alpha = 1.0f

                        } else {
                            submit.isEnabled = false
                            submit.isClickable = false
                            submit.alpha = 0.5f
                        }
                        // Unlike the like handler, the text is stored once after the branch,
                        // whichever way the check went.
                        model.feedBackText = etfeedBack.text?.trim().toString()
                    }

                })
                submit.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Marks the model as given before it is handed to onFeedbackEdited.
                        model.feedBackGiven = true
                        param.onFeedbackEdited(model)
                        current.dismiss()

                    }

                })
                cancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Cancel hands the same model to onFeedbackSubmitted with feedBackGiven
                        // set to false, carrying whatever grade and text were already set.
                        model.feedBackGiven = false
                        param.onFeedbackSubmitted(model)
                        current.dismiss()
                    }

                })
                topImg.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Closes the dialog without calling either callback, so the model is
                        // discarded.
                        current.dismiss()
                    }

                })
                etfeedBack.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun afterTextChanged(p0: Editable?) {
                        // The text is stored only when submit becomes enabled. If the user types
                        // "ok" and then deletes it, the model still holds "o", the last non-empty
                        // value seen.
                        if (!p0?.trim()?.isEmpty()!! && gradeSelected) {
                            model.feedBackText = p0.toString()
                            submit.isEnabled = true
                            submit.isClickable = true
                            submit.alpha = 1.0f
                        } else {
                            submit.isEnabled = false
                            submit.isClickable = false
                            submit.alpha = 0.5f
                        }

                    }

                })
                // The cancel button is shown only in edit mode; otherwise it is removed from the
                // layout.
                if (isEdit) {
                    cancel.visibility = View.VISIBLE
                } else {
                    cancel.visibility = View.GONE
                }
                tvTitle.text = title
                dialog!!.show()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Has an empty body, so the call at the start of show has no effect.
         */
        private fun prepare(context: Context?) {


        }
    }
}
