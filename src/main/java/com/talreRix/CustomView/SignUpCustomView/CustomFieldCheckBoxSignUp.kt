/*
 * Builds the sign-up view for one checkbox-type person custom field. renderSignUp fills the
 * heading from the field at the given position and hands that field's options to a
 * CustomFieldPostingCheckBoxAdapter. For each check change the adapter reports, the new state is
 * written onto the matching option in the caller's list. The whole option list is then copied into
 * the stored app config at the same position and saved, and the caller's OnTextChangeListener is
 * called.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.adapters.postingCustomFieldAdapter.CustomFieldPostingCheckBoxAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.AppConfig.PersonCustomField
import com.talreRix.plugin.CustomGridLayoutManager

class CustomFieldCheckBoxSignUp(val context: Context) {
    val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_checkbox, null)
    private val headName: TextView = rootView.findViewById(R.id.tvHeadName)
    private val checkBoxList: RecyclerView = rootView.findViewById(R.id.rvCheckBoxContent)

    @JvmField
    var adapter: CustomFieldPostingCheckBoxAdapter? = null
    /**
     * Position must be valid in both the caller's list and the stored personCustomField list,
     * because both are indexed by it.
     */
    fun renderSignUp(position: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>, param: OnTextChangeListener): View {
        headName.text = arrayListPersonCustomField[position].name
        Utils.setRequiredLabel(headName, headName.text.toString())
        checkBoxList.layoutManager = CustomGridLayoutManager(context)
        (checkBoxList.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        adapter = CustomFieldPostingCheckBoxAdapter(arrayListPersonCustomField[position].customFieldOptions, context, object : OnItemCheckedListener {
            override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {
            }

            override fun onItemCheckedDetailed(list: ArrayList<ListingUnit>?, index: Int, checkedItemText: String, checked: Boolean) {
                var org = Dependencies.getAppConfig(context)

                // index is the option index reported by the adapter. The flag is set on the
                // caller's list first so that the copy into the stored config below carries the
                // new state.
                arrayListPersonCustomField[position].customFieldOptions!![index].isSignUpDataChecked = checked

                val personCustomFields = org.personCustomField
                personCustomFields!![position].customFieldOptions = arrayListPersonCustomField[position].customFieldOptions
                Dependencies.saveAppConfig(context, org)
                param.onTextChanged()
            }
        }, false)
        checkBoxList.adapter = adapter
        return rootView
    }
}
