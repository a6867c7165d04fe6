package com.talreRix.activity

import android.content.Intent
import com.google.android.gms.maps.MapFragment
import com.google.gson.Gson
import com.product.raseel.R
import com.talreRix.models.product.ProductDescription
import com.talreRix.support.StandIn
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MapActivity: nothing in the app starts it; it takes the listings to show in "dataList". */
@RunWith(RobolectricTestRunner::class)
class MapActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @Test
    fun theListingsShowAsCardsUnderTheMap() {
        StandIn.startLauncher()
        StandIn.opened(com.talreRix.homepage.HomePageActivity::class.java) // the config that the cards read is in
        val listings = ArrayList(StandIn.server.state().getAsJsonArray("listings").take(3).map { Gson().fromJson(it, ProductDescription::class.java) })
        val intent = Intent(StandIn.context, MapActivity::class.java).putExtra("dataList", listings)
        val map = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        StandIn.idleUntil { StandIn.texts(map).containsAll(listOf("Map View", "Cordless drill")) }
        // The map is the real MapFragment: no Play services here hand it a GoogleMap for the markers
        assertTrue(map.fragmentManager.findFragmentById(R.id.map) is MapFragment)
    }
}
