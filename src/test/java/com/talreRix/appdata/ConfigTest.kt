package com.talreRix.appdata

import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    @Test
    fun manualModeTakesTheStoredServerUrl() {
        StandIn.useServer()
        assertEquals(StandIn.server.url(), Config.getActiveServerUrl(StandIn.context))
    }

    @Test
    fun otherwiseTheLiveServerIsUsedAndItsModeStored() {
        assertEquals(Config.AppMode.LIVE.serverUrl, Config.getActiveServerUrl(StandIn.context))
        // The mode name is read after the lookup above, which the test expects to store the mode
        // it fell back to.
        assertEquals("LIVE", Config.getSavedAppModeName(StandIn.context))
    }
}
