/*
 * debug, info and print call d, i and v, so all seven members end in one of four android.util.Log
 * levels.
 */
package com.talreRix.Utility

/**
 * Forwards to android.util.Log. A null message is logged as the text "null".
 */
object Log {

    fun e(tag: String, message: String?) {
        // toString on the nullable String keeps the platform call's argument non-null.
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
}
