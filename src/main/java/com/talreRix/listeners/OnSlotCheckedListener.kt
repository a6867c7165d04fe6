/*
 * Callback that receives the slot list when slots are checked or unchecked.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.Slots

interface OnSlotCheckedListener {
    fun onSlotsChecked(slotlist: ArrayList<Slots>)
}
