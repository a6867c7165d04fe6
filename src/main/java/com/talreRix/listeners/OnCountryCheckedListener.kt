/*
 * Callback that receives the list of countries when the checked countries change.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.Country

interface OnCountryCheckedListener {
    fun onCountriesChecked(countryList: ArrayList<Country>)
}
