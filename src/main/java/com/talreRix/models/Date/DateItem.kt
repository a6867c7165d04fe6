package com.talreRix.models.Date

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * One day of a calendar month. month is zero-based, as in Calendar.MONTH.
 */
class DateItem private constructor(val day: Int, val month: Int, val year: Int) {

    /**
     * The day as "yyyy-MM-dd", the format DateUtils.isBefore and getDatesBetween parse.
     */
    val fullDate: String = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)

    /**
     * Day of the week with Sunday as 0, as ListingWorkingTimeSlot.getWeekDays counts.
     */
    val daysForSlot: Int = GregorianCalendar(year, month, day).get(Calendar.DAY_OF_WEEK) - 1

    companion object {
        fun create(day: Int, month: Int, year: Int): DateItem = DateItem(day, month, year)
    }
}
