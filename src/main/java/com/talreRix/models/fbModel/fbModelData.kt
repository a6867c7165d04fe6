/*
 * Receives a user record that Gson builds from JSON, mapping each snake_case key through
 * @SerializedName onto a nullable property. The nested preferences and settings objects become
 * Preferences and Settings in the same pass. Every field defaults to null, so a missing key leaves
 * null rather than zero or an empty string.
 */
package com.talreRix.models.fbModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because this class is Serializable, the nested Preferences and Settings types must be
 * Serializable too for Java serialization to succeed, which they are.
 */
class fbModelData : Serializable {

    @SerializedName("active_days_count")
    @Expose
    var activeDaysCount: Int? = null

    /**
     * Fields typed Any? take whatever JSON value arrives: Gson yields a String, Boolean, List, map
     * or a Double for any number, so 5 comes back as 5.0.
     */
    @SerializedName("allowed_emails")
    @Expose
    var allowedEmails: Any? = null

    @SerializedName("authentication_token")
    @Expose
    var authenticationToken: Any? = null

    @SerializedName("community_id")
    @Expose
    var communityId: Int? = null

    @SerializedName("country")
    @Expose
    var country: String? = null

    @SerializedName("deal_id")
    @Expose
    var dealId: Any? = null

    @SerializedName("display_name")
    @Expose
    var displayName: Any? = null

    @SerializedName("displayed_name")
    @Expose
    var displayedName: String? = null

    @SerializedName("domain")
    @Expose
    var domain: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("facebook_id")
    @Expose
    var facebookId: String? = null

    @SerializedName("family_name")
    @Expose
    var familyName: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    /**
     * Typed Int? rather than Boolean, so a JSON true or false under this key makes Gson throw
     * instead of parsing.
     */
    @SerializedName("has_signup")
    @Expose
    var hasSignup: Int? = null

    @SerializedName("ident")
    @Expose
    var ident: String? = null

    @SerializedName("is_admin")
    @Expose
    var isAdmin: Int? = null

    @SerializedName("locale")
    @Expose
    var locale: String? = null

    @SerializedName("membership_status")
    @Expose
    var membershipStatus: String? = null

    @SerializedName("notification_count")
    @Expose
    var notificationCount: Int? = null

    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    @SerializedName("phone_number")
    @Expose
    var phoneNumber: Any? = null

    @SerializedName("preferences")
    @Expose
    var preferences: Preferences? = null

    @SerializedName("session_token")
    @Expose
    var sessionToken: String? = null

    @SerializedName("settings")
    @Expose
    var settings: Settings? = null

    @SerializedName("sign_in_count")
    @Expose
    var signInCount: Int? = null

    @SerializedName("slogan")
    @Expose
    var slogan: Any? = null

    @SerializedName("use_domain")
    @Expose
    var useDomain: Boolean? = null

    @SerializedName("username")
    @Expose
    var username: String? = null

}
