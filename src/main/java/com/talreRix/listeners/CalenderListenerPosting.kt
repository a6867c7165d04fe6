/*
 * Callback that reports the updated list of posting dates together with the main date item.
 */
package com.talreRix.listeners

import com.talreRix.models.Date.DateInfo
import com.talreRix.models.Date.DateItem

interface CalenderListenerPosting {
    fun onPostingDatesChanged(list: ArrayList<DateInfo>,dateItemMain: DateItem)
}
