/*
 * Callback for listing-unit checks. It reports either the whole checked list, or one item's
 * position, unit ID and boolean check state.
 */
package com.talreRix.listeners

import com.talreRix.models.AppConfig.ListingUnit

interface OnItemCheckedListener {
    fun onItemsChecked(priceUnitList:ArrayList<ListingUnit>)

    fun onItemCheckedDetailed(list: ArrayList<ListingUnit>?, position: Int, unitID: String, stateName: Boolean)
}
