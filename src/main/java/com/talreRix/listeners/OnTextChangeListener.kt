/*
 * Callback with no arguments that signals a text change; it names neither the field nor the value.
 */
package com.talreRix.listeners

interface OnTextChangeListener {

    fun onTextChanged()
}
