/*
 * Collects picker settings into one CalendarProperties and, in build, wraps a CalendarView that
 * uses that same object in an AlertDialog. Colour setters resolve resource ids to colours at once
 * with the builder's context. The starting date is held apart and applied in build, so it is set
 * after the picker type whatever order the setters were called in. OK reads the view's selection
 * at the moment it is pressed.
 */
package com.talreRix.calendarDateRangePicker.builders;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talreRix.calendarDateRangePicker.CalendarView;
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener;
import com.talreRix.calendarDateRangePicker.utils.CalendarProperties;

import java.util.Calendar;
import java.util.List;

/**
 * Builds a dialog holding a CalendarView. Colour setters take colour resource ids. OK hands the
 * picked days to the OnSelectDateListener; Cancel hands nothing.
 */
public class DatePickerBuilder {

    private final Context context;
    private final OnSelectDateListener onSelectDateListener;
    private final CalendarProperties properties;
    /**
     * Null until setDate is called; build then pages to it, and a one-day picker also picks it.
     */
    private Calendar date;

    public DatePickerBuilder(Context context, OnSelectDateListener onSelectDateListener) {
        this.context = context;
        this.onSelectDateListener = onSelectDateListener;
        // Starts with the default colours and a range picker. The view built later keeps this
        // object, not a copy.
        this.properties = new CalendarProperties(context);
    }

    /** 1 picks one day, 2 any set of days, 3 a range (CalendarProperties constants). */
    public DatePickerBuilder setPickerType(int pickerType) {
        properties.setPickerType(pickerType);
        return this;
    }

    /** The month first shown; a one-day picker also starts with this day picked. */
    public DatePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public DatePickerBuilder setHeaderColor(int colorRes) {
        properties.setHeaderColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public DatePickerBuilder setHeaderLabelColor(int colorRes) {
        properties.setHeaderLabelColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public DatePickerBuilder setSelectionColor(int colorRes) {
        properties.setSelectionColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public DatePickerBuilder setTodayLabelColor(int colorRes) {
        properties.setTodayLabelColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public DatePickerBuilder setDaysLabelsColor(int colorRes) {
        properties.setDaysLabelsColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public DatePickerBuilder setDialogButtonsColor(int colorRes) {
        properties.setDialogButtonsColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public DatePickerBuilder setMinimumDate(Calendar minimumDate) {
        properties.setMinimumDate(minimumDate);
        return this;
    }

    public DatePickerBuilder setDisabledDays(List<Calendar> disabledDays) {
        properties.setDisabledDays(disabledDays);
        return this;
    }

    public AlertDialog build() {
        final CalendarView calendarView = new CalendarView(context, properties);
        if (date != null) {
            // Called after the view exists, so CalendarView.setDate sees the final picker type.
            calendarView.setDate(date);
        }
        // The OK lambda reads getSelectedDates when pressed. Cancel has no listener, so the dialog
        // just closes and the listener is not called.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(calendarView)
                .setPositiveButton(android.R.string.ok, (DialogInterface d, int which) ->
                        onSelectDateListener.onDatesSelected(calendarView.getSelectedDates()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // getButton gives no button before the dialog is shown, so the colour is set in the show
        // listener, with null checks for either button.
        dialog.setOnShowListener(d -> {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (positive != null) positive.setTextColor(properties.getDialogButtonsColor());
            if (negative != null) negative.setTextColor(properties.getDialogButtonsColor());
        });
        // Returned without being shown; the caller calls show.
        return dialog;
    }
}
