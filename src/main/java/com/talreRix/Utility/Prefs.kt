package com.talreRix.Utility

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Wrapper over the app's one SharedPreferences file, named after the package with a "_prefs"
 * suffix (for the app, "com.product.raseel_prefs"). Both entry points, with and getInstance,
 * read and write that same file. Writes use apply, so a read right after a save already sees the
 * new value.
 */
class Prefs private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_prefs", Context.MODE_PRIVATE)

    fun save(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun save(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    /**
     * A stored null counts as missing, so defaultValue is returned for it too.
     */
    fun getString(key: String, defaultValue: String): String {
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    /**
     * Stores the object as Gson JSON text. A null value is stored as the JSON "null", which
     * getObject reads back as null.
     */
    fun saveObject(key: String, value: Any?) {
        preferences.edit().putString(key, Gson().toJson(value)).apply()
    }

    /**
     * Returns null when nothing is stored under key, even though the declared type is T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getObject(key: String, classOfT: Class<T>): T {
        val json = preferences.getString(key, null) ?: return null as T
        return Gson().fromJson(json, classOfT)
    }

    fun setStringPreference(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun setLongPreference(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getLongPreference(key: String, defaultValue: Long = 0L): Long {
        return preferences.getLong(key, defaultValue)
    }

    companion object {

        /**
         * Each call wraps the application context, so no activity is kept.
         */
        fun with(context: Context): Prefs {
            return Prefs(context.applicationContext ?: context)
        }

        fun getInstance(context: Context): Prefs {
            return with(context)
        }
    }
}
