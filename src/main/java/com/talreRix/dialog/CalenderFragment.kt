/*
 * Lets the user pick a date range, plus start and end times for hourly categories, for one
 * listing, and hands the result to the checkout activity. onViewCreated reads the arguments, wires
 * the buttons and starts fetchSlotData, whose success stores blockDateTime and disables the
 * blocked days in the calendar. Each day tap runs a delayed range check that fills the date labels
 * and enables apply only for a valid range. The time fields open TimeSlotFragment with this
 * fragment and hourMap, and the public getters and setters expose the selection, hour map and time
 * labels. confirmSelection validates everything again and builds the strings passed to the
 * activity.
 */
package com.talreRix.dialog

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.product.raseel.R
import com.talreRix.Utility.DateUtils
import com.talreRix.activity.CheckoutActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.CalendarView
import com.talreRix.calendarDateRangePicker.EventDay
import com.talreRix.calendarDateRangePicker.listeners.OnDayClickListener
import com.talreRix.models.BaseModel
import com.talreRix.models.BlockDateTime
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Shown by the checkout activity, which it reaches as its activity, so the system can recreate it.
 */
class CalenderFragment : DialogFragment() {

    /**
     * Evaluated on each access, so it throws if the fragment is detached or hosted by any other
     * activity.
     */
    private val checkoutActivity get() = requireActivity() as CheckoutActivity

    private var backImage: ImageView? = null
    private var productId: Int? = null
    /**
     * Maps view ids to looked-up views; created lazily in getCurrentFieldView and emptied in
     * onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Stays null until fetchSlotData succeeds; the start-time click and checkBookedDates test for
     * that.
     */
    private var blockDateTime: BlockDateTime? = null
    private var calendarView: CalendarView? = null
    /**
     * Both hour ids start at 0 and are only stored and returned through the setters and getters
     * below.
     */
    private var startHourId: Int? = 0
    private var endHourId: Int? = 0
    /**
     * Matched against hourType with contains, but against weekType and monthType with equals, so
     * "Hour" anywhere in the string enables time selection while week and month need an exact
     * match.
     */
    private var category: String? = ""
    private val hourType = "Hour"
    private val weekType = "Week"
    private val monthType = "Month"
    /**
     * Refilled with one date's booked hours, keyed by Hour.time, before each TimeSlotFragment
     * opens; that fragment receives this same instance.
     */
    private val hourMap = HashMap<Int, BlockDateTime.Hour>()
    /**
     * Appended to on every successful fetch and never cleared.
     */
    private var disabledDays: ArrayList<Calendar> = ArrayList()
    /**
     * Parses server dates to midnight in the default time zone and formats the range sent to
     * checkout; Locale.ENGLISH keeps the digits ASCII.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Created without a looper argument, so it posts to the thread that constructs the fragment;
     * onDestroyView removes its pending callbacks.
     */
    private val rangeCheckHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the dialog with the app theme instead of the default dialog frame.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was created without arguments; a missing product_id becomes 0,
        // while a missing category stays null and the later category!! calls throw.
        productId = arguments!!.getInt("product_id", 0)
        category = arguments!!.getString("category_data")

        calendarView = view.findViewById(R.id.calendarView)
        backImage = view.findViewById(R.id.backIV)
        backImage = view.findViewById(R.id.backIV)

        (getCurrentFieldView(R.id.cancelBT) as Button).setOnClickListener {
            this@CalenderFragment.dismiss()
        }

        (getCurrentFieldView(R.id.applyBT) as Button).setOnClickListener {
            confirmSelection()
        }

        calendarView!!.setIsTodayDateFromDate(true)
        // The fetch is asynchronous, so until it succeeds no days are disabled and blockDateTime
        // is null.
        fetchSlotData()
        calendarView!!.setOnDayClickListener(object : OnDayClickListener {
            // Every tap first disables and dims apply; only the delayed check below can enable it
            // again.
            override fun onDayClick(eventDay: EventDay) {
                (getCurrentFieldView(R.id.applyBT) as Button).isEnabled = false
                (getCurrentFieldView(R.id.applyBT) as Button).alpha = 0.5f

                // selectedDates is read 200 ms after the tap. Earlier posts are not cancelled, so
                // fast taps each run their own check.
                rangeCheckHandler.postDelayed(object : Runnable {
                    override fun run() {
                        // More than one selected date counts as a range; a single date hides the
                        // error and the time row.
                        if (calendarView!!.selectedDates.size > 1) {
                            (getCurrentFieldView(R.id.dateStart) as TextView).text = ""
                            (getCurrentFieldView(R.id.dateEnd) as TextView).text = ""
                            setEndTimeText("")
                            setStartTimeText("")
                            // A wrong length shows a toast and returns with the labels cleared and
                            // apply left disabled. Example: week category with 10 days gives 10 %
                            // 7 = 3, so it stops here.
                            if (isInvalidRangeLength()) return
                            // A disabled day counts only when it lies strictly between the first
                            // and last selected dates; a disabled day equal to either end is not
                            // caught here. The loop stops at the first hit.
                            for (i in disabledDays.indices) {
                                if (Date(calendarView!!.selectedDates[0].timeInMillis).before(Date(disabledDays.get(i).timeInMillis))
                                    && Date(calendarView!!.selectedDates[calendarView!!.selectedDates.size - 1].timeInMillis).after(
                                        Date(disabledDays.get(i).timeInMillis)
                                    )
                                ) {
                                    (getCurrentFieldView(R.id.textError) as TextView).visibility = View.VISIBLE
                                    Toast.makeText(
                                        (getCurrentFieldView(R.id.endTime) as TextView).context,
                                        getString(R.string.some_unavailble_dates),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    Log.e(
                                        "date== before",
                                        disabledDays.get(i).time.toString() + ""
                                    )
                                    break
                                }
                            }
                            // Also runs after a disabled-day hit. Nothing in this branch hides
                            // textError; only the single-date branch does.
                            checkBookedDates()
                        } else {
                            (getCurrentFieldView(R.id.textError) as TextView).visibility = View.GONE
                        }

                        // Labels are filled and apply is enabled only for a range with no visible
                        // error.
                        if (calendarView!!.selectedDates.size > 1 && (getCurrentFieldView(R.id.textError) as TextView).visibility == View.GONE) {
                            (getCurrentFieldView(R.id.dateStart) as TextView).text =
                                DateUtils.formatDate(
                                    Date(calendarView!!.selectedDates[0].timeInMillis), "dd MMM yyyy"
                                )

                            (getCurrentFieldView(R.id.dateEnd) as TextView).text =
                                DateUtils.formatDate(
                                    Date(calendarView!!.selectedDates[calendarView!!.selectedDates.size - 1].timeInMillis),
                                    "dd MMM yyyy"
                                )
                            // The time row appears only for hour categories; the else branch hides
                            // it for every category.
                            if (category!!.contains(hourType)) (getCurrentFieldView(R.id.timeLL) as LinearLayout).visibility = View.VISIBLE

                            (getCurrentFieldView(R.id.applyBT) as Button).isEnabled = true
                            (getCurrentFieldView(R.id.applyBT) as Button).alpha = 1.0f
                        } else (getCurrentFieldView(R.id.timeLL) as LinearLayout).visibility = View.GONE
                    }
                }, 200)
            }
        })

        (getCurrentFieldView(R.id.resetAll) as TextView).setOnClickListener { resetCalendar() }

        (getCurrentFieldView(R.id.endTime) as TextView).setOnClickListener {
            // The end time can be picked only after a start time is shown; otherwise a toast asks
            // for it.
            if ((getCurrentFieldView(R.id.startTime) as TextView).text.isNotEmpty()) {
                hourMap.clear()
                // Booked hours are looked up for the last selected date.
                val lastSelectedDate =
                    calendarView!!.selectedDates[calendarView!!.selectedDates.size - 1].timeInMillis
                val date = Date(lastSelectedDate)
                // Needs blockDateTime and its bookedDatesSlots to be non-null, or it throws.
                for (i in 0 until blockDateTime!!.bookedDatesSlots!!.size) {
                    // The parsed midnight must equal the selected Calendar's exact instant, so a
                    // selection holding another time of day finds no slot.
                    if (dateFormat.parse(blockDateTime!!.bookedDatesSlots!!.get(i).date)
                            .equals(date)
                    ) {
                        for (j in
                        blockDateTime!!.bookedDatesSlots!!.get(i)
                            .hours!!.indices) {
                            // Hours with a null time are skipped, and a repeated time overwrites
                            // the earlier entry.
                            if (blockDateTime!!.bookedDatesSlots!!.get(i).hours!![j].time != null)
                            hourMap[blockDateTime!!.bookedDatesSlots!!.get(i).hours!![j]
                                .time!!] = blockDateTime!!.bookedDatesSlots!!.get(i).hours!![j]
                        }
                        // Only the first slot entry for the date is used.
                        break
                    }
                }
                // Passes false here and true from the start-time click, with the last selected
                // date.
                val slotFragment =
                    TimeSlotFragment(this@CalenderFragment, hourMap, false, date)
                slotFragment.show(fragmentManager!!, "")
            } else Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_start_time), Toast.LENGTH_LONG
            ).show()
        }

        (getCurrentFieldView(R.id.startTime) as TextView).setOnClickListener {
            // Does nothing until data has loaded and at least one date is selected.
            if (blockDateTime != null && calendarView!!.selectedDates.size > 0) {
                hourMap.clear()
                // Start times come from the first selected date's booked hours.
                val firstSelectedDate = calendarView!!.selectedDates[0].timeInMillis
                val date = Date(firstSelectedDate)

                for (i in 0 until blockDateTime!!.bookedDatesSlots!!.size) {
                    if (dateFormat.parse(blockDateTime!!.bookedDatesSlots!!.get(i).date)
                            .equals(date)
                    ) {
                        Log.e("date======", "matched== ")
                        for (j in blockDateTime!!.bookedDatesSlots!![i].hours!!.indices) {
                            if (blockDateTime!!.bookedDatesSlots!!.get(i).hours!![j].time != null)
                            hourMap[blockDateTime!!.bookedDatesSlots!!.get(i).hours!![j]
                                .time!!] = blockDateTime!!.bookedDatesSlots!!.get(i).hours!![j]
                        }
                        break
                    }
                }
                val slotFragment = TimeSlotFragment(this@CalenderFragment, hourMap, true, date)
                slotFragment.show(fragmentManager!!, "")
            }
        }

        backImage!!.setOnClickListener {
            dismiss()
        }
    }


    /**
     * Checks run in order and the first failure shows its toast and stops. Only if all pass are
     * the strings built and sent.
     */
    private fun confirmSelection() {
        if ((getCurrentFieldView(R.id.dateStart) as TextView).text.isNullOrEmpty()) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_start_date), Toast.LENGTH_LONG
            ).show()
        } else if ((getCurrentFieldView(R.id.dateEnd) as TextView).text.isNullOrEmpty()) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_end_date), Toast.LENGTH_LONG
            ).show()
        } else if (category!!.equals(weekType) && calendarView!!.selectedDates.size % 7 != 0) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_date_in_multiple_of_seven), Toast.LENGTH_LONG
            ).show()
        } else if (category!!.equals(monthType) && calendarView!!.selectedDates.size % 30 != 0) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_date_mutliple_of_30), Toast.LENGTH_LONG
            ).show()
        } else if (category!!.contains(hourType) && (getCurrentFieldView(R.id.startTime) as TextView).text.isNullOrEmpty()) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_start_date), Toast.LENGTH_LONG
            ).show()
        } else if (category!!.contains(hourType) && (getCurrentFieldView(R.id.endTime) as TextView).text.isNullOrEmpty()) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_end_date), Toast.LENGTH_LONG
            ).show()
        } else {
            // Sent in yyyy-MM-dd form, while dateTimeDisplay reuses the "dd MMM yyyy" label text.
            val startDate = dateFormat.format(Date(calendarView!!.selectedDates[0].timeInMillis))
            val endDate = dateFormat.format(Date(calendarView!!.selectedDates[calendarView!!.selectedDates.size - 1].timeInMillis))
            val dateTimeCombine: String
            val dateTimeDisplay: String

            if (category!!.contains(hourType)) {
                // The labels must hold "hh:mm aa" text, or the parse throws.
                val startTime = convertTo24HourFormat((getCurrentFieldView(R.id.startTime) as TextView).text.toString())
                val endTime = convertTo24HourFormat((getCurrentFieldView(R.id.endTime) as TextView).text.toString())
                // Gives "<start> 14:30 - <end> 09:00", with each date in yyyy-MM-dd form.
                dateTimeCombine = "$startDate $startTime - $endDate $endTime"
                dateTimeDisplay = "${(getCurrentFieldView(R.id.dateStart) as TextView).text.toString() + " " + (getCurrentFieldView(R.id.startTime) as TextView).text.toString()} - ${(getCurrentFieldView(R.id.dateEnd) as TextView).text.toString() + " " + (getCurrentFieldView(R.id.endTime) as TextView).text.toString()}"
            } else {
                dateTimeCombine = "$startDate - $endDate"
                dateTimeDisplay = "${(getCurrentFieldView(R.id.dateStart) as TextView).text.toString()} - ${(getCurrentFieldView(R.id.dateEnd) as TextView).text.toString()}"
            }
            Log.e("dateTimeCombine===", dateTimeCombine)
            // Passes this fragment along with both strings; this method does not dismiss it.
            checkoutActivity.onDateRangeSelected(dateTimeCombine, dateTimeDisplay, this)
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getDisabledDays(): ArrayList<Calendar> {
        return disabledDays
    }

    fun getCalendarView(): CalendarView? {
        return calendarView
    }

    fun getCategory(): String? {
        return category
    }

    /**
     * Throws when no date is selected; the same applies to getFirstSelectedDate.
     */
    fun getLastSelectedDate(): Calendar {
        return calendarView!!.selectedDates[calendarView!!.selectedDates.size - 1]
    }

    fun getHourType(): String {
        return hourType
    }

    /**
     * Returns the same map that is passed to TimeSlotFragment.
     */
    fun getHourMap(): HashMap<Int, BlockDateTime.Hour> {
        return hourMap
    }

    fun getDateFormat(): SimpleDateFormat {
        return dateFormat;
    }

    /**
     * Sends listing_id, session_token and community_id. Success stores the response and disables
     * its blocked dates, while failure is ignored and leaves blockDateTime null.
     */
    private fun fetchSlotData() {
        val customCallBack = object :
            ResponseResolver<BaseModel>(activity, true, true) {
            override fun success(baseModel: BaseModel) {
                Log.e("Success", baseModel.message)
                blockDateTime = baseModel.toResponseModel(BlockDateTime::class.java)
                // applyBlockedDates throws if the response has no blockedAndBookingDates list.
                applyBlockedDates(blockDateTime!!.blockedAndBookingDates)
            }

            override fun failure(error: APIError) {

            }
        }
        val commonParams =
            CommonParams.Builder().add("listing_id", productId!!).add(
                "session_token",
                Dependencies.getSessionToken(
                    context!!
                )
            ).add("community_id", Keys.DeviceConst.deviceCode)
                .build()
        val call = RestClient.getApiInterface(activity)
            .getCalenderBooking(commonParams.map)
        call.enqueue(customCallBack)
    }

    fun getFirstSelectedDate(): Calendar {
        return calendarView!!.selectedDates[0]
    }

    fun getStartHourId(): Int? {
        return startHourId
    }

    fun getEndHourId(): Int? {
        return endHourId
    }

    /**
     * Moves the calendar to today, sets the minimum to the current instant instead of
     * applyBlockedDates' yesterday, and clears both time labels. The date labels and the selection
     * are left as they are.
     */
    private fun resetCalendar() {
        calendarView!!.setMinimumDate(Calendar.getInstance())
        calendarView!!.setDate(Calendar.getInstance())
        (getCurrentFieldView(R.id.startTime) as TextView).text = ""
        (getCurrentFieldView(R.id.endTime) as TextView).text = ""

    }

    /**
     * Applies the same week and month rules as confirmSelection and shows the matching toast.
     * Example: a month category with 31 days gives 31 % 30 = 1, so it returns true.
     */
    private fun isInvalidRangeLength(): Boolean {
        return if (category!!.equals(weekType) && calendarView!!.selectedDates.size % 7 != 0) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_date_in_multiple_of_seven), Toast.LENGTH_LONG
            ).show()
            true
        } else if (category!!.equals(monthType) && calendarView!!.selectedDates.size % 30 != 0) {
            Toast.makeText(
                (getCurrentFieldView(R.id.endTime) as TextView).context,
                getString(R.string.please_select_date_mutliple_of_30), Toast.LENGTH_LONG
            ).show()
            true
        } else false
    }

    fun setStartHourId(startHourId: Int?) {
        this.startHourId = startHourId
    }

    fun setEndHourId(endHourId: Int?) {
        this.endHourId = endHourId
    }

    /**
     * Throws if called when the view is gone, because the null lookup fails the cast.
     */
    fun setStartTimeText(txt: String) {
        (getCurrentFieldView(R.id.startTime) as TextView).text = txt
    }

    fun setEndTimeText(txt: String) {
        (getCurrentFieldView(R.id.endTime) as TextView).text = txt
    }

    /**
     * Example: "02:30 PM" becomes "14:30". Locale.US fixes the AM/PM markers, and text in any
     * other form throws ParseException.
     */
    private fun convertTo24HourFormat(inputTime: String?): String {
        val inputFormat: DateFormat = SimpleDateFormat("hh:mm aa", Locale.US)
        val outputFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
        val date = inputFormat.parse(inputTime)
        return outputFormat.format(date)
    }


    /**
     * Flags the range when any booked-slot date lies strictly inside it, sets the error text and
     * returns at the first hit. Dates equal to either end are not flagged.
     */
    private fun checkBookedDates() {
        if (blockDateTime != null) {
            for (i in blockDateTime!!.bookedDatesSlots!!.indices) {
                val startDate = Date(calendarView!!.selectedDates[0].timeInMillis)
                val endDate = Date(
                    calendarView!!.selectedDates[calendarView!!.selectedDates.size - 1].timeInMillis
                )
                val d = Calendar.getInstance()
                Log.e("Date==", blockDateTime!!.bookedDatesSlots!!.get(i).date)
                d.time = dateFormat.parse(blockDateTime!!.bookedDatesSlots!!.get(i).date)
                val date = Date(d.timeInMillis)
                if (startDate.before(date) && endDate.after(date)) {
                    (getCurrentFieldView(R.id.textError) as TextView).visibility = View.VISIBLE
                    (getCurrentFieldView(R.id.textError) as TextView).text =
                        getString(R.string.some_unavailble_dates)
                    return
                }
            }
        }
    }

    /**
     * Each date string becomes a midnight Calendar in disabledDays. The calendar then gets the
     * list, a minimum of now minus one day, and today as its shown date.
     */
    private fun applyBlockedDates(blockedDate: List<BlockDateTime.BlockedAndBookingDate>?) {
        for (i in blockedDate!!.indices) {
            val d1 = Calendar.getInstance()
            Log.e("Date==", blockedDate[i].date)
            d1.time = dateFormat.parse(blockedDate[i].date)
            disabledDays.add(d1)
        }
        calendarView!!.setDisabledDays(disabledDays)
        val now = Calendar.getInstance()
        now.add(Calendar.DATE, -1)
        calendarView!!.setMinimumDate(now)
        calendarView!!.setDate(Calendar.getInstance(Locale.getDefault()))
    }

    // Looks up a view of this fragment's layout, caching it until the view is destroyed.
    fun getCurrentFieldView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null is looked up again on the next call. Callers cast the result with as, so a
        // null result throws there.
        var v: View? = viewCache!![viewId]
        if (v == null) {
            val rootView = view ?: return null
            v = rootView.findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v
    }

    /**
     * Cached views belong to the old view hierarchy, so without this a recreated view would be
     * served stale views.
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        // Pending range checks are removed before teardown so none of them looks up views
        // afterwards.
        rangeCheckHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        clearViewCache()
    }
}
