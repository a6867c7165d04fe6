package com.talreRix.appdata

import com.google.gson.Gson
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DependenciesTest {

    @Test
    fun aStoredSessionTokenMeansLoggedIn() {
        // A fresh context holds no token, so this check must be false before anything is saved.
        assertFalse(Dependencies.isLoggedIn(StandIn.context))
        Dependencies.saveSessionToken(StandIn.context, "token-sam")
        assertTrue(Dependencies.isLoggedIn(StandIn.context))
        assertEquals("token-sam", Dependencies.getSessionToken(StandIn.context))
    }

    @Test
    fun theAppConfigComesBackAsSaved() {
        val json = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570").get("app_config")
        Dependencies.saveAppConfig(StandIn.context, Gson().fromJson(json, AppConfig::class.java))
        assertEquals("USD", Dependencies.getAppConfig(StandIn.context).currency)
    }
}
