/*
 * Callback that reports, by position, which custom field's text has changed.
 */
package com.talreRix.listeners

interface OnCustomeFieldTextChangedListener {

    fun onFieldTextChanged(position: Int)
}
