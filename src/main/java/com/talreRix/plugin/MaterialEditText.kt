package com.talreRix.plugin

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The text field of the numeric custom-field rows (layout_posting_custom_field_nummeric), inflated
 * from XML.
 */
class MaterialEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
