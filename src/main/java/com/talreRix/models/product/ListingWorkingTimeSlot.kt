/*
 * A weekly working slot parsed from JSON, whose getWeekDays turns the day code into an index from
 * 0 to 6.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingWorkingTimeSlot : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null
        private set


    @SerializedName("week_day")
    @Expose
    var weekDay: String? = null
        private set


    @SerializedName("from")
    @Expose
    val from: String = ""

    @SerializedName("till")
    @Expose
    val till: String = ""

    @SerializedName("num_from")
    @Expose
    val numFrom: Int? = 0

    /**
     * Takes numFrom's value at construction, before Gson runs, so it starts at 0; with num_from
     * 540 and no num_till, it stays 0.
     */
    @SerializedName("num_till")
    @Expose
    val numTill = numFrom

    // Day index with Sunday as 0; unknown or missing days map to 0
    fun getWeekDays(): Int {
        // Matching is case-sensitive, so Sun falls to else.
        return when (weekDay) {
            "sun" -> 0
            "mon" -> 1
            "tue" -> 2
            "wed" -> 3
            "thu" -> 4
            "fri" -> 5
            "sat" -> 6
            else -> 0
        }
    }
}
