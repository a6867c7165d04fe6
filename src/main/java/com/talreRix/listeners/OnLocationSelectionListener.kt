/*
 * Callback that carries a chosen address string and its geometry from the place model.
 */
package com.talreRix.listeners

import com.talreRix.Utility.placeapi.CustomPlacemodel

interface OnLocationSelectionListener {
    fun onLocationSelected(address:String, geometry: CustomPlacemodel.Geometry)
}
