/*
 * A stateless singleton stream Function that passes each Calendar through
 * CalendarProperties.processCalendar and returns the same object it received.
 */
package app.calendar.utils;

import com.annimon.stream.function.Function;
import com.talreRix.calendarDateRangePicker.utils.CalendarProperties;

import java.util.Calendar;

public final class CalendarPropertiesFirstApplier implements Function {
    public static final CalendarPropertiesFirstApplier INSTANCE = new CalendarPropertiesFirstApplier();

    private CalendarPropertiesFirstApplier() {
    }

    @Override
    public final Object apply(Object value) {
        Calendar it = (Calendar) value;
        // Any value processCalendar might produce is discarded; only the input Calendar is passed
        // on.
        CalendarProperties.processCalendar(it);
        return it;
    }
}
