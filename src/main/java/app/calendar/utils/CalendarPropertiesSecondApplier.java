/*
 * A stateless singleton stream Function that passes each Calendar through
 * CalendarProperties.updateCalendar and returns the same object it received.
 */
package app.calendar.utils;

import com.annimon.stream.function.Function;
import com.talreRix.calendarDateRangePicker.utils.CalendarProperties;

import java.util.Calendar;

public final class CalendarPropertiesSecondApplier implements Function {
    public static final CalendarPropertiesSecondApplier INSTANCE = new CalendarPropertiesSecondApplier();

    private CalendarPropertiesSecondApplier() {
    }

    @Override
    public final Object apply(Object value) {
        Calendar it = (Calendar) value;
        // Any value updateCalendar might produce is discarded; only the input Calendar is passed
        // on.
        CalendarProperties.updateCalendar(it);
        return it;
    }
}
