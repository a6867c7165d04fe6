/*
 * Wraps the community_locales JSON array as a list of AppLocales, which stays empty when the key
 * is absent.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommunityLocales(
    @SerializedName("community_locales")
    @Expose
     var appLocales: ArrayList<AppLocales> = arrayListOf()
)
