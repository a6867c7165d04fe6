/*
 * Callback that receives the list of states when their checked status changes.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.States

interface OnStateCheckedListener {
    fun onStatesChecked(stateList: ArrayList<States>)
}
