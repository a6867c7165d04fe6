package com.talreRix.Utility

/**
 * Forwards to android.util.Log. A null message is logged as the text "null".
 * a, b and c are the shrunk names still called from Utils: a logs at info level (the chat config
 * dump), b at debug level (the click timing) and c at error level (the request body).
 */
object Log {

    fun e(tag: String, message: String?) {
        android.util.Log.e(tag, message.toString())
    }

    fun d(tag: String, message: String?) {
        android.util.Log.d(tag, message.toString())
    }

    fun i(tag: String, message: String?) {
        android.util.Log.i(tag, message.toString())
    }

    fun v(tag: String, message: String?) {
        android.util.Log.v(tag, message.toString())
    }

    fun debug(tag: String, message: String?) {
        d(tag, message)
    }

    fun info(tag: String, message: String?) {
        i(tag, message)
    }

    fun print(tag: String, message: String?) {
        v(tag, message)
    }

    fun a(tag: String, message: String?) {
        i(tag, message)
    }

    fun b(tag: String, message: String?) {
        d(tag, message)
    }

    fun c(tag: String, message: String?) {
        e(tag, message)
    }
}
