/*
 * Nested companion objects hold a shared device code and the names of three screen view modes.
 */
package com.talreRix.appdata

interface Keys {

    interface DeviceConst {
        companion object {
            var deviceCode = "6570"
        }
    }

    interface ScreenView {
        companion object {
            var mapView = "map"
            var listView = "list"
            var gridView = "grid"
        }
    }
}
