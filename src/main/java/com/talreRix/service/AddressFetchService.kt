/*
 * Runs as an IntentService that, for each intent, checks location permissions and GPS using
 * AppManager's current activity, then starts a LocationFetcher whose listener saves each usable
 * fix through LocationUtils. A failed check, a fix with a zero coordinate, or any exception ends
 * in stopServiceAndRelease, which disconnects the fetcher if one was created and stops the
 * service. The permission and GPS checks, and the fetcher itself, all need AppManager's
 * currentActivity to be non-null; the !! throws otherwise, and the catch block turns that into a
 * stop.
 */
package com.talreRix.service

import android.app.IntentService
import android.content.Intent
import android.location.Location
import android.os.Build
import android.util.Log
import com.example.bridenia.appdata.AppManager
import com.talreRix.listeners.OnLocationChangedListener
import com.talreRix.locations.LocationFetcher
import com.talreRix.locations.LocationUtils

class AddressFetchService : IntentService(AddressFetchService::class.java.simpleName) {
    private val className: String = AddressFetchService::class.java.name
    /**
     * Stays null until both checks in onHandleIntent pass, so releaseFetcher's safe call makes an
     * early stop a no-op for the fetcher.
     */
    private var locationFetcher: LocationFetcher? = null


    private fun stopServiceAndRelease(){
        Log.e(className,"Service Stopped")

        releaseFetcher()

        stopSelf()

    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            Log.e(className,"Service Started")
            if (!hasLocationPermissions()){
                stopServiceAndRelease()
                return
            }

            if (!LocationUtils.isGpsEnabled(AppManager.getInstance().currentActivity!!)){
                stopServiceAndRelease()
                return
            }

            // The fetcher is bound to the current activity rather than the service, and its
            // listener captures the service to save locations and to stop it.
            locationFetcher = LocationFetcher(AppManager.getInstance().currentActivity!!,
                    object:OnLocationChangedListener{
                        override fun onLocationChanged(location: Location, fetchableFor: Int) {
                            // A fix with either coordinate exactly 0.0 is not saved and stops the
                            // service; for example, (0.0, 12.5) ends it, while (3.1, 12.5) is
                            // stored.
                            if (location.latitude != 0.0 && location.longitude != 0.0)
                            {
                                Log.e(className,"Location Fetched :: ${location.latitude},${location.longitude}")
                                LocationUtils.saveLocation(this@AddressFetchService, location)
                            }
                            else
                                stopServiceAndRelease()
                        }
                    },
                    1000L,2)



        } catch (e: Exception) {
            // This also catches the NullPointerException thrown when no activity is current, so
            // the service still releases and stops.
            e.printStackTrace()
            stopServiceAndRelease()
        }
    }

    private fun hasLocationPermissions():Boolean{
        // Below Android 10 (Q), coarse and fine location are enough; from Q on, background
        // location is added, and all three must be granted.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            arrayOf(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        }
        return AppManager.getInstance().arePermissionsGranted(AppManager.getInstance().currentActivity!!,permissions)
    }

    private fun releaseFetcher(){
        locationFetcher?.disconnect()
    }
}
