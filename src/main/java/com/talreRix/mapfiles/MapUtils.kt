package com.talreRix.mapfiles

import android.content.Context
import android.location.Geocoder
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

/**
 * Map helpers.
 */
object MapUtils {

    /**
     * Reverse-geocodes latLng into one line of address, its address lines joined with ", ".
     * Blocks on the geocoder, so it must run off the main thread. Returns "" when the geocoder is
     * unavailable or knows no address for the point.
     */
    @JvmStatic
    fun getAddress(context: Context, latLng: LatLng): String {
        return try {
            val addresses = Geocoder(context, Locale.getDefault())
                .getFromLocation(latLng.latitude, latLng.longitude, 1)
            if (addresses.isNullOrEmpty()) {
                ""
            } else {
                val address = addresses[0]
                (0..address.maxAddressLineIndex).joinToString(", ") { address.getAddressLine(it) }
            }
        } catch (e: Exception) {
            Log.e("MapUtils", "getAddress: $e")
            ""
        }
    }
}
