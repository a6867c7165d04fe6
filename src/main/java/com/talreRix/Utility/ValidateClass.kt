package com.talreRix.Utility

import android.app.Activity
import android.util.Patterns
import android.widget.EditText
import com.product.raseel.R

/**
 * Form checks for the sign-in and sign-up screens. Each check reads the trimmed text of the field;
 * on failure it puts the message on the field as its error, focuses the field and returns false.
 */
class ValidateClass(private val activity: Activity) {

    /**
     * True when the text is one or more letters and nothing else. With showError false a failing
     * text is only reported through the result.
     */
    fun isAlphabetsOnly(editText: EditText, errorMessage: String, showError: Boolean): Boolean {
        val text = textOf(editText)
        val alphabetsOnly = text.isNotEmpty() && text.all { Character.isLetter(it) }
        if (!alphabetsOnly && showError) {
            showError(editText, errorMessage)
        }
        return alphabetsOnly
    }

    fun isValidEmail(editText: EditText): Boolean {
        return validateEmail(editText, activity.getString(R.string.please_enter_email_id), true)
    }

    /**
     * An empty field fails with emptyMessage when isRequired, and passes otherwise. A filled field
     * must be an e-mail address.
     */
    fun validateEmail(editText: EditText, emptyMessage: String, isRequired: Boolean): Boolean {
        val email = textOf(editText)
        if (email.isEmpty()) {
            if (isRequired) {
                showError(editText, emptyMessage)
            }
            return !isRequired
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(editText, activity.getString(R.string.please_enter_your_email))
            return false
        }
        return true
    }

    fun validateFirstName(editText: EditText): Boolean {
        return validateRequired(editText)
    }

    fun validateLastName(editText: EditText): Boolean {
        return validateRequired(editText)
    }

    fun validateUserName(editText: EditText): Boolean {
        return validateRequired(editText)
    }

    fun validateContact(editText: EditText): Boolean {
        return validateRequired(editText)
    }

    /**
     * An empty field fails with emptyMessage when isRequired, and passes otherwise. A filled
     * password needs at least MIN_PASSWORD_LENGTH characters, or it fails with invalidMessage.
     */
    fun validatePassword(isRequired: Boolean, editText: EditText, emptyMessage: String, invalidMessage: String): Boolean {
        val password = textOf(editText)
        if (password.isEmpty()) {
            if (isRequired) {
                showError(editText, emptyMessage)
            }
            return !isRequired
        }
        if (password.length < MIN_PASSWORD_LENGTH) {
            showError(editText, invalidMessage)
            return false
        }
        return true
    }

    /**
     * The message names the field by its hint, for example "First name is required". A field
     * without a hint gets the plain "Please fill" message.
     */
    private fun validateRequired(editText: EditText): Boolean {
        if (textOf(editText).isNotEmpty()) {
            return true
        }
        val label = editText.hint?.toString()?.trim()
        val message = if (label.isNullOrEmpty())
            activity.getString(R.string.please_fill)
        else
            label + " " + activity.getString(R.string.is_required)
        showError(editText, message)
        return false
    }

    private fun textOf(editText: EditText): String = editText.text?.toString()?.trim() ?: ""

    private fun showError(editText: EditText, message: String) {
        editText.error = message
        editText.requestFocus()
    }

    companion object {
        private const val MIN_PASSWORD_LENGTH = 6
    }
}
