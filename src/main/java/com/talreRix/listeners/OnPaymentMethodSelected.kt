/*
 * Callback that passes the payment method list and the position of the selected entry.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.PaymentMethodModel

interface OnPaymentMethodSelected {

    fun onPaymentMethodSelected(list: ArrayList<PaymentMethodModel>, position: Int)

}
