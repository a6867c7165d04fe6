/*
 * Holds a person's profile as Gson maps it from JSON. Unlike in CustomerData, id is a String here,
 * and email_status carries the state of the email address as text.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomerProfileData : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    @SerializedName("community_id")
    @Expose
    var communityId: Int? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("email_status")
    @Expose
    var emailStatus: String? = null
}
