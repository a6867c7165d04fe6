/*
 * Obtains one location fix from the Play services fused provider and passes it, with the
 * configured priority, to an OnLocationChangedListener. Construction runs initialize(), which
 * tears down any earlier client, connects a new GoogleApiClient when Play services and a GPS or
 * network provider are available, and arms a 20-second check on a Handler. On connection the last
 * known fix is delivered at once if there is one; otherwise periodic updates are requested and the
 * first non-null update is delivered. Each delivery disconnects the client before the listener is
 * called. The client, the cached fix and the handler are fields shared by the public and callback
 * methods, several of which synchronize on the instance.
 */
package com.talreRix.locations

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.talreRix.listeners.OnLocationChangedListener

/**
 * Connects to Play services location, reports a single fix to the listener and then disconnects. A
 * connection is attempted from init and again on each initialize() call.
 */
class LocationFetcher(context: Context, onLocationChangeListener: OnLocationChangedListener, interval: Long, priority: Int) : ConnectionCallbacks, OnConnectionFailedListener, LocationListener {
    private var context: Context? = null
    private var listener: OnLocationChangedListener? = null
    private val tag: String = LocationFetcher::class.java.simpleName
    private var priority: Int = 0
    private var interval: Long = 0
    /**
     * Rebuilt by configureRequest on every startLocationUpdates call rather than reused.
     */
    private var locationRequest: LocationRequest? = null
    private var apiClient: GoogleApiClient? = null
    /**
     * Cached fix, returned first by fetchLastLocation; it is cleared by disconnect and by
     * connection failure or suspension.
     */
    private var lastLocation: Location? = null
    /**
     * Both this and checkLocationRunnable are created by startCheckingLocationUpdates and nulled
     * by stopCheckingLocationUpdates.
     */
    private var handler: Handler? = null
    private var checkLocationRunnable: Runnable? = null

    // The listener is expected to also be a Context (e.g. an Activity)
    constructor(onLocationChangeListener: OnLocationChangedListener, interval: Long, priority: Int) : this(onLocationChangeListener as Context, onLocationChangeListener, interval, priority) {}

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
     * It does not remove an earlier runnable itself; initialize calls disconnect, which does,
     * before reaching here.
     */
    fun startCheckingLocationUpdates() {
        synchronized(this@LocationFetcher) {

                handler = Handler()
                checkLocationRunnable = object : Runnable {
                    public override fun run() {
                        // Keep checking only while the last location is at most two minutes old
                        if (lastLocation != null) {
                            // Example: a fix stamped 90,000 ms ago is inside the 120,000 ms
                            // window, so the check is posted again for 20 s later; at 150,000 ms
                            // it is outside, and checking stops until it is armed again.
                            if (System.currentTimeMillis() - lastLocation!!.getTime() <= 2 * 60 * 1000) {
                                handler!!.postDelayed(checkLocationRunnable, 20000L)
                            }
                        }
                    }
                }

                // The first check fires 20 s after arming, not immediately.
                handler!!.postDelayed(checkLocationRunnable, 20000L)

        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below the field declarations; above them, the fields set during initialize() would
     * afterwards be reset to null.
     */
    init {
        this.context = context
        this.interval = interval
        this.priority = priority
        listener = onLocationChangeListener
        initialize()
    }

    /**
     * Exceptions from building or registering the request are printed and not rethrown.
     */
    @Synchronized
    fun startLocationUpdates() {
        try {
            requestLocationUpdates(interval, priority)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * When no check is armed, this only nulls the fields; the finally block clears them even if
     * removeCallbacks throws.
     */
    fun stopCheckingLocationUpdates() {
        synchronized(this@LocationFetcher) {
            try {
                if (handler != null && checkLocationRunnable != null)
                    handler!!.removeCallbacks(checkLocationRunnable)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                handler = null
                checkLocationRunnable = null
            }
        }
    }

    /**
     * Called by Play services once the connect() in connectClient succeeds.
     */
    override fun onConnected(bundle: Bundle?) {
        Log.e(tag, "onConnected")
        // The fix is held in a local because disconnect() clears the lastLocation field; the local
        // keeps it for the listener call. With no cached or last known fix, the method falls back
        // to requesting periodic updates.
        val lastLocation = fetchLastLocation()
        if (lastLocation != null) {
            disconnect()
            listener!!.onLocationChanged(lastLocation, priority)
        } else
            startLocationUpdates()
    }

    /**
     * This and onConnectionSuspended drop the cached fix, so a later fetch does not return one
     * from the lost connection.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e(tag, "onConnectionFailed")
        lastLocation = null
    }
    override fun onConnectionSuspended(i: Int) {
        lastLocation = null
    }

    /**
     * Null updates are ignored and the client stays connected. The first non-null update calls
     * disconnect, which also stops the handler check and clears the cache. The fix is then cached
     * again before the listener is notified.
     */
    override fun onLocationChanged(location: Location?) {
        try {
            if (location != null) {
                disconnect()
                lastLocation = location
                if (listener != null)
                    listener!!.onLocationChanged(location,priority)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restarts from scratch: disconnect first clears the old client, the cache and the check.
     * Without Play services only the result code is logged, and with both GPS and network
     * providers off no client is made either. In both cases the 20 s check is still armed.
     */
    fun initialize() {
        synchronized(this@LocationFetcher) {
            disconnect()
            val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            if (resultCode == ConnectionResult.SUCCESS) {
                if (isLocationEnabled(context!!))
                    connectClient(context!!)
            } else {
                Log.e("Google Play error", "=$resultCode")
            }
            startCheckingLocationUpdates()

        }
    }

    /**
     * Updates are removed only from a connected client. A client that is still connecting is just
     * disconnected, and a null client skips straight to stopping the check. Errors from the client
     * are logged, not rethrown.
     */
    fun disconnect() {
        synchronized(this@LocationFetcher) {

            try {
                lastLocation = null
                Log.e("location", "destroy")
                if (apiClient != null) if (apiClient!!.isConnected) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this)
                    apiClient!!.disconnect()
                } else if (apiClient!!.isConnecting) {
                    apiClient!!.disconnect()
                }
            } catch (e2: java.lang.Exception) {
                Log.e("e", "=$e2")
            }


            stopCheckingLocationUpdates()
        }
    }

    @SuppressLint("LongLogTag")
    private fun fetchLastLocation(): Location? {
        // Returns the cached fix, when there is one, without touching the client. The permission
        // gate returns null only when fine and coarse are both denied and, on API 29 or later,
        // background is denied too; on API 28 with only coarse granted, for example, the call
        // proceeds. The fused last location may itself be null, which onConnected treats as having
        // no fix.
        try {
            if (lastLocation != null) {
                return lastLocation
            }
            if (apiClient == null || !apiClient!!.isConnected) return null
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) != PackageManager.PERMISSION_GRANTED)
            ) return null
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient)
            Log.e("Fetching last fused ocation", "=$lastLocation")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
        return lastLocation
    }

    private fun connectClient(context: Context) {
        synchronized(this@LocationFetcher) {
            // Registers this object for both connection callbacks; initialize runs disconnect
            // before this, so the earlier client is released before its reference is overwritten.
            apiClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
            apiClient!!.connect()
        }
    }


    @Synchronized
    private fun isLocationEnabled(context: Context): Boolean {
        // True when either the GPS or the network provider is on; any exception from the settings
        // lookup yields false.
        try {
            val contentResolver = context.contentResolver
            val isGpsEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER)
            return isGpsEnabled || isNetworkEnabled
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun configureRequest(interval: Long, priority: Int) {
        // The fastest interval is half the requested one: an interval of 10000 ms gives 5000 ms.
        // Priority 1 maps to balanced power, 2 to high accuracy, and any other value, such as 0 or
        // 3, to low power.
        locationRequest = LocationRequest()
        locationRequest!!.setInterval(interval)
        locationRequest!!.setFastestInterval(interval / 2)
        when (priority) {
            1 -> locationRequest!!.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            2 -> locationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            else -> locationRequest!!.setPriority(LocationRequest.PRIORITY_LOW_POWER)
        }
    }

    private fun requestLocationUpdates(interval: Long, priority: Int) {
        configureRequest(interval, priority)
        // This is the same permission gate as in fetchLastLocation. When it fails, or the client
        // is absent or not connected, nothing is registered and no error is raised, though
        // locationRequest has still been rebuilt.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context!!, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        ) return
        if (apiClient != null) if (apiClient!!.isConnected)
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this)
    }
}
