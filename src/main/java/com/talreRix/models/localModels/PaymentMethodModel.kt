/*
 * Holds a payment method's id, text and selection flag, each defaulted.
 */
package com.talreRix.models.localModels

class PaymentMethodModel {

    var id: String = ""
    var method: String = ""
    var isSelected = false
}
