/*
 * Holds a shipping address parsed by Gson and builds short display strings from it; showShipping
 * uses those strings and the name to decide whether anything is worth showing.
 */
package com.talreRix.models.orderSummaryModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.bridenia.utility.Utils
import java.io.Serializable

class ShippingAddress : Serializable {
    @SerializedName("name")
    @Expose
    val name:String=""

    @SerializedName("phone")
    @Expose
    val phone:String=""

    @SerializedName("street1")
    @Expose
    val street1:String=""

    @SerializedName("street2")
    @Expose
    val street2:String=""

    @SerializedName("country")
    @Expose
    val country:String=""

    @SerializedName("country_code")
    @Expose
    val countryCode:String=""

    @SerializedName("city")
    @Expose
    val city:String=""

    @SerializedName("state_or_province")
    @Expose
    val stateOrProvince:String=""

    @SerializedName("postal_code")
    @Expose
    val postalCode:String=""

    @SerializedName("status")
    @Expose
    var status:Any?=null

    /**
     * Needs both parts: street1 "5 Main St" with an empty city gives "", while both set give "5
     * Main St, Pune".
     */
    fun getCityAndStreet1():String {
         return if(!Utils.isNullOrEmpty(city) && !Utils.isNullOrEmpty(street1)) {
              "$street1, $city"
         } else ""
    }

    /**
     * Returns street2 alone, or "" when it is empty.
     */
    fun getStreet2AndPin():String {
        return if(!Utils.isNullOrEmpty(street2)) {
            street2
        } else ""
    }

    /**
     * False only when the street/city line, street2 and name are all empty, so a phone or postal
     * code alone shows nothing.
     */
    fun showShipping():Boolean {
        return getCityAndStreet1().isNotEmpty()||getStreet2AndPin().isNotEmpty()||name.isNotEmpty()
    }


}
