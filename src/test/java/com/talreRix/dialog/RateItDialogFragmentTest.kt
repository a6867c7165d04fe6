package com.talreRix.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RateItDialogFragmentTest {

    @Before
    fun pointAtStandIn() = StandIn.useServer()

    /** Opens the app and returns the rating prompt on its home page, if it asks. */
    private fun launch(): AlertDialog? {
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.idleUntil { true }
        return (home.supportFragmentManager.findFragmentByTag("RateItDialogFragment") as DialogFragment?)?.dialog as AlertDialog?
    }

    /** [days] pass: the app's clock cannot be moved here, so its first counted launch moves back instead. */
    private fun daysPass(days: Long) {
        val prefs = StandIn.context.getSharedPreferences("rate_it", Context.MODE_PRIVATE)
        // The stored time must already exist from an earlier launch; if none is stored it falls
        // back to 0 and the result is negative. Four days subtract 4 × 86,400,000 = 345,600,000
        // ms.
        prefs.edit().putLong("first_launch_time", prefs.getLong("first_launch_time", 0) - days * 24 * 3600 * 1000).commit()
    }

    @Test
    fun theFifthLaunchAfterThreeDaysAsksForARatingUntilItIsDeclined() {
        // The first launch starts the count; after four days the next three launches stay quiet
        // and the fifth asks.
        assertNull(launch())
        daysPass(4)
        repeat(3) { assertNull(launch()) }
        val prompt = launch()!!
        assertEquals("Rate Raseel", StandIn.texts(prompt.window!!.decorView).first())
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertNull(launch())
    }

    @Test
    fun fiveLaunchesInOneDayDoNotAskAndLaterStartsTheCountAgain() {
        repeat(5) { assertNull(launch()) }
        daysPass(3)
        // Five launches within one day gave no prompt; three days later the sixth asks, and after
        // the neutral button three more days are not yet enough.
        launch()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        daysPass(3)
        assertNull(launch())
    }
}
