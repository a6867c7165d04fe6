package com.talreRix.activity

import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    @Test
    fun theStartFetchesTheConfigAndTheHomePageShowsCategoriesAndListings() {
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        assertEquals("USD", Dependencies.getAppConfig(home).currency)
        StandIn.idleUntil { StandIn.texts(home).contains("Cordless drill") }
        val shown = StandIn.texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("Tools", "Cameras", "Mirrorless camera")))
    }

    @Test
    fun withoutTheLandingPageTheHomePageShowsTheListingGrid() {
        StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570")
            .getAsJsonObject("app_config").addProperty("landing_page_enabled", false)
        try {
            StandIn.startLauncher()
            val home = StandIn.opened(HomePageActivity::class.java)
            StandIn.idleUntil { StandIn.texts(home).contains("Ladder") }
            assertTrue(StandIn.server.requests.any { it.key == "api/v2/get_listing" && it.value["page"] == "1" })
        } finally {
            StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570")
                .getAsJsonObject("app_config").addProperty("landing_page_enabled", true)
        }
    }

    @Test
    fun aFailingConfigRequestShowsTheServersMessage() {
        Keys.DeviceConst.deviceCode = "404"
        try {
            StandIn.startLauncher()
            StandIn.idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Unknown community 404", ShadowToast.getTextOfLatestToast())
        } finally {
            Keys.DeviceConst.deviceCode = "6570"
        }
    }
}
