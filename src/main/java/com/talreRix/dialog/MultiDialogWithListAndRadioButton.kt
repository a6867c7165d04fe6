/*
 * Builds and shows modal list dialogs, each with a header, a RecyclerView of selectable rows and a
 * submit/discard button pair, with one show method per item kind. Every show method replaces the
 * shared dialog field with a new Dialog and inflates the same layout. It then attaches a
 * kind-specific adapter whose inner callback stores the latest checked list and enables submit.
 * Submit hands a list to the caller's listener and dismisses; discard only dismisses. The
 * edit-option variant hides the button row and reports as soon as the adapter signals a selection.
 * An exception during setup is printed, and the dialog is left unshown.
 */
package com.talreRix.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.adapters.DialogWithCountryListAndRadioButtonAdapter
import com.talreRix.adapters.DialogWithEditOptionAndRadioButtonAdapter
import com.talreRix.adapters.DialogWithSlotsListAndRadioButtonAdapter
import com.talreRix.adapters.DialogWithStateListAndRadioButtonAdapter
import com.talreRix.listeners.OnCountryCheckedListener
import com.talreRix.listeners.OnEditoptionSelectedListener
import com.talreRix.listeners.OnSlotCheckedListener
import com.talreRix.listeners.OnStateCheckedListener
import com.talreRix.models.localModels.Country
import com.talreRix.models.localModels.EditModel
import com.talreRix.models.localModels.Slots
import com.talreRix.models.localModels.States
import com.talreRix.plugin.LinearLayoutManagerWithSmoothScroller

import java.util.ArrayList

/**
 * One instance holds a single current dialog. The list and listener fields are refilled by
 * whichever show method ran last.
 */
class MultiDialogWithListAndRadioButton(var context: Context) {

    /**
     * Null until the first show call. Each show call assigns a fresh Dialog, and the button
     * lambdas read this field when clicked.
     */
    var dialog: Dialog? = null
    /**
     * Window dim strength used with FLAG_DIM_BEHIND: 0 leaves the background untouched and 1 turns
     * it black, so 0.6 darkens it by 60%.
     */
    val dimAmount = 0.6f

    /**
     * Set at the start of the matching show method. Reading one before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onCountryCheckedListener: OnCountryCheckedListener;
    lateinit var onStateCheckedListener: OnStateCheckedListener;
    lateinit var onSlotCheckedListener: OnSlotCheckedListener;
    lateinit var onEditOptionSelectedListener: OnEditoptionSelectedListener;

    /**
     * countryListItems and stateListItems start as the passed list and are replaced by the adapter
     * callback. slotListItems and editListItems are written only by their adapter callbacks.
     */
    lateinit var countryListItems: ArrayList<Country>
    lateinit var stateListItems: ArrayList<States>
    lateinit var slotListItems: ArrayList<Slots>
    lateinit var editListItems: ArrayList<EditModel>

    /**
     * Kept as fields, but each show call builds a new adapter and overwrites the previous one.
     */
    private var countryAdapter: DialogWithCountryListAndRadioButtonAdapter? = null
    private var stateAdapter: DialogWithStateListAndRadioButtonAdapter? = null
    private var slotsAdapter: DialogWithSlotsListAndRadioButtonAdapter? = null
    private var editOptionAdapter: DialogWithEditOptionAndRadioButtonAdapter? = null

    /**
     * Shows the country list. Submit returns whatever countryListItems holds at click time: the
     * original list until the adapter first reports a check, and the adapter's checkedItems after
     * that.
     */
    fun showCountry(
        header: String,
        countryList: ArrayList<Country>?,
        onCountryCheckedListener: OnCountryCheckedListener
    ) {
        try {
            this.onCountryCheckedListener = onCountryCheckedListener
            // A null list throws here, which lands in the catch, so no dialog appears and the
            // listener is never called.
            this.countryListItems = countryList!!
            dialog = Dialog(context)
            // A transparent window background lets the layout's own background show in place of
            // the default dialog frame.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            // ADJUST_RESIZE shrinks the window when the keyboard opens instead of letting the
            // keyboard cover the bottom buttons.
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window!!.attributes.dimAmount = dimAmount
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Together with the next line, neither the back key nor an outside touch closes the
            // dialog, so only the buttons can end it.
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            val tvHeader = dialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnOk = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
            btnOk.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            val scrollView = dialog!!.findViewById<NestedScrollView>(R.id.scrollView)

            btnOk.setOnClickListener {

                // Passes the field rather than the parameter, so the value set by the adapter
                // callback is what the caller receives.
                onCountryCheckedListener.onCountriesChecked(countryListItems)
                dialog!!.dismiss()
            }
            btnCancel.setOnClickListener {
                dialog!!.dismiss()
            }

            // Must stay after setOnClickListener, which makes the button clickable again. Alpha
            // 0.6 marks it as inactive until a row is checked.
            btnOk.isClickable = false
            btnOk.alpha = 0.6f
            val rvList = dialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

            // GONE, unlike INVISIBLE, removes the header's space so the list moves up.
            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }

            // The adapter reports checked rows through this callback. It stores them and restores
            // submit to full opacity and clickability.
            countryAdapter = DialogWithCountryListAndRadioButtonAdapter(
                context,
                object : OnCountryCheckedListener {
                    override fun onCountriesChecked(checkedItems: ArrayList<Country>) {
                        countryListItems=checkedItems
                        btnOk.isClickable = true
                        btnOk.alpha = 1.0f
                    }
                },
                countryListItems
            )

            // The adapter is notified of its items before it is attached, so the first layout pass
            // already sees them.
            countryAdapter?.notifyDataSetChanged()
            rvList.adapter = countryAdapter

            // Shown only after the adapter is attached, so the first frame already contains the
            // rows.
            dialog!!.show()
        } catch (e: Exception) {
            // The error is printed but not rethrown, so the caller gets no signal that the dialog
            // failed to open.
            e.printStackTrace()
        }
    }

    /**
     * Same flow as showCountry for states. The adapter receives the stateList argument, which at
     * this point is the same object as stateListItems.
     */
    fun showState(
        header: String,
        stateList: ArrayList<States>?,
        onStateCheckedListener: OnStateCheckedListener
    ) {
        try {
            this.onStateCheckedListener = onStateCheckedListener
            this.stateListItems = stateList!!
            dialog = Dialog(context)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window!!.attributes.dimAmount = dimAmount
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            val tvHeader = dialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnOk = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
            btnOk.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            val scrollView = dialog!!.findViewById<NestedScrollView>(R.id.scrollView)

            btnOk.setOnClickListener {
                // Reads stateListItems when clicked, so it sends the callback's latest list if one
                // arrived.
                onStateCheckedListener.onStatesChecked(stateListItems)
                dialog!!.dismiss()
            }
            btnCancel.setOnClickListener {
                dialog!!.dismiss()
            }


            btnOk.isClickable = false
            btnOk.alpha = 0.6f
            val rvList = dialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }

            stateAdapter = DialogWithStateListAndRadioButtonAdapter(
                context, object : OnStateCheckedListener {
                    override fun onStatesChecked(checkedItems: ArrayList<States>) {
                       stateListItems=checkedItems
                        btnOk.isClickable = true
                        btnOk.alpha = 1.0f

                    }
                }, stateList
            )

            stateAdapter?.notifyDataSetChanged()
            rvList.adapter = stateAdapter
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the slot list. Unlike the country and state versions, the slot list is not stored in a
     * field before the dialog is built.
     */
    fun showSlotsList(
        header: String,
        slotsList: ArrayList<Slots>?,
        onSlotCheckedListener: OnSlotCheckedListener
    ) {
        try {

            this.onSlotCheckedListener = onSlotCheckedListener
            // A bare non-null assertion: it throws on null, which is caught below, and smart-casts
            // slotsList to non-null for the lambdas and adapter that follow.
            slotsList!!
            dialog = Dialog(context)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window!!.attributes.dimAmount = dimAmount
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            val tvHeader = dialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnOk = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
            btnOk.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            val scrollView = dialog!!.findViewById<NestedScrollView>(R.id.scrollView)

            btnOk.setOnClickListener {
                // Sends the slotsList argument, not slotListItems from the callback. Whatever the
                // adapter did to the items inside that list is what the caller sees.
                this.onSlotCheckedListener.onSlotsChecked(slotsList)
                dialog!!.dismiss()
            }
            btnCancel.setOnClickListener {
                dialog!!.dismiss()
            }

            btnOk.isClickable = false
            btnOk.alpha = 0.6f
            val rvList = dialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)

            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }


            slotsAdapter = DialogWithSlotsListAndRadioButtonAdapter(
                context,
                object : OnSlotCheckedListener {
                    // Only enables submit and records the checked list. The dialog stays open
                    // until submit or discard.
                    override fun onSlotsChecked(checkedItems: ArrayList<Slots>) {
                       slotListItems=checkedItems
                        btnOk.isClickable = true
                        btnOk.alpha = 1.0f

                    }
                },
                slotsList
            )
            slotsAdapter?.notifyDataSetChanged()
            rvList.adapter = slotsAdapter
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows edit options as a full-screen translucent window with the panel pinned to the bottom.
     * Tapping an option reports and closes at once, and the cross icon is the other way out.
     */
    fun showEditDialog(
        header: String,
        editOptionsList: ArrayList<EditModel>?,
        onEditoptionSelectedListener: OnEditoptionSelectedListener
    ) {
        try {
            this.onEditOptionSelectedListener = onEditoptionSelectedListener
            // Throws on null, caught below, and smart-casts editOptionsList for the rest of the
            // method.
            editOptionsList!!
            // The translucent no-title theme replaces the transparent-drawable step used by the
            // other methods.
            dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
            dialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window!!.attributes.dimAmount = dimAmount
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            // Full-screen size makes the transparent parent cover the display, so the bottom
            // alignment set below places the panel at the screen's lower edge.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val tvHeader = dialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val viewHeader = dialog!!.findViewById<View>(R.id.viewHeader)
            val ivCross = dialog!!.findViewById<AppCompatImageView>(R.id.ivCross)
            val btnCancel = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnOk = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
            btnOk.text = context.getString(R.string.submit)
            btnCancel.text = context.getString(R.string.discard)
            val scrollView = dialog!!.findViewById<NestedScrollView>(R.id.scrollView)

            btnOk.setOnClickListener {
                onEditOptionSelectedListener.onEditOptionsSelected(editOptionsList)
                dialog!!.dismiss()
            }
            btnCancel.setOnClickListener {
                dialog!!.dismiss()
            }

            btnOk.isClickable = false
            btnOk.alpha = 0.6f
            val rvList = dialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)
            if (header.isEmpty()) {
                tvHeader.visibility = View.GONE
                // A separate header view exists only in this variant's handling, and it is hidden
                // with the text so no gap remains.
                viewHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }

            // This looks the id up through com.talreRix.R, not the R used for every other view
            // here. With the button row gone, the cross and an option tap are the only ways to
            // close.
            dialog?.findViewById<LinearLayout>(com.talreRix.R.id.dialog_radio_buttons_ll_buttons)?.visibility=View.GONE
            ivCross.visibility=View.VISIBLE
            ivCross?.setOnClickListener {
                dialog!!.dismiss()
            }

            // Both casts throw ClassCastException, which the catch swallows, if these ids are not
            // RelativeLayouts.
            val optionLayout = dialog!!.findViewById<View>(R.id.rlOptionDialog) as RelativeLayout
            val parentLayout = dialog!!.findViewById<View>(R.id.parent) as RelativeLayout
            // New params replace any set in the layout XML. The panel is full width, as tall as
            // its content and aligned to the parent's bottom.
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // LayoutParams margins are in raw pixels, so this is 10 px, while the side padding
            // below is converted from 12 dp.
            layoutParams.bottomMargin = 10
            optionLayout.layoutParams = layoutParams
            optionLayout.setPadding(Utils.dpToPx(context,12f),0,Utils.dpToPx(context,12f),0)
            optionLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_darkmode))
            // A transparent parent leaves only the panel drawn over the dimmed window.
            parentLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))

            editOptionAdapter = DialogWithEditOptionAndRadioButtonAdapter(
                context,
                object : OnEditoptionSelectedListener {
                    // A single selection completes the dialog. It records the list and updates the
                    // hidden submit button, then forwards the original editOptionsList, not list,
                    // to the caller and dismisses.
                    override fun onEditOptionsSelected(list: ArrayList<EditModel>) {
                        editListItems=list
                        btnOk.isClickable = true
                        btnOk.alpha = 1.0f
                        onEditOptionSelectedListener.onEditOptionsSelected(editOptionsList)
                        dialog!!.dismiss()
                    }
                }, editOptionsList
            )
            editOptionAdapter?.notifyDataSetChanged()
            rvList.adapter = editOptionAdapter
            dialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
