/*
 * Callback with no arguments that signals a selection in a custom field's drop-down.
 */
package com.talreRix.listeners

public interface  OnCustomFieldDropDownSelected {
    fun onDropDownSelected()
}
