/*
 * Checks the place search screen reached from posting a listing. Typed text is looked up through
 * Google's Places API, answered by the StandIn server, and the tapped suggestion comes back to the
 * posting screen as its location. Each test signs in a fixed person before starting from the
 * launcher. The maps key test changes the shared community config and sets the key back
 * afterwards.
 */
package com.talreRix.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.Utility.placeapi.LatLngModel
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Google's place search (maps.googleapis.com, answered by the stand-in), opened from posting a listing. */
@RunWith(RobolectricTestRunner::class)
class PlacesSearchActivityTest {

    @Before
    fun pointAtStandIn() {
        StandIn.useServer()
        // fixedHosts is read only for its effect; its value is discarded.
        StandIn.fixedHosts
        StandIn.signIn("p-1", "token-sam")
    }

    private fun placesFromPosting(): Pair<PostListingActivity, PlacesSearchActivity> {
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java).findViewById<View>(R.id.postMenu).performClick()
        val post = StandIn.opened(PostListingActivity::class.java)
        post.findViewById<View>(R.id.etLocationPosting).performClick()
        return post to StandIn.opened(PlacesSearchActivity::class.java)
    }

    @Test
    fun thePickedPlaceGoesBackToTheListingBeingPosted() {
        val (post, places) = placesFromPosting()
        places.findViewById<EditText>(R.id.etSearch).setText("Atlantis")
        // A search with no match first shows the no-results label, so the later search also checks
        // that results replace it.
        StandIn.waitUntil { places.findViewById<TextView>(R.id.tvNoSearchResults).text.toString() == "No results for Atlantis" }
        places.findViewById<EditText>(R.id.etSearch).setText("Park")
        StandIn.waitUntil { StandIn.texts(places).contains("9 Park Ave") }
        StandIn.tap(places, "9 Park Ave")
        StandIn.idleUntil { places.isFinishing }
        // The picked place returns in the result intent as a serializable extra keyed by
        // LatLngModel's class name and holding a CustomPlacemodel.Location.
        val location = shadowOf(places).resultIntent.getSerializableExtra(LatLngModel::class.java.name) as CustomPlacemodel.Location
        assertEquals(40.74 to -73.99, location.lat to location.lng)
        // Delivers that result to the posting screen, which writes the full address into its
        // location field.
        StandIn.returnResult(post, places)
        assertEquals("9 Park Ave, New York, NY 10016, USA", post.findViewById<TextView>(R.id.etLocationPosting).text.toString())
    }

    @Test
    fun withoutAMapsKeyTheAppAsksGoogleNothing() {
        val config = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570").getAsJsonObject("app_config")
        config.addProperty("google_maps_key", "")
        try {
            val (_, places) = placesFromPosting()
            places.findViewById<EditText>(R.id.etSearch).setText("Boston")
            StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == places.getString(R.string.google_map_key_is_empty) }
            // Fails if any request went to a maps/api path with this input and an empty key.
            assertFalse(StandIn.server.requests.any { it.key.startsWith("maps/api") && it.value["input"] == "Boston" && it.value["key"] == "" })
        } finally {
            // Runs even when an assertion fails, so later tests search with a non-empty key.
            config.addProperty("google_maps_key", "places-key")
        }
    }
}
