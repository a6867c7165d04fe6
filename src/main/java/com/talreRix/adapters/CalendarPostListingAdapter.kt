/*
 * Shows a month grid of DateInfo cells for picking posting dates and reports changes to a
 * CalenderListenerPosting. getView inflates a new cell for each position. bindViewHolder then
 * styles it from isExtra, isBlocked, the past-day test and isSlotBookingDateSelected, and attaches
 * a click handler. A click either makes the day the only selected one or toggles it, depending on
 * singleSelect, then redraws all cells through notifyDataSetChanged. Unlike padding cells and past
 * days, blocked future days stay enabled, so they can be selected too.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.product.raseel.R
import com.talreRix.Utility.DateUtils
import com.talreRix.activity.CheckoutActivity
import com.talreRix.listeners.CalenderListenerPosting
import com.talreRix.models.Date.DateInfo

import java.util.ArrayList

/**
 * The context passed in is replaced by the parent's context on each getView call, and the click
 * handler's listener check tests that replaced value.
 */
class CalendarPostListingAdapter(
    isNightUsage: Boolean,
    var singleSelect: Boolean,
    var listener: CalenderListenerPosting,
    var context: Context?,
    var dateInfoList: ArrayList<DateInfo>
) : BaseAdapter() {

    override fun getCount(): Int {
        return dateInfoList.size
    }

    override fun getItem(position: Int): Any {
        return dateInfoList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a new view on every call and ignores the recycled one, so each cell starts from
     * layout defaults and binding only sets what differs.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        context = parent?.getContext()
        val v = LayoutInflater.from(context).inflate(R.layout.layout_date_item, parent, false)
        val viewHolder = ViewHolder()
        viewHolder.dayText = v.findViewById(R.id.tvDay) as TextView?
        viewHolder.setDotImage(v.findViewById(R.id.imgDotPickup) as ImageView?)
        viewHolder.itemLayout = (v.findViewById(R.id.rlDateItem) as RelativeLayout?)
        v.setTag(viewHolder)
        viewHolder.position = position
        bindViewHolder(viewHolder)
        return v
    }

    fun bindViewHolder(viewHolder: ViewHolder) {
        val mDateInfo = dateInfoList.get(viewHolder.position)
        //In below code it's marking current date and vacant slot
        val mClickedDate = mDateInfo.dateItem
        val isExtra = mDateInfo.isExtra
        // Padding cells are grey, hidden and disabled.
        if (isExtra) {
            viewHolder.dayText?.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.calenderGrey
                )
            )
            viewHolder.itemLayout?.isEnabled = false
            viewHolder.dayText?.visibility = View.INVISIBLE
        } else {
            if (mClickedDate != null) {
                // Past-day rule: the date falls before today by year, then month, then day.
                if (mClickedDate.year < DateUtils.getCurrentYear() || (mClickedDate.year == DateUtils.getCurrentYear() && (mClickedDate.month < DateUtils.getCurrentMonth() || (mClickedDate.month == DateUtils.getCurrentMonth() && mClickedDate.day < DateUtils.getCurrentDay())))) {
                    viewHolder.dayText?.alpha = 0.3f
                    viewHolder.itemLayout?.isEnabled = false
                } else {
                    if (!mDateInfo.isBlocked) {
                        viewHolder.dayText?.alpha = 1f
                    } else {
                        // Blocked future days are shown red but kept clickable and enabled, unlike
                        // past days.
                        viewHolder.dayText?.setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.colorRed
                            )
                        )
                        viewHolder.itemLayout?.isClickable = true
                        viewHolder.itemLayout?.isEnabled = true
                    }
                }
            }
            viewHolder.dayText?.visibility = View.VISIBLE
        }


        // This runs after the block above: selected days turn red, and unselected days turn black
        // unless they are padding cells or blocked days, which keep their colour.
        if (dateInfoList.get(viewHolder.position).isSlotBookingDateSelected == true) {
            viewHolder.dayText?.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorRed
                )
            )
        } else if (!isExtra && !mDateInfo.isBlocked) {
            viewHolder.dayText?.setTextColor(ContextCompat.getColor(context!!, R.color.black))
        }

        // Set on every cell. It edits the shared dateInfoList, whose flags the next bind reads.
        viewHolder.itemLayout?.setOnClickListener(View.OnClickListener {
            // Single-select clears every flag first, so at most one day ends up selected.
            // Otherwise the clicked day flips, so a second click on a selected day clears it.
            if (singleSelect) {
                for (mDate in dateInfoList) {
                    mDate.isSlotBookingDateSelected = false
                }
                dateInfoList.get(viewHolder.position).isSlotBookingDateSelected = true
            } else {
                dateInfoList.get(viewHolder.position).isSlotBookingDateSelected =
                    !dateInfoList.get(viewHolder.position).isSlotBookingDateSelected
            }
            notifyDataSetChanged()
            // The listener is told only when the current context is a CheckoutActivity; otherwise
            // the change is just redrawn.
            if (context is CheckoutActivity)
                listener.onPostingDatesChanged(dateInfoList, mClickedDate)
        })

        // Set for padding cells too, where the text is invisible.
        viewHolder.dayText?.text = mClickedDate?.day.toString()
    }

    /**
     * Holds one cell's views and its index into dateInfoList; setDotImage keeps nothing.
     */
    class ViewHolder {
        var position: Int = 0
        var dayText: TextView? = null
        var itemLayout: RelativeLayout? = null

        fun setDotImage(view: ImageView?) {
        }
    }

}
