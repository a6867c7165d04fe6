package com.talreRix.Utility.toast

import android.content.Context
import android.widget.Toast

/**
 * The shrunk toast helpers that Utils.showToastOfType calls: a is the error style, b info, c
 * success and d warning. Each returns a plain text Toast that the caller shows; the styles are not
 * drawn differently, and withIcon has nothing to draw without a custom view.
 */
object Toasty {

    fun a(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast {
        return Toast.makeText(context, message, duration)
    }

    fun b(context: Context, message: String, duration: Int, withIcon: Boolean): Toast {
        return Toast.makeText(context, message, duration)
    }

    fun c(context: Context, message: String, duration: Int, withIcon: Boolean): Toast {
        return Toast.makeText(context, message, duration)
    }

    fun d(context: Context, message: String, duration: Int, withIcon: Boolean): Toast {
        return Toast.makeText(context, message, duration)
    }
}
