// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.utils.fileUpload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat's own preferences (the pending uploads are kept under "pref_upload_data").
 */
public class Prefs {

    private static final String PREFS_NAME = "hippo_prefs";

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A view of the preferences of the context's application. */
    public static Prefs getInstance(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
