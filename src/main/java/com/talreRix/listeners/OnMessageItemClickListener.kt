/*
 * Click callback for a message that arrives as a JSON string, with an optional position and a hide
 * flag.
 */
package com.talreRix.listeners

interface OnMessageItemClickListener {
    fun onMessageItemClicked(messageJSON: String,position:Int?,shouldHide:Boolean)
}
