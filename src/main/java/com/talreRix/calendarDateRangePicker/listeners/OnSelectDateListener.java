package com.talreRix.calendarDateRangePicker.listeners;

import java.util.Calendar;
import java.util.List;

/**
 * Receives the days picked in a DatePickerBuilder dialog, in date order, each at its midnight.
 */
public interface OnSelectDateListener {
    void onDatesSelected(List<Calendar> selectedDates);
}
