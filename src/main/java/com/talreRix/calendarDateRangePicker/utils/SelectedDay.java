/*
 * Pairs a calendar date with an optional view, and equality looks only at the date, so a
 * SelectedDay matches another SelectedDay or a bare Calendar holding the same date value.
 */
package com.talreRix.calendarDateRangePicker.utils;

import android.view.View;

import java.util.Calendar;

/**
 * A class holding a day in the calendar
 */
public class SelectedDay {

    public View view;
    public Calendar date;

    public SelectedDay(Calendar date) {
        this.date = date;
    }

    public SelectedDay(View view, Calendar date) {
        this.view = view;
        this.date = date;
    }


    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * Other types fall back to identity; a null date makes the first two branches throw
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SelectedDay)
            return this.getDate().equals(((SelectedDay) o).getDate());
        if (o instanceof Calendar) {
            return this.getDate().equals(o);
        }
        return super.equals(o);
    }

    public Calendar getDate() {
        return date;
    }
}
