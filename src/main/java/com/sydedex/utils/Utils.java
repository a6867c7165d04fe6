package com.sydedex.utils;

import android.os.SystemClock;

/**
 * Small helpers of the chat component.
 */
public class Utils {

    private static long lastClickTime;

    /**
     * False for a tap that comes within a second of the last allowed one, so a double tap opens
     * a screen only once.
     */
    public static boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }
}
