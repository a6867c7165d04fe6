/*
 * Checks that the agreement screen shows the agreement text from the stored app config and that
 * its back button closes it. The launcher starts first so that the start-up flow has stored that
 * config before the screen is built.
 */
package com.talreRix.activity

import android.content.Intent
import android.view.View
import com.product.raseel.R
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgreementActivityTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /** Opened as checkout's "view agreement" opens it, once the start has stored the config. */
    @Test
    fun theAgreementShowsTheConfigsTextAndBackCloses() {
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java, Intent(home, AgreementActivity::class.java)).setup().get()
        assertEquals(listOf("Agreement", "Rental terms"), StandIn.texts(agreement))
        agreement.findViewById<View>(R.id.llBack).performClick()
        assertTrue(agreement.isFinishing)
    }
}
