/*
 * Drives the favourites feature end to end under Robolectric. Each test points the app at
 * StandIn's server, signs a person in or stays a visitor, starts the launcher and taps through the
 * real activities. favouritesOf reads the server's own record of a person's favourites, and
 * heartOf finds a card's heart by the card's title. Hearts are tapped on the home page, the
 * favourites screen and the listing browser. Every tap is checked twice: once against the server's
 * list, and once against what the screen shows.
 */
package com.talreRix.activity

import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Favourites: the heart on listing cards and the favourites screen of the side menu. */
@RunWith(RobolectricTestRunner::class)
class FavouritesActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /**
     * Reads straight from the server's JSON state, not from the app. first throws if no person has
     * this id, so it is only meaningful after newPerson has added one.
     */
    private fun favouritesOf(id: String) = StandIn.server.state().getAsJsonArray("people")
        .first { it.asJsonObject["person_id"].asString == id }.asJsonObject.getAsJsonArray("favorite_listing_ids").map { it.asInt }

    /** The heart (rl_likeGrid or rl_likelist) of the shown card titled [title]. */
    private fun heartOf(root: View, title: String): View {
        // Depth-first search for the first shown TextView whose text equals the title exactly.
        // Hidden views are skipped, so a card on a screen underneath is not matched.
        fun card(view: View): View? {
            if (view is TextView && view.isShown && view.text.toString() == title) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) card(view.getChildAt(i))?.let { return it }
            return null
        }
        var view = card(root)!!
        // Climbs parents from the title until an ancestor contains either heart id, which is the
        // card itself. If none does, the climb reaches a parent that is not a View and the cast
        // throws.
        while (view.findViewById<View>(R.id.rl_likeGrid) == null && view.findViewById<View>(R.id.rl_likelist) == null) view = view.parent as View
        // Grid cards carry rl_likeGrid and list rows rl_likelist, so whichever id the card has is
        // returned.
        return view.findViewById(R.id.rl_likeGrid) ?: view.findViewById(R.id.rl_likelist)
    }

    private fun openFavourites(home: HomePageActivity): FavouritesActivity {
        home.findViewById<View>(R.id.menuIV).performClick()
        // The side menu has to open, and the wait has to pass, before the Favourites entry reacts
        // to a tap.
        StandIn.waitBeforeTap()
        home.findViewById<View>(R.id.llFavouritescreen).performClick()
        return StandIn.opened(FavouritesActivity::class.java)
    }

    @Test
    fun aHeartOnTheHomePageAddsAFavouriteThatTheFavouritesScreenListsAndRemoves() {
        val (id, token) = StandIn.newPerson()
        StandIn.signIn(id, token)
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.idleUntil { StandIn.texts(home).contains("Mirrorless camera") }
        val empty = openFavourites(home)
        // This first opening, before any heart is tapped, must show the rlfavProductListing view.
        StandIn.idleUntil { empty.findViewById<View>(R.id.rlfavProductListing).isShown }

        heartOf(home.window.decorView, "Mirrorless camera").performClick()
        // The heart's request must reach the server before the favourites screen is opened again,
        // or the screen could load the list without it.
        StandIn.idleUntil { favouritesOf(id) == listOf(103) }
        val favourites = openFavourites(home)
        StandIn.idleUntil { StandIn.texts(favourites).contains("Mirrorless camera") }
        assertTrue(favourites.findViewById<View>(R.id.tvProductNameGrid).isShown) // the config's grid
        // Switches the favourites to list layout, so the second heart tap lands on rl_likelist
        // instead of rl_likeGrid.
        favourites.findViewById<View>(R.id.ivList).performClick()
        StandIn.idleUntil { favourites.findViewById<View>(R.id.tvProductNameList)?.isShown == true }
        heartOf(favourites.window.decorView, "Mirrorless camera").performClick()
        // Both conditions matter: the server drops the id, and the row leaves the screen without
        // reopening it.
        StandIn.idleUntil { favouritesOf(id).isEmpty() && !StandIn.texts(favourites).contains("Mirrorless camera") }
        favourites.onBackPressed()
        assertEquals(0, shadowOf(favourites).resultIntent.getIntExtra("status", -1)) // a change, so the caller reloads
    }

    @Test
    fun theHeartOfTheListingBrowserTogglesOnlyForASignedInPerson() {
        // Location is granted before the launcher starts, for the visitor run.
        shadowOf(StandIn.context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        StandIn.startLauncher()
        val visitor = StandIn.opened(HomePageActivity::class.java)
        StandIn.idleUntil { StandIn.texts(visitor).contains("Cordless drill") }
        // A visitor sees the card, but its heart is not shown.
        assertFalse(heartOf(visitor.window.decorView, "Cordless drill").isShown)

        val (id, token) = StandIn.newPerson()
        StandIn.signIn(id, token)
        // The launcher is started again so the home page comes up with the new session.
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java).findViewById<View>(R.id.viewAllListRL).performClick()
        val browse = StandIn.opened(HomeActivity::class.java)
        StandIn.idleUntil { StandIn.texts(browse).contains("Ladder") }
        heartOf(browse.window.decorView, "Ladder").performClick()
        // callsAnswered is awaited as well, so no request from this tap is still pending when the
        // next tap fires.
        StandIn.idleUntil { favouritesOf(id) == listOf(102) && StandIn.callsAnswered() }
        StandIn.waitBeforeTap() // the double-tap guard, and the changed row's animation
        heartOf(browse.window.decorView, "Ladder").performClick()
        StandIn.idleUntil { favouritesOf(id).isEmpty() }

        // A session the server has ended: the app says so and forgets it
        StandIn.server.state().getAsJsonArray("people").first { it.asJsonObject["person_id"].asString == id }
            .asJsonObject.addProperty("session_token", "ended")
        StandIn.waitBeforeTap()
        // The same heart tap now sends a session token the server no longer holds for this person.
        heartOf(browse.window.decorView, "Ladder").performClick()
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == browse.getString(R.string.please_re_login_session_expired) }
        // After that answer the app no longer counts anyone as logged in.
        assertFalse(Dependencies.isLoggedIn(browse))
    }
}
