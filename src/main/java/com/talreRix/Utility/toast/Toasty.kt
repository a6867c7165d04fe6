package com.talreRix.Utility.toast

import android.content.Context
import android.widget.Toast

/**
 * The toast helpers that Utils.showToastOfType calls, one a style. Each returns a plain text Toast that the caller shows; the styles are not
 * drawn differently, and withIcon has nothing to draw without a custom view.
 */
object Toasty {

    fun error(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast {
        return Toast.makeText(context, message, duration)
    }

    fun info(context: Context, message: String, duration: Int, withIcon: Boolean): Toast {
        return Toast.makeText(context, message, duration)
    }

    fun success(context: Context, message: String, duration: Int, withIcon: Boolean): Toast {
        return Toast.makeText(context, message, duration)
    }

    fun warning(context: Context, message: String, duration: Int, withIcon: Boolean): Toast {
        return Toast.makeText(context, message, duration)
    }
}
