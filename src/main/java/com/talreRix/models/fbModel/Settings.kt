/*
 * Wraps the locales string list that Gson reads from the nested settings object.
 */
package com.talreRix.models.fbModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Settings : Serializable {

    @SerializedName("locales")
    @Expose
    var locales: List<String>? = null

}
