package com.talreRix.calendarDateRangePicker.utils;

import androidx.core.content.ContextCompat;

import android.content.Context;

import com.annimon.stream.Stream;
import com.product.raseel.R;
import com.talreRix.calendarDateRangePicker.CalendarView;
import com.talreRix.calendarDateRangePicker.listeners.OnDayClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.utils.CalendarPropertiesFirstApplier;
import app.calendar.utils.CalendarPropertiesSecondApplier;

/**
 * State of one CalendarView: how it picks days, the month it shows, the days it refuses and the
 * days picked so far, plus the colours it draws with. DatePickerBuilder fills one of these before
 * the view exists.
 */
public class CalendarProperties {

    /** One day at a time; a tap replaces the picked day. */
    public static final int ONE_DAY_PICKER = 1;
    /** Any set of days; a tap adds or removes that day. */
    public static final int MANY_DAYS_PICKER = 2;
    /** A run of days: the first tap picks the start, the second every day up to the tapped one. */
    public static final int RANGE_PICKER = 3;

    private int pickerType = RANGE_PICKER;
    private Calendar currentPage;
    private Calendar minimumDate;
    private boolean todayDateFromDate = false;
    private List<Calendar> disabledDays = new ArrayList<>();
    private final List<SelectedDay> selectedDays = new ArrayList<>();
    private OnDayClickListener onDayClickListener;

    private int headerColor;
    private int headerLabelColor;
    private int selectionColor;
    private int todayLabelColor;
    private int daysLabelsColor;
    private int dialogButtonsColor;

    public CalendarProperties(Context context) {
        headerColor = ContextCompat.getColor(context, R.color.white);
        headerLabelColor = ContextCompat.getColor(context, R.color.black);
        selectionColor = ContextCompat.getColor(context, R.color.colorAccent);
        todayLabelColor = ContextCompat.getColor(context, R.color.colorAccent);
        daysLabelsColor = ContextCompat.getColor(context, R.color.black);
        dialogButtonsColor = ContextCompat.getColor(context, R.color.colorAccent);
        setCurrentPage(Calendar.getInstance());
    }

    /**
     * Sets the calendar to the midnight that starts its day, in place. Incoming days (disabled
     * ones, taps) go through this so that days compare by date alone.
     */
    public static void processCalendar(Calendar calendar) {
        CalendarView.adjustCalendar(calendar);
    }

    /**
     * Sets the calendar to midnight on the first day of its month, in place: the form in which
     * the shown month page is kept.
     */
    public static void updateCalendar(Calendar calendar) {
        processCalendar(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    /** A number that is equal for two calendars on the same date: yyyyMMdd. */
    public static int dayKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getPickerType() {
        return pickerType;
    }

    public void setPickerType(int pickerType) {
        this.pickerType = pickerType;
    }

    public Calendar getCurrentPage() {
        return currentPage;
    }

    /** Shows the month of the given day; the caller's calendar is not changed. */
    public void setCurrentPage(Calendar calendar) {
        currentPage = (Calendar) CalendarPropertiesSecondApplier.INSTANCE.apply(calendar.clone());
    }

    public Calendar getMinimumDate() {
        return minimumDate;
    }

    public void setMinimumDate(Calendar minimumDate) {
        this.minimumDate = minimumDate == null ? null : (Calendar) minimumDate.clone();
    }

    public boolean isTodayDateFromDate() {
        return todayDateFromDate;
    }

    public void setTodayDateFromDate(boolean todayDateFromDate) {
        this.todayDateFromDate = todayDateFromDate;
    }

    public List<Calendar> getDisabledDays() {
        return disabledDays;
    }

    /** Keeps midnight copies of the given days; the caller's list and calendars are not changed. */
    @SuppressWarnings("unchecked")
    public void setDisabledDays(List<Calendar> days) {
        if (days == null) {
            disabledDays = new ArrayList<>();
            return;
        }
        disabledDays = (List<Calendar>) (List<?>) Stream.of(days)
                .map(day -> day.clone())
                .map(CalendarPropertiesFirstApplier.INSTANCE)
                .toList();
    }

    public boolean isDisabledDay(Calendar day) {
        int key = dayKey(day);
        for (Calendar disabled : disabledDays) {
            if (dayKey(disabled) == key) return true;
        }
        return false;
    }

    /**
     * True for a day that comes before the minimum date. When today counts as a from-date, the
     * minimum is compared by date alone, so a minimum of "now" still lets today be picked;
     * otherwise a day is refused when its midnight is earlier than the minimum instant.
     */
    public boolean isBeforeMinimum(Calendar day) {
        if (minimumDate == null) return false;
        Calendar midnight = (Calendar) day.clone();
        processCalendar(midnight);
        if (todayDateFromDate) {
            return dayKey(midnight) < dayKey(minimumDate);
        }
        return midnight.getTimeInMillis() < minimumDate.getTimeInMillis();
    }

    public boolean isSelectable(Calendar day) {
        return !isBeforeMinimum(day) && !isDisabledDay(day);
    }

    public List<SelectedDay> getSelectedDays() {
        return selectedDays;
    }

    public boolean isSelected(Calendar day) {
        int key = dayKey(day);
        for (SelectedDay selectedDay : selectedDays) {
            if (dayKey(selectedDay.getDate()) == key) return true;
        }
        return false;
    }

    public OnDayClickListener getOnDayClickListener() {
        return onDayClickListener;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    public int getHeaderLabelColor() {
        return headerLabelColor;
    }

    public void setHeaderLabelColor(int headerLabelColor) {
        this.headerLabelColor = headerLabelColor;
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(int selectionColor) {
        this.selectionColor = selectionColor;
    }

    public int getTodayLabelColor() {
        return todayLabelColor;
    }

    public void setTodayLabelColor(int todayLabelColor) {
        this.todayLabelColor = todayLabelColor;
    }

    public int getDaysLabelsColor() {
        return daysLabelsColor;
    }

    public void setDaysLabelsColor(int daysLabelsColor) {
        this.daysLabelsColor = daysLabelsColor;
    }

    public int getDialogButtonsColor() {
        return dialogButtonsColor;
    }

    public void setDialogButtonsColor(int dialogButtonsColor) {
        this.dialogButtonsColor = dialogButtonsColor;
    }
}
