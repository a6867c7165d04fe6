/*
 * Callback that carries an Android Location together with the position it applies to.
 */
package com.talreRix.listeners

import android.location.Location

interface OnLocationChangedListener {
    fun onLocationChanged(location: Location,position:Int)
}
