/*
 * Applies the stored app language to a Context. The language code is saved through Dependencies,
 * then either a locale-specific Context is built or the resources are updated in place, depending
 * on API level. wrapContext and getDeviceLanguage both read the saved language from Dependencies.
 */
package com.talreRix.Utility

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build

import com.talreRix.appdata.Dependencies

import java.util.Locale

/**
 * LocaleHelper utility to handle Locale for Context.
 *
 */
object LocaleHelper {

  fun getDeviceLanguage(context: Context): String {
    val systemLanguage = Locale.getDefault().language
    return getSavedLanguage(context, systemLanguage)
  }

  fun wrapContext(context: Context, defaultLanguage: String): Context {
    return applyLocale(context,
        getSavedLanguage(context, defaultLanguage))
  }

  private fun saveLanguage(context: Context, languageCode: String) {
    Dependencies.saveAppLanguage(context, languageCode)
  }

  /**
   * Saves before applying, so the stored language matches the one last applied. On API 24 and up a
   * new configured Context is returned; below that, the given Context's resources are changed and
   * the same Context comes back.
   */
  fun applyLocale(context: Context, languageCode: String): Context {
    // Save for later
    saveLanguage(context, languageCode)

    // Build locale and apply
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      createLocaleContext(context, languageCode)
    } else {
      updateLegacyLocale(context, languageCode)
    }
  }

  /**
   * Change the default locale for platforms >= 24
   */
  @TargetApi(Build.VERSION_CODES.N)
  private fun createLocaleContext(context: Context, languageCode: String): Context {
    val locale = parseLocale(languageCode)
    // Also changes the process-wide default, so later Locale.getDefault calls return this locale.
    Locale.setDefault(locale)
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    configuration.setLayoutDirection(locale)
    return context.createConfigurationContext(configuration)
  }

  @Suppress("DEPRECATION")
  private fun updateLegacyLocale(context: Context, languageCode: String):
      Context {
    val locale = parseLocale(languageCode)
    Locale.setDefault(locale)
    val configuration = Configuration(context.resources.configuration)
    configuration.locale = locale
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.setLayoutDirection(locale)
    }
    context.resources.updateConfiguration(configuration,
        context.resources.displayMetrics)
    return context
  }

  private fun getSavedLanguage(context: Context, defaultLanguage: String): String {
    return Dependencies.getAppLanguage(context)
  }

  /**
   * A code such as "pt-BR" splits on the hyphen into Locale("pt", "BR"). A code without a hyphen,
   * such as "ar", becomes a language-only locale.
   */
  private fun parseLocale(languageCode: String): Locale {
    if (languageCode.contains("-")) {
      val parts = languageCode.split("-")
      return Locale(parts[0], parts[1])
    }
    return Locale(languageCode)
  }
}
