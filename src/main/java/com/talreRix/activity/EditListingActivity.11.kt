package com.talreRix.activity

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R.id
import com.talreRix.Utility.ImageChooser
import com.talreRix.adapters.postingCustomFieldAdapter.CustomFieldPostingCheckBoxAdapter
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.plugin.CustomGridLayoutManager
import com.talreRix.structure.BaseActivity
import java.util.Calendar

class EditListingActivity : BaseActivity(), View.OnClickListener, ImageChooser.OnImageSelectListener, OnSelectDateListener {

    private var statusFlag: Boolean = false
    private var modeFlag: Boolean = false
    private var selectedIds: ArrayList<Int>? = ArrayList()
    private var selectedDates: ArrayList<Calendar> = ArrayList()

    fun addCustomField(f: ListingCustomField) {
        // With a null parent, the layout params of the inflated root are dropped.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_custom_field_checkbox, null)
        view.findViewById<TextView>(id.tvHeadName).text = f.name
        view.findViewById<RecyclerView>(id.rvCheckBoxContent).layoutManager = CustomGridLayoutManager(this)
        (view.findViewById<RecyclerView>(id.rvCheckBoxContent)!!.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        if (f.required == true) {
            Utils.setRequiredLabel(view.findViewById<TextView>(id.tvHeadName), view.findViewById<TextView>(id.tvHeadName).text.toString())
        }

        // Mark the options whose ids are already selected and collect those ids
        when {
            // Null or empty optionSelectedIds skips this block and leaves each option's selected
            // flag as it was. With ids present, customFieldOptions must be non-null.
            f.optionSelectedIds != null && f.optionSelectedIds!!.size > 0 ->
                for (i in 0 until f.customFieldOptions!!.size) {
                    // An option ends selected only if its id is in optionSelectedIds. The break
                    // stops at the first match, so each matching option adds its id to selectedIds
                    // once.
                    for (j in 0 until f.optionSelectedIds!!.size) {
                        if (f.customFieldOptions!!.get(i).id == f.optionSelectedIds!!.get(j)) {
                            f.customFieldOptions!!.get(i).selected = true
                            selectedIds!!.add(f.customFieldOptions!!.get(i).id!!)
                            Log.d("check box==", "==" + f.customFieldOptions!!.get(i).id)
                            break
                        } else f.customFieldOptions!!.get(i).selected = false
                    }
                }
        }


        val checkBoxListAdapter = CustomFieldPostingCheckBoxAdapter(f.customFieldOptions, this, object : OnItemCheckedListener {
            override fun onItemCheckedDetailed(list: java.util.ArrayList<ListingUnit>?, position: Int, checkedItemText: String, isCheck: Boolean) {
                if (isCheck)
                    // Toggles change checkBoxSelection, not selectedIds, which holds only the ids
                    // marked above.
                    f.customFieldOptions?.get(position)!!.id?.toInt()?.let { checkBoxSelection!!.add(it) }
                else f.customFieldOptions?.get(position)!!.id?.toInt()?.let { checkBoxSelection!!.remove(it) }
            }

            override fun onItemsChecked(listItems: java.util.ArrayList<ListingUnit>) {

            }

        }, false)

        view.findViewById<RecyclerView>(id.rvCheckBoxContent).adapter = checkBoxListAdapter
        // Each call appends a new block, so calling it twice for one field shows it twice.
        findViewById<LinearLayout>(id.rlCustomFieldPosting).addView(view)
    }

    fun setSectionVisibility(isTitleVisible: Boolean, isCategoryVisible: Boolean) {

        // The title row and the category/price row share this one flag.
        if (isTitleVisible) {
            findViewById<LinearLayout>(id.llListingTitle).visibility = View.VISIBLE
            findViewById<LinearLayout>(id.llCategoryPrice).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(id.llListingTitle).visibility = View.GONE
            findViewById<LinearLayout>(id.llCategoryPrice).visibility = View.GONE
        }
        if (isCategoryVisible) {
            findViewById<LinearLayout>(id.llSubcategory).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(id.llSubcategory).visibility = View.GONE
        }
    }
}
