/*
 * Date helpers built on SimpleDateFormat and Calendar. They read current calendar fields, list the
 * days of a month or a range, convert strings between formats and time zones, and give short
 * weekday names. The work is in companion functions, and each call makes a new formatter. Patterns
 * given without a Locale use the device default locale, while the others fix English or US.
 * Several parsers catch errors and return "", the input, false or an empty list. reformatDate,
 * getNextDay, parseToMillis and normalizeDate let parse errors propagate.
 */
package com.talreRix.Utility

import com.talreRix.models.Date.DateItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class DateUtils {

    /**
     * Same result as the companion formatDate.
     */
    fun format(date: Date, format: String): String {
        return SimpleDateFormat(format, Locale.ENGLISH).format(date)
    }

    companion object {
        /**
         * getInstance creates this on first call and returns the same object afterwards. The var
         * is public, so callers can also replace or clear it.
         */
        var sInstance : DateUtils? = null
        /**
         * Day of month used to build a calendar. Only the month's maximum is read, so day 1 is
         * always valid.
         */
        private var defaultDay = 1
        public fun getInstance(): DateUtils? {
            if (sInstance == null) {
                sInstance = DateUtils()
            }
            return sInstance
        }

        /**
         * month is Calendar's zero-based month: getDaysInMonth(1, 2024) is February, giving 29.
         */
        fun getDaysInMonth(month: Int, year: Int): Int {
            val cal = GregorianCalendar(year, month, defaultDay)
            return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        /**
         * Reads the field from a fresh Calendar in the default zone and locale.
         */
        fun getCurrentField(field: Int): Int {
            val cal = Calendar.getInstance()
            return getField(cal, field)
        }

        fun getField(calendar: Calendar, field: Int): Int {
            return calendar.get(field)
        }
        fun getCurrentYear(): Int {
            return getCurrentField(Calendar.YEAR)
        }
        /**
         * Zero-based, so January returns 0.
         */
        fun getCurrentMonth(): Int {
            return getCurrentField(Calendar.MONTH)
        }
        fun getCurrentDay(): Int {
            return getCurrentField(Calendar.DAY_OF_MONTH)
        }
        fun getCurrentHour(): Int {
            return  getCurrentField(Calendar.HOUR_OF_DAY)
        }
        /**
         * Example: month 3, year 2023 (April) yields 30 DateItems for days 1 to 30.
         */
        fun getDateItems(month: Int, year: Int): ArrayList<DateItem>{
            val days = getDaysInMonth(month, year)
            val dateItems = ArrayList<DateItem>()
            for (i in 1..days) {
                dateItems.add(DateItem.create(i, month, year))
            }
            return dateItems
        }

        /**
         * Input needs milliseconds and a literal Z. Because the Z is quoted, the time is read in
         * the device zone, not UTC. A null or mismatched value is caught and gives "".
         */
        fun isoToDate(value: String?): String {
            val inputSdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val outputSdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            try {
                return outputSdf.format(inputSdf.parse(value))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Parses like isoToDate: "2024-03-05T10:00:00.000Z" becomes "05 Mar 2024".
         */
        fun isoToDisplayDate(value: String?): String {
            val inputSdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val outputSdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            try {
                return outputSdf.format(inputSdf.parse(value))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        fun formatDate(date: Date, format: String): String {
            return SimpleDateFormat(format, Locale.ENGLISH).format(date)
        }

        // Converts a UTC date string to the local time zone; returns the input if it cannot be parsed
        fun convertDate(dateFormatInPut: String, dateFomratOutPut: String, datesToConvert: String): String {
            var outputDate: String = datesToConvert
            // The input is read as UTC and written in the device zone. In a UTC+3 zone, "10:00"
            // becomes "13:00".
            val df_input = SimpleDateFormat(dateFormatInPut)
            df_input.timeZone = TimeZone.getTimeZone("UTC")
            val df_output = SimpleDateFormat(dateFomratOutPut)
            df_output.timeZone = TimeZone.getDefault()
            var date: Date? = null
            try {
                date = df_input.parse(datesToConvert)
                outputDate = df_output.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return outputDate
        }

        fun reformatDate(dateTobeFormated: String, currentFormat: String, desiredDateFormat: String): String {
            val df_input = SimpleDateFormat(currentFormat, Locale.ENGLISH)
            val df_output = SimpleDateFormat(desiredDateFormat, Locale.ENGLISH)
            df_input.timeZone = TimeZone.getTimeZone("UTC")
            df_output.timeZone = TimeZone.getTimeZone("UTC")
            // These replace the UTC zones set just above, so parsing and formatting both use the
            // device zone and the time is not shifted.
            df_input.timeZone = TimeZone.getDefault()
            df_output.timeZone = TimeZone.getDefault()
            // Throws ParseException if the string does not match currentFormat.
            val date = df_input.parse(dateTobeFormated)
            return df_output.format(date)
        }

        fun getDayName(date: String): String {

            // reformatDate runs outside the try, so badly formed input throws instead of returning
            // "". Example: "2024-03-05" becomes "Mar 05, 2024", giving "Tue".
            val dateFormated = reformatDate(date, "yyyy-MM-dd", "MMM dd, yyyy")
            val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            var d: Date? = null
            try {
                d = sdf.parse(dateFormated)
                val calendar = GregorianCalendar()
                calendar.time = d
                val day = calendar.get(Calendar.DAY_OF_WEEK)
                var dayName = ""
                when (day) {
                    Calendar.SUNDAY -> dayName = "Sun"
                    Calendar.MONDAY -> dayName = "Mon"
                    Calendar.TUESDAY -> dayName = "Tue"
                    Calendar.WEDNESDAY -> dayName = "Wed"
                    Calendar.THURSDAY -> dayName = "Thu"
                    Calendar.FRIDAY -> dayName = "Fri"
                    Calendar.SATURDAY -> dayName = "Sat"
                }
                return dayName
            } catch (e: ParseException) {
                e.printStackTrace()
                return ""
            }

        }

        /**
         * Calendar rolls over months and years: "2024-02-28" with "yyyy-MM-dd" gives "2024-02-29".
         */
        fun getNextDay(curDate: String, dateFormat: String): String {
            val sdf = SimpleDateFormat(dateFormat, Locale.US)
            val c_curr = Calendar.getInstance()
            c_curr.time = sdf.parse(curDate)
            c_curr.add(Calendar.DAY_OF_YEAR, 1)
            return sdf.format(c_curr.time)
        }

        fun formatToday(format: String): String {
            // Uses the device default locale and zone.
            val formatter = SimpleDateFormat(format)
            return formatter.format(Date())
        }

        /**
         * The comparison is strict, so equal dates give false, and unparseable input also gives
         * false.
         */
        fun isBefore(fromDate: String, toDate: String): Boolean {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            try {
                return sdf.parse(fromDate).before(sdf.parse(toDate))
            } catch (e: ParseException) {
                return false
            }
        }
        fun getDayNameFromFormat(date: String, currentFormat: String, desiredDateFormat: String): String {

            // desiredDateFormat must yield text in "MMM dd, yyyy" form. Otherwise the parse below
            // fails and "" is returned.
            val dateFormated = reformatDate(date, currentFormat, desiredDateFormat)
            val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            var d: Date? = null
            try {
                d = sdf.parse(dateFormated)
                val calendar = GregorianCalendar()
                calendar.time = d
                val day = calendar.get(Calendar.DAY_OF_WEEK)
                var dayName = ""
                when (day) {
                    Calendar.SUNDAY -> dayName = "Sun"
                    Calendar.MONDAY -> dayName = "Mon"
                    Calendar.TUESDAY -> dayName = "Tue"
                    Calendar.WEDNESDAY -> dayName = "Wed"
                    Calendar.THURSDAY -> dayName = "Thu"
                    Calendar.FRIDAY -> dayName = "Fri"
                    Calendar.SATURDAY -> dayName = "Sat"
                }
                return dayName
            } catch (e: ParseException) {
                e.printStackTrace()
                return ""
            }

        }
        fun parseToMillis(dateStr: String, dateFormat: String) : Long {
            val dtStart = dateStr

            val format = SimpleDateFormat(dateFormat, Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            // Parsed as UTC, so "1970-01-01" with "yyyy-MM-dd" gives 0. The zone change and format
            // call below do not alter the returned millis.
            val date = format.parse(dtStart)
            format.timeZone = TimeZone.getDefault()
            format.format(date)
            val millis = date.time

            return millis
        }
        fun normalizeDate(curDate: String, dateFormat: String): String {
            // A parse-then-format round trip rewrites loose input in the pattern's exact form.
            // "2024-1-5" becomes "2024-01-05", and with lenient parsing "2024-02-30" becomes
            // "2024-03-01".
            val sdf = SimpleDateFormat(dateFormat, Locale.US)
            val c_curr = Calendar.getInstance()
            c_curr.time = sdf.parse(curDate)
            return sdf.format(c_curr.time)
        }

        /**
         * Includes both ends: "2024-01-30" to "2024-02-01" gives 3 dates. A start after the end
         * gives an empty list.
         */
        fun getDateRange(dateString1: String, dateString2: String): ArrayList<Date> {
            val dates: ArrayList<Date> = ArrayList<Date>()
            var date1: Date? = null
            var date2: Date? = null
            val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            try {
                date1 = sdf.parse(dateString1)
                date2 = sdf.parse(dateString2)
            } catch (e: ParseException) {
                e.printStackTrace()
                return dates
            }
            val cal1: Calendar = Calendar.getInstance()
            cal1.time = date1

            val cal2: Calendar = Calendar.getInstance()
            cal2.time = date2

            while (!cal1.after(cal2)) {
                dates.add(cal1.time)
                cal1.add(Calendar.DATE, 1)
            }
            return dates
        }
        /**
         * Excludes the end date: "2024-01-30" to "2024-02-01" gives "2024-01-30" and "2024-01-31".
         * Both dates are parsed before the loop, so any parse error leaves the list empty.
         */
        fun getDatesBetween(fromDate: String, toDate: String): ArrayList<String>{
            val dateList = ArrayList<String>()
            val pattern = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(pattern)
            try {
                val startDate = sdf.parse(fromDate)
                val endDate = sdf.parse(toDate)
                val calendar: Calendar = GregorianCalendar()
                calendar.time = startDate

                val endCalendar: Calendar = GregorianCalendar()
                endCalendar.time = endDate

                while (calendar.before(endCalendar)) {
                    val result = calendar.getTime()
                    dateList.add(formatDate(result, "yyyy-MM-dd"))
                    calendar.add(Calendar.DATE, 1)
                }
            } catch (e: ParseException) {
            }
            return dateList
        }

        fun formatNow(format: String): String {
            return formatDate(Date(), format)
        }

        public fun getTodayShortName(): String {
            var dayName = ""
            // Weekday of the current moment in the device zone.
            val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            when (day) {
                Calendar.SUNDAY -> dayName = "Sun"
                Calendar.MONDAY -> dayName = "Mon"
                Calendar.TUESDAY -> dayName = "Tue"
                Calendar.WEDNESDAY -> dayName = "Wed"
                Calendar.THURSDAY -> dayName = "Thu"
                Calendar.FRIDAY -> dayName = "Fri"
                Calendar.SATURDAY -> dayName = "Sat"
            }
            return dayName
        }
    }
}
