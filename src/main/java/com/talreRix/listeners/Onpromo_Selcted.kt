/*
 * Callback that carries the promo model the user selected.
 */
package com.talreRix.listeners

import com.talreRix.models.promoModles.GetPromoListModel

interface Onpromo_Selcted {
    fun onPromoSelected(getPromoListModel: GetPromoListModel)
}
