/*
 * Callback that delivers the delivery method list and whether more than one method may be
 * selected.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.DeliveryMethodModel

interface OnDeliveryMethodSelected {

    fun onDeliveryMethodsSelected(isMultipleSelectionAllowed: Boolean, list: ArrayList<DeliveryMethodModel>)

}
