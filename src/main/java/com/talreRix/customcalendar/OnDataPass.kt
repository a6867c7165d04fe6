/*
 * Receives the chosen days from the calendar dialog as yyyy-MM-dd strings.
 */
package com.talreRix.customcalendar

import java.util.ArrayList

interface OnDataPass {
    fun onDataPass(data: ArrayList<String>)
}
