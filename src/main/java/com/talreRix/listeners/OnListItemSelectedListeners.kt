/*
 * Generic selection callback: a title, an untyped item list that may be null, and the chosen
 * position.
 */
package com.talreRix.listeners

interface OnListItemSelectedListeners {
    fun onListItemSelected(title: String, itemList: ArrayList<Any>?, position: Int)
}
