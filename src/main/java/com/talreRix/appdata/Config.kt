package com.talreRix.appdata

import android.content.Context
import com.talreRix.Utility.Prefs

/**
 * Config file which contains application mode details.
 */
object Config {

    /**
     * Manually configurable field.
     * Contains the mode to be used for the build.
     * Update this value to either LIVE or anyother value as per the requirements.
     * */
    val defaultMode: AppMode = AppMode.LIVE

    /**
     * Indicates whether the app is in the LIVE mode.
     * @return `true` if the app is in the LIVE mode,otherwise `false`.
     * */
    val isLive: Boolean
        get() = defaultMode == AppMode.LIVE

    /**
     * Available app modes, each with its server url and mqtt server name.
     * @property LIVE The live url used for market purpose. The mqtt to be used for this is `LIVE`
     * @property THEME The theme_test url used for testing purpose. The mqtt to be used for this is `THEME`.
     * */
    enum class AppMode(val serverUrl: String, val mqttServerUrl: String) {


        /**
         * Live url used for market purpose
         * */
        LIVE("https://rentals.example/","LIVE"),

        /**
         * THEME_TEST mode which connect to our public server for development
         * */
        THEME("https://themetest.example/","THEME"),

        /**
         * THEME_TWO_TEST mode which connect to our public server for development
         * */
        THEME_TWO("https://themetesttwo.example/","THEME_TWO"),



        /**
         * Mode which connects to a local server for development
         * */
        VASU("http://172.16.8.8:3000/","LOCAL_DEV"),


        /**
         * Mode which connects to a testing server
         * */
        DEV("https://testingplaceontest.example/","DEV"),

        /**
         * `BUY_LIST` mode which connects to a separate client server instead of THEME server
         * */
        BUY_LIST("https://shop-one.example/","shop_one"),

        /**
         * `SALON_TYPE` mode which connects to a development dashboard server
         * */
        SALON_TYPE("http://dev-dashboard-salontype.example/","SALON_TYPE"),

        /**
         * `MANUAL` mode which can be given Url manually
         * */
        MANUAL("","manual"),


        /**
         * Staging url
         */
        STAGING("https://stagingdad.example/", "STAGING"),
    }

    /**
     * Resolves the app mode.
     * If the build is being made in LIVE mode, the `AppMode.LIVE` will be applied to the build.
     * Otherwise the last applied mode is fetched from preferences.
     * @param context current activity context
     * @return applied [AppMode]
     * */
    fun resolveAppMode(context: Context): AppMode {
        // LIVE builds ignore any stored mode. Every call writes the chosen mode back, so
        // afterwards the stored name always matches the returned mode.
        val mode = if (isLive) defaultMode else loadAppMode(context)
        saveAppMode(context, mode.name)
        return mode
    }

    /**
     * Fetches the last saved name of app mode from preferences.
     * */
    fun getSavedAppModeName(context: Context): String {
        // With nothing stored yet, this falls back to defaultMode's name.
        return Prefs.with(context).getString("app_mode",defaultMode.name)//Its taking default from here
    }

    /**
     * Fetches the domain from the last saved app mode from preferences.
     * */
    fun getActiveServerUrl(context: Context): String {
        // MANUAL mode takes its URL from the stored "app_manual_code" value, falling back to
        // defaultMode's URL when none is saved.
        return if (getSavedAppModeName(context).equals(AppMode.MANUAL.name, ignoreCase = true)) {
            Prefs.with(context)
                .getString("app_manual_code", defaultMode.serverUrl)
        } else {
            // resolveAppMode also saves the mode, so reading the URL writes to preferences.
            resolveAppMode(context).serverUrl
        }
    }

    /**
     * Saves the given name of app mode to preferences.
     * */
    fun saveAppMode(context: Context, appModeName: String) {
        // Uses the same "app_mode" key that getSavedAppModeName reads.
        Prefs.with(context).save("app_mode", appModeName)
    }

    /**
     * Fetches the last saved app mode name from preferences
     * and gives the corresponding [AppMode] instance.
     * */
    fun loadAppMode(context: Context): AppMode {
        val modeName = getSavedAppModeName(context)
        // valueOf is case-sensitive and throws IllegalArgumentException when the stored name
        // matches no AppMode constant exactly.
        return AppMode.valueOf(modeName)
    }

    /**
     * Returns the value provided by [Dependencies] for the given context.
     */
    fun getDependencyValue(context: Context): String = Dependencies.getAppLocales(context)

    /**
     * Returns a fixed server url.
     */

    fun getIpServerUrl(context: Context): String {
        return "https://ip.tracking.example:8000/"

    }



}
