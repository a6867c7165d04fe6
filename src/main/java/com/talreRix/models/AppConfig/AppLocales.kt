/*
 * Carries one locale entry, which AppConfig reads from its "default_locale" key, with per-platform
 * identifiers and an availability flag.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; Gson uses it and
 * leaves "" or true for any key the JSON omits.
 */
class AppLocales(
        @SerializedName("ident")
        @Expose
        var ident: String="",

        @SerializedName("name")
        @Expose
        var name: String="",

        @SerializedName("language")
        @Expose
        var language: String="",

        @SerializedName("region")
        @Expose
        var region: String="",

        @SerializedName("fallback")
        @Expose
        var fallback: String="",

        @SerializedName("ios_ident")
        @Expose
        var iosIdent: String="",

        @SerializedName("android_ident")
        @Expose
        var androidIdent: String="",

        @SerializedName("locale_name")
        @Expose
        var localeName: String="",

        @SerializedName("is_available")
        @Expose
        var isAvailable: Boolean = true) : Serializable
