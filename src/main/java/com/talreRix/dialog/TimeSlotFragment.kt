/*
 * Shows the 24 hours of a day as a four-column bottom-sheet grid for picking a start or end hour
 * for the given CalenderFragment. onViewCreated builds one Hour item per label, greying out hours
 * that have passed, are blocked in hoursMap, or are not after the chosen start, and passes the
 * list to SlotAdapter. Tapping an enabled item writes the hour back through the CalenderFragment
 * setters and closes the sheet. The end sheet reads the start and end hour ids stored by a start
 * tap, so the start sheet is used first.
 */
package com.talreRix.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.product.raseel.R
import com.talreRix.Utility.Log
import com.talreRix.models.BlockDateTime

import kotlinx.android.synthetic.main.fragment_time_slot.*
import kotlinx.android.synthetic.main.time_slot_layout.view.*

import java.util.Calendar
import java.util.Date

@SuppressLint("ValidFragment")
class TimeSlotFragment(
    var fragment: CalenderFragment,
    var hoursMap: HashMap<Int, BlockDateTime.Hour>, var isStart:Boolean, var selectedDate:Date
    ) : BottomSheetDialogFragment() {

    /**
     * Filled in label order, so an item's adapter position equals its hour of day.
     */
    var hours: ArrayList<BlockDateTime.Hour>? = arrayListOf()
    /**
     * Hour of day when the view was built, shifted by the stored start offset in the end sheet; a
     * start tap subtracts it to store that offset.
     */
    private var currentHour = 0
    /**
     * Index equals hour of day (0 to 23); it is the key into hoursMap and the position passed to
     * setEndHourId.
     */
    val timeLabels = arrayOf<String>(
        "12:00 AM",
        "01:00 AM",
        "02:00 AM",
        "03:00 AM",
        "04:00 AM",
        "05:00 AM",
        "06:00 AM",
        "07:00 AM",
        "08:00 AM",
        "09:00 AM",
        "10:00 AM",
        "11:00 AM",
        "12:00 PM",
        "01:00 PM",
        "02:00 PM",
        "03:00 PM",
        "04:00 PM",
        "05:00 PM",
        "06:00 PM",
        "07:00 PM",
        "08:00 PM",
        "09:00 PM",
        "10:00 PM",
        "11:00 PM"
    )

    /**
     * Only the end sheet can return true, when the first and last selected dates compare equal;
     * getFirstSelectedDate must not be null.
     */
    fun isSameTime():Boolean{
        if(!isStart) {
            return fragment.getFirstSelectedDate()!!
                .compareTo(fragment.getLastSelectedDate()) == 0
        }
        return false
    }

    /**
     * Compares full instants rather than calendar days, so any selectedDate earlier than now
     * counts.
     */
    fun isPastDate(): Boolean {
       var presentTime =  Calendar.getInstance().time

        return selectedDate.before(presentTime)
    }

    fun isStartSlot(): Boolean {
        return isStart
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_time_slot, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        timeSlotRC.layoutManager = GridLayoutManager(context, 4)

        currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

        // For the end slot, hours are counted from the chosen start hour
        if (!isStart) {
            // For example, at 10:00 a start tap on 14:00 stores 14 - 10 = 4, so this sheet gets 10
            // + 4 = 14 and disables every hour through 14:00. getStartHourId must not be null.
            currentHour += fragment.getStartHourId()!!
        }
        var isPastDate = isPastDate()
        var isSameTime = isSameTime()

        // Disable elapsed hours and hours already blocked as start or end time
        for (i in 0 until timeLabels.size) {
            var timeSlot = BlockDateTime.Hour()
            timeSlot.name = timeLabels[i]

            // A map entry disables the slot only if its time equals this index, and startTime or
            // endTime decides which sheet it affects.
            var hour = hoursMap[i]

            if (isPastDate) {
                if (i <= currentHour) {
                    timeSlot.isDisable = true
                } else {
                    if(hour!=null&& hour.time!=null&& i==hour!!.time!!){
                        if(isStart) {
                            if (hour.startTime) {
                                timeSlot.isDisable = true
                            }
                        }

                    }
                    if (hour!=null&&hour.time!=null&&i== hour!!.time!!){
                        if ( !isStart){
                            if(hour.endTime){
                                timeSlot.isDisable = true
                        }
                    }
                    }
                }
            }else if(isSameTime){

                // Every tap stores its position as the end hour id, so after a start tap on 9:00
                // this disables 0 through 9 and keeps later hours unless hoursMap marks them as an
                // end time.
                if(fragment.getEndHourId()!! < i){
                   if(hour != null && hour.time!=null&& i== hour!!.time!!) {
                       if(!isStart) {
                           if (hour!!.endTime) {
                               timeSlot.isDisable = true
                           }
                       }
                   }
                }else{
                    timeSlot.isDisable = true
                }
            }
            else {
                // Hours with no entry or no time stay enabled.
                if(hour==null||hour.time==null)
                {}
                else if(hour.time!! ==i){
                    if(isStart) {
                        if(hour.startTime) {
                            timeSlot.isDisable = true
                        }
                    }else{
                        if(hour.endTime) {
                            timeSlot.isDisable = true
                        }
                    }

                }
            }

            hours!!.add(timeSlot)
        }
        Log.d("hours===", "" + Calendar.getInstance().get(Calendar.HOUR))

        // The adapter shares this list, so the isDisable flags set above decide both styling and
        // whether taps work.
        timeSlotRC.adapter = SlotAdapter(fragment, hours)

        cancelBT.setOnClickListener {
            dismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    inner class SlotAdapter(
        private var fragment: CalenderFragment,
        private var hoursList: ArrayList<BlockDateTime.Hour>?
    ) : RecyclerView.Adapter<SlotAdapter.ViewHolder>() {

        override fun onBindViewHolder(view: ViewHolder, position: Int) {
            view.itemView.hoursTV.text = hoursList!![position].name
            // Both branches set the colour and background, so recycled views keep no stale
            // styling; fragment.context must be non-null while binding.
            if (hoursList!![position].isDisable) {
                view.itemView.hoursTV.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.grey_light))
                view.itemView.hoursTV.background =
                    ContextCompat.getDrawable(fragment.context!!, R.drawable.time_slot_gray_bg)
            } else {
                view.itemView.hoursTV.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.colorAccent))
                view.itemView.hoursTV.background =
                    ContextCompat.getDrawable(fragment.context!!, R.drawable.time_slot_bg)
            }
            view.itemView.setOnClickListener {
                // Taps on disabled items do nothing and leave the sheet open.
                if (!hoursList!![position].isDisable) {
                    // Set on every tap, start or end; the end sheet's same-time branch reads it
                    // back.
                    fragment.setEndHourId(position)
                    if (isStartSlot()) {
                        // Stores the start as an offset from currentHour, which the end sheet adds
                        // to its own current hour.
                        fragment.setStartHourId(position - currentHour)
                        fragment.setStartTimeText(hoursList!![position].name!!)
                    } else {
                        fragment.setEndTimeText(hoursList!![position].name!!)
                    }
                    // Dismisses the enclosing sheet, which this inner adapter can reach.
                    dismiss()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(fragment.context).inflate(R.layout.time_slot_layout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return hoursList!!.size
        }

        inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)
    }

}
