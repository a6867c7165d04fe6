/*
 * Holds marketplace settings from the app config: the distance unit, the main search mode, and
 * whether search distance is limited, which stays null when the key is absent.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MarketplaceConfigurations : Serializable {
    @SerializedName("distance_unit")
    @Expose
    var distanceUnit: String = ""

    @SerializedName("main_search")
    @Expose
    var mainSearch: String = ""

    @SerializedName("limit_search_distance")
    @Expose
    var limitSearchDistance: Boolean? = null
}
