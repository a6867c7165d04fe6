/*
 * Runs the location service that the app's start launches and checks when it saves the device's
 * position. It saves only with location permission, location switched on and a usable reading, and
 * then stops itself. The service's private fetcher is reached by reflection so a reading can be
 * handed to its listener directly.
 */
package com.talreRix.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.talreRix.locations.LocationFetcher
import com.talreRix.locations.LocationUtils
import com.talreRix.receiver.GpsLocationReceiver
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddressFetchServiceTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    private val app get() = shadowOf(StandIn.context as android.app.Application)

    /** The device's location switch (a setting of the whole device: every context's LocationManager reads it). */
    private fun gps(on: Boolean) = shadowOf(StandIn.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(on)

    /** Starts the app and runs the service that the splash screen starts, as the system would. */
    private fun runServiceFromTheStart(): AddressFetchService {
        StandIn.startLauncher()
        val intent: Intent = app.nextStartedService
        assertEquals(AddressFetchService::class.java.name, intent.component!!.className)
        // Started by hand with flags 0 and start id 1, because Robolectric does not run a started
        // service on its own.
        val controller = Robolectric.buildIntentService(AddressFetchService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        // The wait ends either when the fetcher has been created or when the service gave up and
        // stopped itself.
        StandIn.idleUntil { fetcher(service) != null || shadowOf(service).isStoppedBySelf }
        return service
    }

    /**
     * Reads the private field by reflection; null means the service never created a fetcher.
     */
    private fun fetcher(service: AddressFetchService) = AddressFetchService::class.java.getDeclaredField("locationFetcher")
        .apply { isAccessible = true }.get(service) as LocationFetcher?

    /** The fix that Play services' fused location hands the fetcher's listener. */
    private fun fix(latitude: Double, longitude: Double) = Location("fused").apply {
        this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
    }

    @Test
    fun theStartStoresTheDevicesLocation() {
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        gps(true)
        val service = runServiceFromTheStart()
        fetcher(service)!!.onLocationChanged(fix(52.37, 4.89))
        val saved = LocationUtils.getSavedLocation(StandIn.context)
        assertEquals(52.37, saved.latitude, 0.0)
        assertEquals(4.89, saved.longitude, 0.0)
        // After saving the reading the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf)

        // The app declares GpsLocationReceiver for provider changes, so turning location on or off
        // later reaches it.
        val receivers = StandIn.context.packageManager.queryBroadcastReceivers(Intent(LocationManager.PROVIDERS_CHANGED_ACTION), 0)
        assertTrue(receivers.any { it.activityInfo.name == GpsLocationReceiver::class.java.name })
    }

    @Test
    fun withoutPermissionOrGpsOrARealFixNothingIsStored() {
        app.denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        gps(true)
        // With permissions denied, no fetcher is created.
        assertNull(fetcher(runServiceFromTheStart()))

        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        gps(false)
        // With location switched off, no fetcher is created either.
        assertNull(fetcher(runServiceFromTheStart()))

        gps(true)
        val service = runServiceFromTheStart()
        // A reading at latitude 0.0 is not stored, so the saved longitude stays 0.0 rather than
        // 4.89.
        fetcher(service)!!.onLocationChanged(fix(0.0, 4.89))
        assertEquals(0.0, LocationUtils.getSavedLocation(StandIn.context).longitude, 0.0)
    }
}
