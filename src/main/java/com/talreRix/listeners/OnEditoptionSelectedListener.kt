/*
 * Callback that delivers the chosen edit options as a list of EditModel items.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.EditModel

interface OnEditoptionSelectedListener {
    fun onEditOptionsSelected(list: ArrayList<EditModel>)
}
