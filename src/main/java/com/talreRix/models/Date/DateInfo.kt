package com.talreRix.models.Date

/**
 * One cell of a calendar grid. ProductDescription sets blocked and the calendar adapters read
 * isBlocked, so isBlocked reads the same flag.
 */
class DateInfo {
    lateinit var dateItem: DateItem

    var isExtra = false
    var blocked = false
    val isBlocked: Boolean
        get() = blocked
    var isBetween = false
    var isNightCase = false
    var isFromSelected = false
    var isToSelected = false
    var isSlotBookingDateSelected = false
}
