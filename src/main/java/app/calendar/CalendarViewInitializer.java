/*
 * A stateless singleton stream Function that hands each Calendar to CalendarView.adjustCalendar
 * and returns that same object, so it fits a map step.
 */
package app.calendar;

import com.annimon.stream.function.Function;
import com.talreRix.calendarDateRangePicker.CalendarView;

import java.util.Calendar;

public final class CalendarViewInitializer implements Function {
    public static final CalendarViewInitializer INSTANCE = new CalendarViewInitializer();

    private CalendarViewInitializer() {
    }

    @Override
    public final Object apply(Object value) {
        // Any argument that is not a Calendar fails here with ClassCastException.
        Calendar it = (Calendar) value;
        CalendarView.adjustCalendar(it);
        return it;
    }
}
