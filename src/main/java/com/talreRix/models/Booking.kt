/*
 * Gson model of one booking with start and end timestamps and hour numbers, plus helpers that
 * return the hours or trim the timestamps to a plain date through DateUtils.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.Utility.DateUtils

import java.io.Serializable

class Booking : Serializable {

    @Expose
    @SerializedName("start_time_hour")
    var startTimeHour: Int? = null
        /**
         * The private setter leaves this field to Gson, which writes it by reflection, so the rest
         * of the app can only read it.
         */
        private set

    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("end_time")
    var endTime: String?=null
        private set

    @Expose
    @SerializedName("start_on")
    var startOn: String ?= ""

    @Expose
    @SerializedName("end_on")
    var endOn: String ?= ""

    @Expose
    @SerializedName("end_time_hour")
    var endTimeHour: Int? = null
        private set

    @Expose
    @SerializedName("start_time")
    var startTime: String?=null
        private set

    @Expose
    @SerializedName("per_hour")
    var perHour: Boolean? = null
        private set


    /**
     * Throws NullPointerException when start_time_hour was missing or null in the response;
     * getEndHour below behaves the same way.
     */
    fun getStartHour(): Int {
        return startTimeHour!!
    }

    fun getEndHour(): Int {
        return endTimeHour!!
    }

    /**
     * Expects a UTC timestamp in the form yyyy-MM-ddTHH:mm:ss.SSSZ and keeps only its yyyy-MM-dd
     * part; throws if endTime is null.
     */
    fun getOnlyDateEndtime(): String {
        return DateUtils.reformatDate(
            endTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd"
        )
    }

    fun getOnlyDateStarttime(): String {
        return DateUtils.reformatDate(
            startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd"
        )
    }
}
