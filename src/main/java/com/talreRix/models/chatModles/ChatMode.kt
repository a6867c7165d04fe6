/*
 * Gson wrapper whose data key maps to a list of Datum entries.
 */
package com.talreRix.models.chatModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChatMode : Serializable {
    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

}
