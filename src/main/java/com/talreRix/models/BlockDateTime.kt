/*
 * Gson model of a calendar's unavailable dates: whole days that are blocked or booked, and per-day
 * booked slots split into hours with start and end flags.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BlockDateTime {
    @Expose
    @SerializedName("booked_dates_slots")
    var bookedDatesSlots: List<BookedDatesSlot>? = null

    @Expose
    @SerializedName("blocked_and_booking_dates")
    var blockedAndBookingDates: List<BlockedAndBookingDate>? = null

    /**
     * Declared inner, so each instance is tied to an enclosing BlockDateTime; one entry is a
     * single date with its id.
     */
    inner class BlockedAndBookingDate {
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("date")
        @Expose
        var date: String? = null

    }
    inner class BookedDatesSlot {
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("date")
        @Expose
        var date: String? = null

        @SerializedName("hours")
        @Expose
        var hours: List<Hour>? = null
    }

    class Hour {
        @SerializedName("time")
        @Expose
        var time: Int? = -1

        @SerializedName("end_time")
        @Expose
        var endTime: Boolean = false

        @SerializedName("start_time")
        @Expose
        var startTime: Boolean = false

        /**
         * Unlike the fields above, these have no Expose or SerializedName annotations, so a Gson
         * built with excludeFieldsWithoutExposeAnnotation skips them.
         */
        var isDisable: Boolean=false
        var name: String?=null
    }

}
