/*
 * Callback for calendar picks. One method reports a single date and whether it is selected; the
 * other reports a date, the current list of date info and whether multi-day mode is active.
 */
package com.talreRix.listeners

import com.talreRix.models.Date.DateInfo
import com.talreRix.models.Date.DateItem

interface CalenderListener {
    fun onDateSelected(dateItem: DateItem, isSelected: Boolean)

    fun onDatesSelected(
        dateItem: DateItem, list: ArrayList<DateInfo>,
        isMultiDaySelectMode: Boolean
    )
}
