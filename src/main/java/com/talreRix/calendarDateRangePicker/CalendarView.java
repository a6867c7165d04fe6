/*
 * Draws a month calendar and keeps its picked days in a CalendarProperties object, which holds the
 * shown month, the minimum date, the disabled days and the selection. Every setter writes to that
 * object and then calls refresh. refresh recolours the header and the weekday row and tells the
 * grid adapter to redraw. The adapter maps each of its 42 cells to a day with dayAt and styles it
 * from the same properties. A tap goes from the grid through onDayTapped, which changes the
 * selected-day list by picker type, redraws, then reports the day; getSelectedDates reads that
 * list back as sorted calendars.
 */
package com.talreRix.calendarDateRangePicker;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.annimon.stream.Stream;
import com.product.raseel.R;
import com.talreRix.calendarDateRangePicker.listeners.OnDayClickListener;
import com.talreRix.calendarDateRangePicker.utils.CalendarProperties;
import com.talreRix.calendarDateRangePicker.utils.SelectedDay;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.calendar.CalendarViewInitializer;

/**
 * A month calendar: a header with the month and arrows to page, a row of weekday names and a grid
 * of the month's days. Days before the minimum date and disabled days are greyed (disabled ones
 * struck through) and take no taps. Picked days are filled with the selection colour. Inflated
 * from XML it picks a range of days; DatePickerBuilder builds one with other picker types.
 */
public class CalendarView extends LinearLayout {

    /**
     * Six rows of seven. The worst case is a 31-day month whose first day falls in the last
     * column: 6 blank cells plus 31 days is 37 cells, which needs the sixth row.
     */
    private static final int DAYS_IN_GRID = 42;

    /**
     * Holds the shown month and the selection. It may be shared with a DatePickerBuilder, so the
     * view reads and writes the caller's object rather than a copy.
     */
    private final CalendarProperties properties;
    private LinearLayout header;
    private TextView previousButton;
    private TextView forwardButton;
    private TextView monthLabel;
    private final List<TextView> weekDayLabels = new ArrayList<>();
    /**
     * Created with the field, so it exists when init attaches it to the grid.
     */
    private final DaysAdapter daysAdapter = new DaysAdapter();

    public CalendarView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Inflated from XML, the view gets fresh default properties, so it starts as a range picker.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        properties = new CalendarProperties(context);
        init();
    }

    /**
     * Keeps the given properties object itself, so anything already set on it, such as colours,
     * picker type or minimum date, shows from the first refresh.
     */
    public CalendarView(Context context, CalendarProperties properties) {
        super(context);
        this.properties = properties;
        init();
    }

    /**
     * Sets the calendar to the midnight that starts its day (00:00:00.000), in place.
     */
    public static void adjustCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void init() {
        setOrientation(VERTICAL);
        Context context = getContext();
        int padding = dp(8);

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        previousButton = headerButton("\u2039");
        monthLabel = new TextView(context);
        monthLabel.setGravity(Gravity.CENTER);
        monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        monthLabel.setTypeface(Typeface.DEFAULT_BOLD);
        forwardButton = headerButton("\u203A");
        // The arrows get fixed 40dp squares, and the label gets weight 1 with zero width, so it
        // fills the space between them.
        header.addView(previousButton, new LayoutParams(dp(40), dp(40)));
        header.addView(monthLabel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(forwardButton, new LayoutParams(dp(40), dp(40)));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each arrow moves the shown page by one month; refresh disables the back arrow once the
        // page reaches the minimum date's month.
        previousButton.setOnClickListener(v -> showMonth(-1));
        forwardButton.setOnClickListener(v -> showMonth(1));

        LinearLayout weekDays = new LinearLayout(context);
        weekDays.setOrientation(HORIZONTAL);
        // getShortWeekdays is indexed by the Calendar day constants 1 (Sunday) to 7 (Saturday),
        // with index 0 unused, hence the + 1 below.
        String[] shortNames = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Rotates the names to start at the locale's first day of week. With firstDay 2
            // (Monday), i 0 gives index 2 and i 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            label.setText(shortNames[(firstDay - 1 + i) % 7 + 1]);
            weekDayLabels.add(label);
            weekDays.addView(label, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekDays, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Seven columns share the width. The transparent selector hides the grid's own press
        // highlight, since cells draw their own selection.
        GridView grid = new FullHeightGridView(context);
        grid.setNumColumns(7);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setSelector(android.R.color.transparent);
        grid.setAdapter(daysAdapter);
        // Positions run 0 to 41 and go through dayAt in onDayTapped, so taps on blank cells are
        // dropped there.
        grid.setOnItemClickListener((parent, view, position, id) -> onDayTapped(position));
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // First draw, now that every view refresh touches exists.
        refresh();
    }

    private TextView headerButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return button;
    }

    /**
     * Converts dp to pixels for the screen's density, cut down to an int: dp(40) at density 2.5
     * gives 100.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * When true, a minimum date is compared by date alone, so today stays selectable even when
     * the minimum is the present instant.
     */
    public void setIsTodayDateFromDate(boolean isTodayDateFromDate) {
        // Redraws because the greying of days before the minimum depends on this flag.
        properties.setTodayDateFromDate(isTodayDateFromDate);
        refresh();
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        // No refresh here, since nothing drawn depends on the listener.
        properties.setOnDayClickListener(onDayClickListener);
    }

    /**
     * Shows the month holding the given day. A one-day picker also picks that day; the other
     * pickers keep what is picked.
     */
    public void setDate(Calendar date) {
        properties.setCurrentPage(date);
        // A date that can't be picked only moves the page and leaves the old selection. Otherwise
        // the day is copied and set to midnight before it is stored, so the caller's calendar is
        // not changed and the stored day compares by date.
        if (properties.getPickerType() == CalendarProperties.ONE_DAY_PICKER && properties.isSelectable(date)) {
            Calendar day = (Calendar) date.clone();
            CalendarProperties.processCalendar(day);
            properties.getSelectedDays().clear();
            properties.getSelectedDays().add(new SelectedDay(day));
        }
        refresh();
    }

    /** Days before this one can not be picked; see setIsTodayDateFromDate for today. */
    public void setMinimumDate(Calendar minimumDate) {
        properties.setMinimumDate(minimumDate);
        refresh();
    }

    /** These days are drawn struck through and can not be tapped. They may lie inside a range. */
    public void setDisabledDays(List<Calendar> disabledDays) {
        properties.setDisabledDays(disabledDays);
        refresh();
    }

    /**
     * The picked days in date order, each a fresh calendar at its midnight. For a range this is
     * every day from the first to the last, both included; a finished one-day range gives that day
     * twice (as first and last), while a range still waiting for its end gives the start alone.
     */
    @SuppressWarnings("unchecked")
    public List<Calendar> getSelectedDates() {
        // Each stored day is cloned and passed through CalendarViewInitializer.INSTANCE. The
        // stream's elements are not typed as Calendar, so the result is cast through List<?>.
        List<Calendar> dates = (List<Calendar>) (List<?>) Stream.of(properties.getSelectedDays())
                .map(selectedDay -> selectedDay.getDate().clone())
                .map(CalendarViewInitializer.INSTANCE)
                .toList();
        // Sorted by instant into a new list. The stored selection keeps its tap order, and
        // duplicates stay, as for a one-day range.
        List<Calendar> sorted = new ArrayList<>(dates);
        Collections.sort(sorted, (first, second) -> Long.compare(first.getTimeInMillis(), second.getTimeInMillis()));
        return sorted;
    }

    private void showMonth(int offset) {
        // Works on a copy of the page, and setCurrentPage stores its own copy. The month step
        // rolls the year, so December plus 1 shows January of the next year.
        Calendar page = (Calendar) properties.getCurrentPage().clone();
        page.add(Calendar.MONTH, offset);
        properties.setCurrentPage(page);
        refresh();
    }

    /** The day shown at a grid position, or null for the blank cells around the month. */
    private Calendar dayAt(int position) {
        Calendar page = properties.getCurrentPage();
        // Counts the blank cells before day 1 from the page's weekday, which holds while the page
        // sits on the first of its month. With Sunday as first day of week and a month starting on
        // Wednesday: (4 - 1 + 7) % 7 = 3, so positions 0 to 2 are blank and position 3 is day 1.
        // The + 7 keeps the value non-negative.
        int lead = (page.get(Calendar.DAY_OF_WEEK) - page.getFirstDayOfWeek() + 7) % 7;
        int dayOfMonth = position - lead + 1;
        // Cells past the month's last day are blank too; with lead 3 in a 31-day month, that is
        // position 34 onward.
        if (dayOfMonth < 1 || dayOfMonth > page.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar day = (Calendar) page.clone();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day;
    }

    private void onDayTapped(int position) {
        Calendar day = dayAt(position);
        // Blank cells, days before the minimum and disabled days are ignored without calling the
        // listener.
        if (day == null || !properties.isSelectable(day)) {
            return;
        }
        List<SelectedDay> selected = properties.getSelectedDays();
        switch (properties.getPickerType()) {
            case CalendarProperties.ONE_DAY_PICKER:
                selected.clear();
                selected.add(new SelectedDay(day));
                break;
            case CalendarProperties.MANY_DAYS_PICKER:
                // A tap on a picked day removes every entry with that date, walking from the end
                // so a removal does not shift the indices still to check. A tap on any other day
                // adds it.
                if (properties.isSelected(day)) {
                    int key = CalendarProperties.dayKey(day);
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (CalendarProperties.dayKey(selected.get(i).getDate()) == key) selected.remove(i);
                    }
                } else {
                    selected.add(new SelectedDay(day));
                }
                break;
            // Range picking, used for RANGE_PICKER and any other type: the list holds nothing, one
            // start day, or a finished range.
            default:
                if (selected.size() == 1 && CalendarProperties.dayKey(day) == CalendarProperties.dayKey(selected.get(0).getDate())) {
                    // A range that starts and ends on one day holds that day as both ends.
                    selected.add(new SelectedDay(day));
                } else if (selected.size() == 1 && !day.before(selected.get(0).getDate())) {
                    // A second tap on the start day or later replaces the start with every day
                    // from it to the tapped one, both included, disabled days in between too.
                    // Start 28 January, tap 2 February: 28, 29, 30 and 31 January, then 1 and 2
                    // February, six entries.
                    Calendar start = selected.get(0).getDate();
                    selected.clear();
                    Calendar next = (Calendar) start.clone();
                    while (!next.after(day)) {
                        selected.add(new SelectedDay((Calendar) next.clone()));
                        next.add(Calendar.DAY_OF_MONTH, 1);
                        // Sets next back to midnight after each step, so every stored day is a
                        // midnight.
                        CalendarProperties.processCalendar(next);
                    }
                } else {
                    // No start yet, a finished range, or a day before the start: the tap begins a
                    // new range at that day.
                    selected.clear();
                    selected.add(new SelectedDay(day));
                }
                break;
        }
        // Redraws before the listener runs, so the listener sees the new selection. It gets a
        // copy, so changing that calendar leaves the view's state alone.
        refresh();
        OnDayClickListener listener = properties.getOnDayClickListener();
        if (listener != null) {
            listener.onDayClick(new EventDay((Calendar) day.clone()));
        }
    }

    private void refresh() {
        // Returns until init has built the header views.
        if (monthLabel == null) return;
        header.setBackgroundColor(properties.getHeaderColor());
        monthLabel.setTextColor(properties.getHeaderLabelColor());
        previousButton.setTextColor(properties.getHeaderLabelColor());
        forwardButton.setTextColor(properties.getHeaderLabelColor());
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                .format(properties.getCurrentPage().getTime()));
        // The back arrow works only while the shown page is after midnight on the first of the
        // minimum date's month. With minimum 15 March, page 1 April allows going back and page 1
        // March does not.
        Calendar minimum = properties.getMinimumDate();
        boolean canGoBack = true;
        if (minimum != null) {
            Calendar minimumPage = (Calendar) minimum.clone();
            CalendarProperties.updateCalendar(minimumPage);
            canGoBack = properties.getCurrentPage().after(minimumPage);
        }
        previousButton.setEnabled(canGoBack);
        // The disabled arrow is faded to 30% opacity so it looks inactive.
        previousButton.setAlpha(canGoBack ? 1f : 0.3f);
        for (TextView label : weekDayLabels) {
            label.setTextColor(properties.getDaysLabelsColor());
        }
        // Rebuilds every cell through DaysAdapter.getView with the new page and selection.
        daysAdapter.notifyDataSetChanged();
    }

    /** A grid that lays out all its rows, so it also shows whole inside a scrolling parent. */
    private static class FullHeightGridView extends GridView {
        FullHeightGridView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MeasureSpec keeps its mode in the top two bits, so the largest size it can carry is
            // Integer.MAX_VALUE >> 2. With AT_MOST the grid takes the height of all its rows
            // instead of scrolling.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }

    private class DaysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always 42 cells; dayAt turns the cells outside the month into blanks.
            return DAYS_IN_GRID;
        }

        @Override
        public Object getItem(int position) {
            return dayAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank and refused cells report not enabled, so the grid does not treat them as
            // clickable.
            Calendar day = dayAt(position);
            return day != null && properties.isSelectable(day);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled TextView when there is one. It keeps the look of its last day,
            // so the lines below reset size, background, typeface and strike-through first.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
            cell.setBackground(null);
            cell.setTypeface(Typeface.DEFAULT);
            cell.setPaintFlags(cell.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            Calendar day = dayAt(position);
            // The tag holds the shown day, or null on blank cells.
            cell.setTag(day);
            if (day == null) {
                cell.setText("");
                cell.setContentDescription(null);
                return cell;
            }
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            // A fixed English yyyy-MM-dd description, the same in every locale, for accessibility
            // services.
            cell.setContentDescription(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()));

            int grey = ContextCompat.getColor(parent.getContext(), R.color.calenderGrey);
            // Compares by date only, so any time of day today counts.
            boolean today = CalendarProperties.dayKey(day) == CalendarProperties.dayKey(Calendar.getInstance());
            // Checks run in this order: a picked day wins over disabled, disabled over
            // before-minimum, and before-minimum over today's colour. Today stays bold in every
            // case.
            if (properties.isSelected(day)) {
                GradientDrawable fill = new GradientDrawable();
                fill.setShape(GradientDrawable.OVAL);
                // A disabled day inside a picked range is filled with the selection colour at
                // alpha 0x66, which is 102 of 255 (40%), so it reads fainter than the other picked
                // days.
                fill.setColor(properties.isDisabledDay(day)
                        ? ColorUtils.setAlphaComponent(properties.getSelectionColor(), 0x66)
                        : properties.getSelectionColor());
                cell.setBackground(fill);
                cell.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white));
            } else if (properties.isDisabledDay(day)) {
                cell.setTextColor(grey);
                cell.setPaintFlags(cell.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (properties.isBeforeMinimum(day)) {
                cell.setTextColor(grey);
            } else if (today) {
                cell.setTextColor(properties.getTodayLabelColor());
            } else {
                cell.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black));
            }
            if (today) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            return cell;
        }
    }
}
