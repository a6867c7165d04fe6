/*
 * Gson model of client settings read from the server: a client id, a signature key, a plan type
 * and a map key.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Map {
    @Expose
    @SerializedName("client_id")
    var clientId: String? = null

    @Expose
    @SerializedName("signature_key")
    var signatureKey: String? = null

    @Expose
    @SerializedName("plan_type")
    var planType: Int = 0

    /**
     * Named googleKey in Kotlin but read from the map_key JSON field.
     */
    @Expose
    @SerializedName("map_key")
    var googleKey: String? = null


}
