/*
 * Holds one slot's date string, selection flag and hour counts.
 */
package com.talreRix.models.localModels

import com.talreRix.Utility.DateUtils

class Slots {
    var date: String = ""
    var isSelected: Boolean = false

    var hour: Int = 0
    var endHour: Int = 0
    var totalNumber: Int = 0

    /**
     * Recomputed on every read from date through DateUtils.convertDate, and nothing is cached.
     */
    val formattedDate: String?
        get() = DateUtils.convertDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa")
}
