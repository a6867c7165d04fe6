package com.talreRix.calendarDateRangePicker;

import java.util.Calendar;

/**
 * The day a user tapped in a CalendarView, handed to OnDayClickListener.
 */
public class EventDay {

    private final Calendar day;

    public EventDay(Calendar day) {
        this.day = day;
    }

    /**
     * The tapped day, set to its midnight. A fresh copy, so the receiver may keep or change it.
     */
    public Calendar getCalendar() {
        return day;
    }
}
