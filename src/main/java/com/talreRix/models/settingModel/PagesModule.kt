/*
 * Holds one page entry, its title and url read from JSON; either may be null.
 */
package com.talreRix.models.settingModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PagesModule {
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null
}
