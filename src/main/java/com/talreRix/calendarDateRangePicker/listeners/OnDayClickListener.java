package com.talreRix.calendarDateRangePicker.listeners;

import com.talreRix.calendarDateRangePicker.EventDay;

/**
 * Called on a tap on a selectable day, after the view has updated its selection. Taps on disabled
 * days and on days before the minimum date are not reported.
 */
public interface OnDayClickListener {
    void onDayClick(EventDay eventDay);
}
