/*
 * Opens the drop-down of the spnCustomFieldValues spinner inside the view held by the given
 * reference, which is read at click time.
 */
package com.talreRix.activity

import android.view.View
import android.widget.Spinner
import com.talreRix.R
import kotlin.jvm.internal.Ref

class DropDownFieldClickListener(val viewRef: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val spnCustomValues = (viewRef.element as View).findViewById<View>(R.id.spnCustomFieldValues) as Spinner
        spnCustomValues.performClick()
    }
}
