package com.talreRix.Utility

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.talreRix.appdata.Dependencies

/**
 * Night mode kept in preferences through Dependencies ("app_theme_mode"), as an AppCompatDelegate
 * mode: MODE_NIGHT_NO (1, the value until one is saved) or MODE_NIGHT_YES (2).
 */
object ThemeHelper {

    /**
     * Applies the saved mode as the default night mode and returns the same context. AppCompat
     * then builds the activity with that mode.
     */
    fun applyTheme(context: Context?): Context {
        AppCompatDelegate.setDefaultNightMode(getThemeMode(context!!))
        return context
    }

    /**
     * Saves the mode, then applies it. Running AppCompat activities are recreated when it changes.
     */
    fun applyThemeMode(context: Context, mode: Int) {
        Dependencies.saveAppThemeMode(context, mode)
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    fun getThemeMode(context: Context): Int {
        return Dependencies.getAppThemeMode(context)
    }
}
