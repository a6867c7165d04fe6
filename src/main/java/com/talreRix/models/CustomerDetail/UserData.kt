/*
 * Holds the person id and session token returned under user_data; both stay null when absent.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserData : Serializable {
    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    @SerializedName("session_token")
    @Expose
    var sessionToken: String? = null
}
