/*
 * Shows a non-cancelable, dimmed dialog that lists File items under a header with submit and
 * discard buttons. showDialogWithList must run first, because it fills the lateinit fields and
 * builds the dialog that onClick and onFileItemSelected use later. The class hands itself to the
 * adapter as its OnFileItemSelectedListeners, so a pick arrives in onFileItemSelected, which
 * selects that one item, records its index and enables submit. Submit passes the list and index to
 * the caller's listener, while discard clears every isSelected flag and notifies no one.
 */
package com.talreRix.dialog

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
import com.talreRix.adapters.DialogListWithFileRadioButtonAdapter
import com.talreRix.listeners.OnFileItemSelectedListeners
import com.talreRix.models.localModels.File
import com.talreRix.plugin.LinearLayoutManagerWithSmoothScroller

import java.util.ArrayList

class DialogwithList(private val context: Context) : OnFileItemSelectedListeners, View.OnClickListener {
    private var dialog: Dialog? = null
    private lateinit var adapter: DialogListWithFileRadioButtonAdapter
    private lateinit var listener: OnFileItemSelectedListeners
    private lateinit var items: ArrayList<File>
    private lateinit var scrollView : NestedScrollView

    private val dimAmount = 0.6f

    /**
     * Index from the last onFileItemSelected call, which stays -1 until a pick arrives.
     */
    private var selectedIndex = -1

    fun showDialogWithList(
        header: String,
        items: ArrayList<File>?,
        onItemCheckedListener: OnFileItemSelectedListeners
    ) {
        // This is set before the try, so it holds even when a null list makes the !! below throw;
        // that exception is caught and printed, and no dialog appears.
        listener = onItemCheckedListener
        try {
            // Keeps a reference to the caller's list, so the caller sees the isSelected changes
            // made later.
            this.items = items!!
            // Looks for the first selected item; the position found is not used
            for (i in 0 until items.size) {
                if (this.items[i].isSelected) {
                    break
                }
            }
            dialog = Dialog(context)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            dialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            dialog!!.window!!.attributes.dimAmount = dimAmount
            dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)

            val tvHeader = dialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            val btnOk = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)

            btnOk.setText(context.getString(R.string.submit))
            btnCancel.setText(context.getString(R.string.discard))
            scrollView = dialog!!.findViewById<NestedScrollView>(R.id.scrollView)

            btnOk.setOnClickListener(this)
            btnCancel.setOnClickListener(this)

            // Submit starts unclickable at 60% alpha, and onFileItemSelected restores both once an
            // item is picked.
            btnOk.isClickable = false
            btnOk.alpha = 0.6f


            val rvList =
                dialog!!.findViewById<RecyclerView>(R.id.dialog_radio_buttons_rv_list)
            rvList.itemAnimator = DefaultItemAnimator()
            rvList.layoutManager = LinearLayoutManagerWithSmoothScroller(context)
            if (header.isNullOrEmpty()) {
                tvHeader.visibility = View.GONE
            } else {
                tvHeader.text = header
            }

            adapter = DialogListWithFileRadioButtonAdapter(context, this, this.items)
            adapter.notifyDataSetChanged()
            rvList.setAdapter(adapter)

            dialog!!.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Discard unselects every item in the stored list and closes without calling the
            // listener.
            R.id.dialog_radio_buttons_btn_cancel -> {
                var i = 0
                val size = items.size
                while (i < size) {
                    items[i].isSelected = false
                    i++
                }
                dialog!!.dismiss()
            }
            R.id.dialog_radio_buttons_btn_ok -> {
                listener.onFileItemSelected(items, selectedIndex)
                dialog!!.dismiss()
            }
        }
    }

    override fun onFileItemSelected(
        listOfFiles: ArrayList<File>,
        position: Int
    ) {

        // The button is looked up again because showDialogWithList kept it only in a local, so the
        // dialog must already exist here.
        val btnOk = dialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_ok)
        btnOk.alpha = 1f
        btnOk.isClickable = true
        items = listOfFiles
        // The scroll is posted so that it runs after the pending layout.
        scrollView.post(Runnable { scrollView.fullScroll(View.FOCUS_DOWN) })

        // All flags are cleared first so only one item stays selected: picking 2 after 0 leaves
        // only items[2] true. A position outside the list throws.
        for (i in items.indices) {
            items[i].isSelected = false
        }

        if (!items[position].isSelected) {
            items[position].isSelected = true
        }
        selectedIndex = position
    }
}
