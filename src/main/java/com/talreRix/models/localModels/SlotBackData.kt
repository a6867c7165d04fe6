/*
 * Carries a selected date with start and end times, all as strings.
 */
package com.talreRix.models.localModels

class SlotBackData {
    var selectedDate: String = ""
    var startTime: String = ""
    var endTime: String = ""
}
