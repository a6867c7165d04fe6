/*
 * Accepts list item selections and ignores each one, since its handler is empty.
 */
package com.talreRix.activity

import com.talreRix.listeners.OnListItemSelectedListeners

class OrderSummaryImageSliderListener : OnListItemSelectedListeners {

    override fun onListItemSelected(item: String, list: ArrayList<Any>?, position: Int) {
    }


}
