/*
 * Carries the sign-up form's values between the sign-up screens and serializes them under
 * snake_case keys. Each value is a non-null string that starts empty.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SignUpActivity sets these as properties and SignUpAdditionalFieldActivity reads them through
 * getX() calls, so they are plain fields with explicit getters.
 */
class SignUpUserData : Serializable {
    @SerializedName("first_name")
    @Expose
    @JvmField
    var firstName: String = ""

    @SerializedName("last_name")
    @Expose
    @JvmField
    var lastName: String = ""

    @SerializedName("user_name")
    @Expose
    @JvmField
    var userName: String = ""

    @SerializedName("email")
    @Expose
    @JvmField
    var email: String = ""

    @SerializedName("phone")
    @Expose
    @JvmField
    var phone: String = ""

    @SerializedName("password")
    @Expose
    @JvmField
    var password: String = ""

    @SerializedName("country_code")
    @Expose
    @JvmField
    var countryCode: String = ""

    /**
     * An empty string means no picture was set; this field has no null case.
     */
    @SerializedName("image_link")
    @Expose
    @JvmField
    var imageLink: String = ""

    /**
     * Each getter returns its field as it is, so a field the form never filled reads as the empty
     * string, never null.
     */
    fun getFirstName(): String = firstName
    fun getLastName(): String = lastName
    fun getUserName(): String = userName
    fun getEmail(): String = email
    fun getPhone(): String = phone
    fun getPassword(): String = password
    fun getCountryCode(): String = countryCode
    fun getImageLink(): String = imageLink
}
