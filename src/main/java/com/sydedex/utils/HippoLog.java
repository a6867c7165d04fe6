// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.utils;

import android.util.Log;

/**
 * The chat component's log.
 */
public class HippoLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
