/*
 * Shows a month grid of DateInfo cells and lets the user pick a start day or stretch a span from
 * it, reporting picks to a CalenderListener. getView inflates a new cell for each position, fills
 * a ViewHolder and hands it to bindViewHolder. bindViewHolder styles the cell from the DateInfo
 * flags and attaches a click handler. The click handler changes the shared dateInfoList flags and
 * the fromDate and toDate strings, calls the listener, then calls notifyDataSetChanged so every
 * cell is rebound from the new flags. rangeMode is checked first, so it wins over multiSelectMode
 * when both are set.
 */
package com.talreRix.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.DateUtils
import com.talreRix.listeners.CalenderListener
import com.talreRix.models.Date.DateInfo

import java.util.ArrayList

/**
 * blockedDates holds date strings that are checked against the span in multi-select mode. fromDate
 * and toDate start with the caller's values; a click overwrites fromDate in range mode and toDate
 * in multi-select mode.
 */
class CalendarAdapter(
    private var allowBlockedSelection: Boolean,
    private var listener: CalenderListener,
    private var dateInfoList: ArrayList<DateInfo>,
    private var rangeMode: Boolean,
    private var multiSelectMode: Boolean,
    private var fromDate: String,
    private var toDate: String,
    private var blockedDates: ArrayList<String>?
) : BaseAdapter() {

    /**
     * Set from the parent on each getView call. The binding code reads it with !!, so
     * bindViewHolder needs getView to have run first with a parent that has a context.
     */
    private var context: Context? = null


    override fun getCount(): Int {
        return dateInfoList.size
    }

    override fun getItem(position: Int): Any {
        return dateInfoList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a new view on every call and ignores convertView, so no styling from another day
     * carries over. This is why bindViewHolder only sets the attributes each case changes and
     * never resets the others.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        context = parent?.context
        val mView = LayoutInflater.from(context).inflate(R.layout.layout_date_item, parent, false)
        val viewHolder = ViewHolder()
        viewHolder.dayText = mView.findViewById(R.id.tvDay) as TextView?
        viewHolder.setDotImage(mView.findViewById(R.id.imgDotPickup) as ImageView?)
        viewHolder.itemLayout = (mView.findViewById(R.id.rlDateItem) as RelativeLayout?)
        viewHolder.dummyView = (mView.findViewById(R.id.vDummy) as View?)
        mView.tag = viewHolder
        // bindViewHolder and the click handler both use this index to read dateInfoList.
        viewHolder.position = position
        bindViewHolder(viewHolder)
        return mView
    }

    fun bindViewHolder(viewHolder: ViewHolder) {
        val mDateInfo = dateInfoList[viewHolder.position]
        //In below code it's marking current date and vacant slot
        val mClickedDate = mDateInfo.dateItem
        // Padding cells outside the month are hidden and disabled, but they still get the click
        // handler and day text set below.
        if (mDateInfo.isExtra) {
            viewHolder.dayText?.setTextColor(Color.LTGRAY)
            viewHolder.itemLayout?.isEnabled = false
            viewHolder.dayText?.visibility = View.INVISIBLE
        } else {
            if (mClickedDate != null) {
                // Dims and disables a day when its whole date is earlier than today.
                if (mClickedDate.year < DateUtils.getCurrentYear() ||
                    (mClickedDate.year == DateUtils.getCurrentYear() && (mClickedDate.month < DateUtils.getCurrentMonth() ||
                        (mClickedDate.month == DateUtils.getCurrentMonth() && mClickedDate.day < DateUtils.getCurrentDay())))
                ) {
                    viewHolder.dayText?.alpha = 0.3f
                    viewHolder.itemLayout?.isEnabled = false
                } else {
                    viewHolder.dayText?.alpha = 1f
                    if (!(mDateInfo.isBlocked)) {
                        // Days flagged isBetween, inside a chosen span, use the dark primary
                        // colour; other open days are black.
                        if (mDateInfo.isBetween) {
                            viewHolder.dayText?.setTextColor(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.colorPrimaryDark
                                )
                            )
                        } else {
                            viewHolder.dayText?.setTextColor(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.black
                                )
                            )
                        }
                    } else if (mDateInfo.isBlocked) {
                        // A blocked day stays clickable only right after a selected night-case start date
                        if (viewHolder.position - 1 < 0 ||
                            !(dateInfoList[viewHolder.position - 1].isNightCase && dateInfoList[viewHolder.position - 1].isFromSelected)
                        ) {
                            viewHolder.dayText?.setTextColor(
                                ContextCompat.getColor(
                                    context!!,
                                    R.color.colorRed
                                )
                            )
                            viewHolder.itemLayout?.isClickable = false
                            viewHolder.itemLayout?.isEnabled = false
                        } else {
                            viewHolder.itemLayout?.isClickable = true
                        }
                        // allowBlockedSelection overrides the rule above and re-enables every
                        // blocked future day, which keeps whatever text colour it got above.
                        if (allowBlockedSelection) {
                            viewHolder.itemLayout?.isClickable = true
                            viewHolder.itemLayout?.isEnabled = true
                        }
                    } else {
                        viewHolder.dayText?.setTextColor(ContextCompat.getColor(context!!, R.color.black))
                        viewHolder.itemLayout?.isClickable = true
                        viewHolder.itemLayout?.isEnabled = true
                        viewHolder.dayText?.background = null
                    }
                }
            }
            // Start and end days get the oval and white text last, so this overrides the colours
            // chosen above, past days included.
            if (mDateInfo.isFromSelected || mDateInfo.isToSelected) {
                viewHolder.dayText?.background =
                    ContextCompat.getDrawable(context!!, R.drawable.black_20_color_oval)
                viewHolder.dayText?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            }

            viewHolder.dayText?.visibility = View.VISIBLE
        }

        // Both modes read and write dateInfoList in place, so the listener receives the same list
        // the adapter draws from.
        viewHolder.itemLayout?.setOnClickListener {
            if (rangeMode) {
                for (i in 0 until dateInfoList.size) {
                    dateInfoList[i].isFromSelected = false
                }
                // In range mode only the start moves; isToSelected flags are left as they are.
                dateInfoList[viewHolder.position].isFromSelected = true
                fromDate = mClickedDate!!.fullDate
                // Both inner branches pass true, because the outer check already holds there.
                // false is passed only when fromDate or toDate is empty.
                if (!Utils.isNullOrEmpty(fromDate) && !Utils.isNullOrEmpty(toDate)) {
                    if (!DateUtils.isBefore(fromDate, toDate))
                        listener.onDatesSelected(mClickedDate, dateInfoList, true)
                    else
                        listener.onDatesSelected(
                            mClickedDate,
                            dateInfoList,
                            !Utils.isNullOrEmpty(fromDate) && !Utils.isNullOrEmpty(toDate)
                        )
                } else {
                    listener.onDatesSelected(mClickedDate, dateInfoList, false)
                }
            } else if (multiSelectMode) {
                // If any date string from the start to the clicked day appears in blockedDates, a
                // toast is shown and the click is dropped before any flag changes, so no redraw is
                // needed. The toast needs the context to be an Activity.
                val mDateSelected = dateInfoList[viewHolder.position].dateItem!!
                // Dates are matched to blockedDates by string equality, so both must use the same
                // format. A null blockedDates blocks nothing.
                val mDatesInBetween = DateUtils.getDatesBetween(fromDate, mDateSelected.fullDate)
                for (i in 0 until (blockedDates?.size ?: 0))
                    for (j in 0 until mDatesInBetween.size)
                        if (mDatesInBetween[j] == (blockedDates!![i])) {
                            Utils.showTypedToast(
                                context as Activity,
                                context?.getString(R.string.some_block_dates)!!,
                                viewHolder.dummyView!!,
                                Toast.LENGTH_SHORT
                            )
                            return@setOnClickListener
                        }
                // Clears the old span first, so a shorter span or a click before the start leaves
                // no stale isBetween days.
                for (k in 0 until dateInfoList.size) dateInfoList[k].isBetween = false
                for (i in 0 until dateInfoList.size) {
                    if (dateInfoList[i].isFromSelected) {
                        // Marks days from the start up to, but not including, the clicked day. If
                        // the start is at 3, the click at 7 and a blocked day at 5, then 3 and 4
                        // are unmarked again before the toast. A click before the start marks nothing.
                        for (j in i until viewHolder.position) {
                            if (dateInfoList[j].isBlocked) {
                                // The blocked day and the days after it were never marked, so only
                                // i until j needs clearing. notifyDataSetChanged is called here
                                // because the return skips the call at the end.
                                for (k in i until j) dateInfoList[k].isBetween = false
                                notifyDataSetChanged()
                                Utils.showTypedToast(
                                    context as Activity, context?.getString(
                                        R.string.some_block_dates_are
                                    )!!, viewHolder.dummyView!!, Toast.LENGTH_SHORT
                                )
                                return@setOnClickListener
                            }
                            dateInfoList[j].isBetween = true
                        }
                    }
                }
                // The end is stored only after the span was accepted. The listener gets false when
                // DateUtils.isBefore(fromDate, toDate) holds and true otherwise; an empty date
                // also gives false.
                toDate = mClickedDate!!.fullDate
                if (!Utils.isNullOrEmpty(fromDate) && !Utils.isNullOrEmpty(toDate)) {
                    if (DateUtils.isBefore(fromDate, toDate))
                        listener.onDateSelected(mClickedDate, false)
                    else
                        listener.onDateSelected(mClickedDate, true)
                } else {
                    listener.onDateSelected(mClickedDate, false)
                }
            }
            // Rebinds every cell so the changed flags show. If neither mode is set, this is all a
            // click does.
            notifyDataSetChanged()

        }
        // Set for every cell, including hidden padding cells.
        viewHolder.dayText?.text = mClickedDate?.day.toString()
    }

    /**
     * Holds one cell's views and its list index. setDotImage does not keep the image it is given.
     */
    class ViewHolder {

        fun setDotImage(view: ImageView?) {
        }

        /**
         * Index into dateInfoList, set in getView before binding.
         */
        internal var position: Int = 0
        internal var dayText: TextView? = null
        internal var itemLayout: RelativeLayout? = null
        internal var dummyView: View? = null
    }
}
