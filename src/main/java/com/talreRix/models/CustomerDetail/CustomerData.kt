/*
 * Holds a person's account data as Gson maps it from JSON: session token, ids, name parts, contact
 * details and account flags.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomerData : Serializable {
    /**
     * Every field here is nullable, so a response that lacks a key leaves null instead of failing
     * to parse.
     */
    @SerializedName("session_token")
    @Expose
    var sessionToken: String? = null

    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("community_id")
    @Expose
    var communityId: Int? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    @SerializedName("family_name")
    @Expose
    var familyName: String? = null

    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("displayed_name")
    @Expose
    var disPlayedName: String? = null

    /**
     * Kept as an Int? like has_signup, while the other flags are Boolean?; callers must read it as
     * a number.
     */
    @SerializedName("is_admin")
    @Expose
    var isAdmin: Int? = null

    @SerializedName("is_post_listing_allowed")
    @Expose
    var isPostListingAllowed: Boolean? = null

    /**
     * A plain field, so that setNotificationCount below, which Kotlin callers also call, does not
     * clash with a generated setter.
     */
    @SerializedName("notification_count")
    @Expose
    @JvmField
    var notificationCount: Int? = null

    @SerializedName("has_subscription_plans")
    @Expose
    var hasSubscriptionPlans: Boolean? = null

    @SerializedName("has_signup")
    @Expose
    var hasSignup: Int? = null

    @SerializedName("membership_status")
    @Expose
    var membershipStatus: String? = null

    /**
     * Null is accepted and stored as is, which clears the count.
     */
    fun setNotificationCount(notificationCount: Int?) {
        this.notificationCount = notificationCount
    }
}
