/*
 * Builds an editable text row for a listing's custom field and copies every edit straight into the
 * shared category list. Each render sets the label, enables the box and attaches a TextWatcher.
 * The watcher's onTextChanged marks the category selected, and in the second overload also the
 * subcategory at si. It then writes the whole text as the field's selectedValue and saves the list
 * through Dependencies.saveActiveFilters. A touch listener lets the box scroll inside a scrolling
 * parent. Unlike the date row, nothing is written until the user types.
 */
package com.talreRix.CustomView.ProductPostingCustomView

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField

class CustomFieldPostingTextView(val context: Context) {

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_two_textview,null)
    private val headName = rootView.findViewById<TextView>(R.id.tvCustomFieldHeadName)
    private val valueEdit = rootView.findViewById<EditText>(R.id.etCustomFieldValue)

    /**
     * ci picks the category in list and fi picks the custom field. The watcher keeps a reference
     * to list, so later edits change that same list object.
     */
    fun render(ci:Int, f:ListingCustomField,list : ArrayList<Category>,fi : Int,param : OnTextChangeListener) : View{
        headName.setTextColor(context.getColor(R.color.category_text_color))
        headName.text = f.name
        // These are turned on here regardless of the layout's own settings, so the box always
        // takes typing.
        valueEdit.isEnabled = true
        valueEdit.isClickable = true
        valueEdit.isFocusable = true
        if (f.required) Utils.setRequiredLabel(headName,headName.text.toString())
        valueEdit.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // This runs on every change, so each keystroke triggers a save. Clearing the box
            // stores an empty string but still leaves the category marked selected.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                list[ci].isSelected = true
                list[ci]?.listingCustomFields!![fi].selectedValue = s.toString()
                Dependencies.saveActiveFilters(context,list)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Keep the parent from intercepting touches while the field is being scrolled
        valueEdit.setOnTouchListener(object : View.OnTouchListener {
            // Only this box's id is handled. On ACTION_UP the parent may intercept touches again,
            // so the block lasts only for the gesture on the box.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (v.id == R.id.etCustomFieldValue) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    // ACTION_MASK strips the pointer index bits, so multi-touch events compare
                    // correctly against ACTION_UP.
                    if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles it
                // itself.
                return false
            }
        }
        )
        return rootView
    }

    /**
     * This works like the first overload, but si selects the subcategory whose field list holds
     * the value.
     */
    fun render(ci:Int, f:ListingCustomField,list : ArrayList<Category>,fi : Int,param : OnTextChangeListener,si : Int) : View{
        headName.setTextColor(context.getColor(R.color.category_text_color))
        headName.text = f.name
        valueEdit.isEnabled = true
        valueEdit.isClickable = true
        valueEdit.isFocusable = true
        if (f.required) Utils.setRequiredLabel(headName,headName.text.toString())
        valueEdit.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                list[ci].isSelected = true
                // Both levels are marked selected before the text is stored: the category first,
                // then the subcategory at si.
                list[ci].subcategory[si].isSelected = true
                list[ci].subcategory[si].listingCustomFields!![fi].selectedValue = s.toString()
                Dependencies.saveActiveFilters(context,list)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Keep the parent from intercepting touches while the field is being scrolled
        valueEdit.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (v.id == R.id.etCustomFieldValue) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return false
            }
        }
        )
        return rootView
    }
}
