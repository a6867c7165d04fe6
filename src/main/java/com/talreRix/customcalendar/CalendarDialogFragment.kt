/*
 * Shows a calendar dialog where the user picks days from today onward, with the days in the
 * "blockdata" argument disabled. newInstance packs the arguments, onAttach takes the host as the
 * OnDataPass receiver, and onCreateView wires up the calendar. Each day click appends that day to
 * the selected-date list. Tapping the done layout formats that list and passes it to the host.
 */
package com.talreRix.customcalendar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.product.raseel.R
import com.talreRix.calendarDateRangePicker.CalendarView
import com.talreRix.calendarDateRangePicker.EventDay
import com.talreRix.calendarDateRangePicker.listeners.OnDayClickListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class CalendarDialogFragment : DialogFragment() {
    private var listener: OnDataPass? = null

    private var calendarView: CalendarView? = null
    private var doneLayout: RelativeLayout? = null

    fun sendDatesToListener(dates: ArrayList<String>) {
        listener!!.onDataPass(dates)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement OnDataPass, or this cast throws when the dialog
        // attaches.
        listener = context as OnDataPass
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.layoutcalendar_dialog, container, false)
        val blockdata: ArrayList<String>? = arguments!!.getStringArrayList("blockdata")
        arguments!!.getString("content")
        doneLayout = view.findViewById(R.id.rl_donetv)
        calendarView = view.findViewById(R.id.calendarViewadd)
        // Makes today the earliest selectable day.
        calendarView!!.setMinimumDate(Calendar.getInstance())
        setDisabledDates(blockdata)

        val selectedDatesList: MutableList<Calendar> = calendarView!!.getSelectedDates()
        // Each click appends the day, so a day clicked twice appears twice in the result.
        calendarView!!.setOnDayClickListener(OnDayClickListener { eventDay: EventDay ->
            val clickedDayCalendar: Calendar = eventDay.calendar
            selectedDatesList.add(clickedDayCalendar) //Add to add list if clicked
        })

        doneLayout!!.setOnClickListener {
            formatSelectedDates(selectedDatesList)
        }

        return view
    }

    /**
     * Converts each calendar, in list order, to a zero-padded yyyy-MM-dd string. An empty
     * selection still sends an empty list.
     */
    private fun formatSelectedDates(selectedDatesList: MutableList<Calendar>) {
        val dateStringsList = ArrayList<String>()
        for (selectedDate in selectedDatesList) {
            val date = selectedDate.time
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            dateStringsList.add(dateFormat.format(date))
        }

        sendDatesToListener(dateStringsList)
    }

    /**
     * Parses each yyyy-MM-dd string into a Calendar at local midnight and marks those days as
     * unselectable. Unparsable text makes parse throw ParseException.
     */
    fun setDisabledDates(blockdata: java.util.ArrayList<String>?) {
        val datesList = java.util.ArrayList<Calendar>()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        for (date in blockdata!!) {
            val parsedDate = dateFormat.parse(date)
            val cal = Calendar.getInstance()
            cal.time = parsedDate
            datesList.add(cal)
        }
        calendarView!!.setDisabledDays(datesList)
    }

    companion object {
        /**
         * Stores the arguments under the keys that onCreateView reads back, so that arguments is
         * non-null there.
         */
        fun newInstance(
            content: String,
            blockdata: ArrayList<String>?
        ): CalendarDialogFragment {
            val frag = CalendarDialogFragment()

            // Create new arguments bundle and put data into it
            val args = Bundle()
            args.putString("content", content)
            args.putStringArrayList("blockdata", blockdata)
            frag.arguments = args
            return frag
        }
    }
}
