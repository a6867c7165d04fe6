/*
 * Shows a modal dialog with a radio-button list of either ListingUnit objects or plain strings,
 * and passes the chosen item to a caller-supplied OnItemCheckedListener. The class is also the
 * listener handed to the list adapter, so item checks arrive in onItemCheckedDetailed. That method
 * enables the submit button, records the checked index and text, and moves the isSelected flag to
 * the checked unit. onClick then either forwards the choice to the caller on submit, or on discard
 * restores the selection from when the dialog opened. A show method must run first, because it
 * sets the lateinit fields and creates the dialog.
 */
package com.talreRix.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.adapters.DialogListRadioButtonStringAdapter
import com.talreRix.adapters.DialogListWithRadioButtonAdapter
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.plugin.LinearLayoutManagerWithSmoothScroller

class DialogWithListAndRadioButton(var context: Context) :
    OnItemCheckedListener, View.OnClickListener {

    /**
     * The caller's listener, set by both show methods and used only in onClick. Reading it before
     * either show method has run throws UninitializedPropertyAccessException.
     */
    lateinit var onItemCheckedListener: OnItemCheckedListener
    var dialog: Dialog? = null
    /**
     * A null value marks string mode. In that mode onClick sends null units on submit and reports
     * nothing on discard.
     */
    var listingUnits: ArrayList<ListingUnit>? = null
    lateinit var stringItems: ArrayList<String>
    lateinit var stringAdapter: DialogListRadioButtonStringAdapter
    lateinit var radioButtonAdapter: DialogListWithRadioButtonAdapter
    lateinit var scrollView: NestedScrollView
    /**
     * Index of the unit that was selected when showListingUnits opened, restored on discard. It
     * stays 0 when no unit was selected.
     */
    var selectedIndex = 0
    val dimAmount = 0.6f
    /**
     * Stays -1 until the adapter reports a check; the submit button cannot be tapped before then.
     */
    var checkedIndex = -1
    var checkedItemText = ""

    @SuppressLint("ClickableViewAccessibility")
    fun showListingUnits(
        header: String,
        units: ArrayList<ListingUnit>?,
        onItemCheckedListener: OnItemCheckedListener
    ) {
        try {
            this.onItemCheckedListener = onItemCheckedListener
            // A null list throws here. The catch below only prints it, so no dialog appears, but
            // the listener has already been replaced.
            listingUnits = units!!
            selectedIndex = 0

            // Remember the initially selected unit so that cancel can restore it
            for (i in units.indices)
                if (units[i].isSelected) {
                    selectedIndex = i
                    break
                }

            dialog = Dialog(context)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            dialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window!!.attributes.dimAmount = dimAmount
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The back key and outside touches do nothing, so the dialog closes only through the
            // two buttons in onClick.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)

            val tvHeader: TextView = dialog?.findViewById(R.id.dialog_radio_buttons_tv_header)!!
            val btnCancel: Button = dialog?.findViewById(R.id.dialog_radio_buttons_btn_cancel)!!
            val btnOk: Button = dialog?.findViewById(R.id.dialog_radio_buttons_btn_ok)!!
            btnOk.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            scrollView = dialog!!.findViewById(R.id.scrollView)
            btnOk.setOnClickListener(this)
            btnCancel.setOnClickListener(this)

            // This runs after setOnClickListener because that call makes the button clickable
            // again. The button stays dimmed and untappable until onItemCheckedDetailed enables
            // it.
            btnOk.isClickable = false
            btnOk.alpha = 0.6f

            val rvList: RecyclerView = dialog?.findViewById(R.id.dialog_radio_buttons_rv_list)!!
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

            if (header.isEmpty()) tvHeader.visibility = View.GONE
            else tvHeader.text = header

            // The adapter gets this object rather than the caller's listener, so checks are
            // handled locally before submit.
            radioButtonAdapter = DialogListWithRadioButtonAdapter(context, this, units)
            radioButtonAdapter.notifyDataSetChanged()
            rvList.adapter = radioButtonAdapter
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showStringList(
        header: String,
        items: ArrayList<String>?,
        onItemCheckedListener: OnItemCheckedListener
    ) {
        try {
            this.onItemCheckedListener = onItemCheckedListener
            stringItems = items!!
            // Clearing units left from an earlier showListingUnits call keeps submit and discard
            // in string mode.
            listingUnits = null

            dialog = Dialog(context)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            dialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window!!.attributes.dimAmount = dimAmount
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)

            val tvHeader: TextView = dialog?.findViewById(R.id.dialog_radio_buttons_tv_header)!!
            val btnCancel: Button = dialog?.findViewById(R.id.dialog_radio_buttons_btn_cancel)!!
            val btnOk: Button = dialog?.findViewById(R.id.dialog_radio_buttons_btn_ok)!!
            btnOk.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            scrollView = dialog!!.findViewById(R.id.scrollView)
            btnOk.setOnClickListener(this)
            btnCancel.setOnClickListener(this)

            btnOk.isClickable = false
            btnOk.alpha = 0.6f

            val rvList: RecyclerView = dialog?.findViewById(R.id.dialog_radio_buttons_rv_list)!!
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

            if (header.isEmpty()) tvHeader.visibility = View.GONE
            else tvHeader.text = header

            stringAdapter = DialogListRadioButtonStringAdapter(context, this, stringItems)
            stringAdapter.notifyDataSetChanged()
            rvList.adapter = stringAdapter
            dialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bulk updates from the adapter are ignored; only onItemCheckedDetailed drives this dialog.
     */
    override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {
    }

    override fun onItemCheckedDetailed(
        units: ArrayList<ListingUnit>?,
        checkedIndex: Int,
        checkedItemText: String,
        isChecked: Boolean,
    ) {
        // This throws if no dialog has been shown yet.
        val btnOk : Button = dialog?.findViewById(R.id.dialog_radio_buttons_btn_ok)!!
        btnOk.alpha = 1.0f
        btnOk.isClickable = true

        // A null list, as string mode reports, keeps whatever list is already stored.
        if (units != null) {
            listingUnits = units
        }

        // Posting defers the scroll until after the next layout pass, so the view can reach the
        // bottom.
        scrollView.post {
            scrollView.fullScroll(View.FOCUS_DOWN)
        }

        if (listingUnits != null) {

            // Clearing every flag and then setting one keeps exactly one unit selected. Example:
            // with A selected, checking index 2 leaves only C selected. An index outside the list
            // throws.
            for (i in listingUnits!!.indices) listingUnits!![i].isSelected = false

            if (!listingUnits!![checkedIndex].isSelected) listingUnits!![checkedIndex].isSelected = true
        }

        // These values are only sent to the caller on submit; discard ignores them.
        this.checkedIndex = checkedIndex
        this.checkedItemText = checkedItemText

    }

    override fun onClick(view: View?) {
        // Only the two dialog buttons are registered with this listener, so other ids fall through
        // and do nothing.
        when (view!!.id) {
            R.id.dialog_radio_buttons_btn_ok -> {
                if (listingUnits != null) {
                    // These are the same unit objects the caller passed in, already updated in
                    // place by onItemCheckedDetailed.
                    onItemCheckedListener.onItemCheckedDetailed(listingUnits!!, checkedIndex, checkedItemText, true)
                } else onItemCheckedListener.onItemCheckedDetailed(null, checkedIndex, checkedItemText, true)
                dialog!!.dismiss()
            }

            R.id.dialog_radio_buttons_btn_cancel -> {
                if (listingUnits != null) {
                    // Discard undoes in-place changes to the caller's units, because
                    // onItemCheckedDetailed has already edited their flags.
                    for (i in listingUnits?.indices!!)
                        listingUnits?.get(i)?.isSelected = false

                    // Reselect the unit that was selected when the dialog opened. If none was,
                    // selectedIndex is 0, so the first unit becomes selected. An empty list
                    // selects nothing.
                    if (selectedIndex < listingUnits!!.size) listingUnits!![selectedIndex].isSelected = true
                    // Discard reports through onItemsChecked, not onItemCheckedDetailed. In string
                    // mode the caller hears nothing and the dialog just closes.
                    onItemCheckedListener.onItemsChecked(listingUnits!!)
                }
                dialog!!.dismiss()
            }
        }
    }
}
