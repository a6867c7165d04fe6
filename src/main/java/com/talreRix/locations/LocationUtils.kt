/*
 * Keeps the device's last coordinates both in static companion fields and in preferences, and
 * reports whether the GPS provider is on. Coordinates are stored as the raw long bit patterns of
 * their doubles under the "latitude" and "longitude" keys, so saveLocation and both readers must
 * agree on that encoding. Searched and user addresses are stored as plain strings under their own
 * keys.
 */
package com.talreRix.locations

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.talreRix.Utility.Prefs

abstract class LocationUtils {
    companion object {
        /**
         * Updated by saveLocation together with the stored values.
         */
        var latitude: Double = 0.0
        var longitude: Double = 0.0
        var filterLatitude: Double = 0.0
        var filterLongitude: Double = 0.0

        /* Check is GPS of the device enabled or not
             * */
        fun isGpsEnabled(context: Context): Boolean {
            return isProviderEnabled(context, LocationManager.GPS_PROVIDER)
        }

        fun saveSearchedAddress(context: Context, filterAddress: String) {
            Prefs.getInstance(context).setStringPreference("searched_address", filterAddress)
        }

        fun saveUserAddress(context: Context, filterAddress: String) {
            Prefs.getInstance(context).setStringPreference("user_address", filterAddress)
        }

        fun saveLocation(context: Context, location: Location?) {
            // A null location leaves both the fields and the preferences untouched. Example:
            // latitude 1.0 is stored as 0x3FF0000000000000, which longBitsToDouble turns back into
            // exactly 1.0.
            if (location == null) return
            latitude = location.latitude
            longitude = location.longitude
            Prefs.getInstance(context).setLongPreference("latitude", java.lang.Double.doubleToRawLongBits(latitude))
            Prefs.getInstance(context).setLongPreference("longitude", java.lang.Double.doubleToRawLongBits(longitude))
        }

        fun getSavedLocation(context: Context): Location {
            // The reads pass 0 as the default and do not check whether values were ever saved; the
            // provider name "LAST_LOCATION" only labels the Location.
            val latitudeInBits = Prefs.getInstance(context).getLongPreference("latitude", 0)
            val longitudeInBits = Prefs.getInstance(context).getLongPreference("longitude", 0)
            val latitude = java.lang.Double.longBitsToDouble(latitudeInBits)
            val longitude = java.lang.Double.longBitsToDouble(longitudeInBits)
            val location = Location("LAST_LOCATION")
            location.latitude = latitude
            location.longitude = longitude
            return location
        }

        fun getFilterLocation(context: Context): Location {
            // Reads the same keys as getSavedLocation. When both bit patterns equal 0L, the
            // default passed to the reads, it returns getSavedLocation's result; otherwise it
            // builds a Location labelled "FILTER_LOCATION". Either branch writes the values back
            // through saveLocation, which also refreshes the companion latitude and longitude.
            val latitudeInBits = Prefs.getInstance(context).getLongPreference("latitude", 0)
            val longitudeInBits = Prefs.getInstance(context).getLongPreference("longitude", 0)
            return if (latitudeInBits == 0L && longitudeInBits == 0L) {
                val location = getSavedLocation(context)
                saveLocation(context, location)
                location
            } else {
                val newLatitude = java.lang.Double.longBitsToDouble(latitudeInBits)
                val newLongitude = java.lang.Double.longBitsToDouble(longitudeInBits)
                val location = Location("FILTER_LOCATION")
                location.latitude = newLatitude
                location.longitude = newLongitude
                saveLocation(context, location)
                location
            }
        }

        private fun isProviderEnabled(context: Context, providerName: String): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var isProviderEnabled = false
            // Any exception from the LocationManager query is swallowed and reported as disabled.
            try {
                isProviderEnabled = locationManager.isProviderEnabled(providerName)
            } catch (ignore: Exception) {
            }

            return isProviderEnabled
        }
    }
}
