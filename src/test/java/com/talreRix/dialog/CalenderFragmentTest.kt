package com.talreRix.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.support.Bookings
import com.talreRix.support.Bookings.day
import com.talreRix.support.Bookings.named
import com.talreRix.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalenderFragmentTest {

    @Before
    fun signIn() {
        Bookings.signInNewBuyer()
    }

    @After
    fun clear() = Bookings.clear()

    /**
     * Takes the newest request to the pricing endpoint and reads one of its parameters; last
     * throws if the app never called it, so call this only after a pick.
     */
    private fun sent(key: String) = StandIn.server.requests.last { it.key == "api/v2/get_datetime_price_app" }.value[key]

    @Test
    fun theChosenDaysArePricedByTheStandIn() {
        Bookings.newListing(101, "Tile saw")
        val checkout = Bookings.openCheckout("Tile saw")
        Bookings.pickDays(checkout, day(3), day(4))
        assertEquals("${day(3)} - ${day(4)}", sent("dateRangeForDateTime"))
        val shown = StandIn.texts(checkout)
        // Two days at 12.50 make the 25.00 line; on failure the message prints every text found on
        // the checkout.
        assertTrue(shown.toString(), shown.containsAll(listOf("${named(day(3))} - ${named(day(4))}", "$12.50 x 2 days", "$25.00", "$45.00")))
    }

    @Test
    fun closingTheCalendarRightAfterTappingADayLeavesTheCheckoutUp() {
        Bookings.newListing(101, "Tile saw")
        val checkout = Bookings.openCheckout("Tile saw")
        val fragment = Bookings.calendar(checkout)
        val (grid, cell) = Bookings.cell(fragment, day(3))
        // A single tap sets only the start day; the cancel right after it must still close just
        // the dialog.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0)
        fragment.requireView().findViewById<View>(R.id.cancelBT).performClick()
        // Runs pending main-thread work from the tap and the dismiss for 200 ms of looper time,
        // then checks that the checkout did not finish and the dialog is no longer added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(checkout.isFinishing || fragment.isAdded)
    }

    @Test
    fun theCalendarOpenWhenTheScreenTurnsStillHandsTheChosenDaysToTheCheckout() {
        Bookings.newListing(101, "Tile saw")
        // The calendar is opened first and the checkout is then recreated with it showing, so the
        // picks go to the dialog that the restored activity holds.
        val checkout = StandIn.recreate(Bookings.openCheckout("Tile saw").also { Bookings.calendar(it) })
        Bookings.pickDays(Bookings.shownCalendar(checkout), day(3), day(4))
        assertEquals("${named(day(3))} - ${named(day(4))}", checkout.findViewById<TextView>(R.id.tvSelectBookingDate).text.toString())
    }

    @Test
    fun bookedAndBlockedDaysTakeNoTapAndARangeOverThemIsRefused() {
        // Day 6 is blocked on the listing itself and days 9 to 10 are taken by a paid booking,
        // which gives one kind of unavailable day each.
        val listing = Bookings.newListing(101, "Tile saw", """{"listing_blockdates":[{"id":"1","date":"${day(6)}"}]}""")
        Bookings.add("transactions", """{"transaction_id":97001,"listing_id":${listing["listing_id"]},"current_state":"paid",
            "unit_type":"day","booking":{"start_on":"${day(9)}","end_on":"${day(10)}","per_hour":false,"unit":"day"}}""")
        val fragment = Bookings.calendar(Bookings.openCheckout("Tile saw"))
        val root = fragment.requireView()
        // Applying before any tap must be refused with a toast.
        root.findViewById<View>(R.id.applyBT).performClick()
        assertEquals("Please select a start date", ShadowToast.getTextOfLatestToast())

        for (taken in listOf(day(6), day(9))) {
            val (grid, cell) = Bookings.cell(fragment, taken)
            assertFalse(taken, grid.adapter.isEnabled(grid.getPositionForView(cell)))
        }
        // Day 5 to day 7 spans blocked day 6, so the range is rejected: the start is cleared, the
        // warning shows both as a toast and inside the dialog, and Apply stays disabled.
        Bookings.tapDay(fragment, day(5))
        Bookings.tapDay(fragment, day(7))
        assertEquals("Some dates in this range are unavailable.", ShadowToast.getTextOfLatestToast())
        assertTrue(StandIn.texts(root).contains("Some dates in this range are unavailable."))
        assertEquals("", root.findViewById<TextView>(R.id.dateStart).text.toString())
        assertFalse(root.findViewById<View>(R.id.applyBT).isEnabled)
    }

    @Test
    fun hourSlotsBookedOnTheDayCannotBeChosenAndTheChosenHoursArePriced() {
        // An hourly listing at 4.00 an hour, with a paid booking on day 2 from 14:00 to 16:00.
        val listing = Bookings.newListing(101, "Pressure washer", """{"unit_type":"dateTime","unit_type_text":"hour",
            "datetime_combination_pricing_unit":"Hour","listing_datetime_prices":[{"unit":"Hour","price_float":4.0}]}""")
        Bookings.add("transactions", """{"transaction_id":97002,"listing_id":${listing["listing_id"]},"current_state":"paid",
            "unit_type":"dateTime","booking":{"start_on":"${day(2)}","end_on":"${day(2)}","per_hour":true,
            "start_time":"${day(2)}T14:00:00.000Z","end_time":"${day(2)}T16:00:00.000Z","start_time_hour":14,"end_time_hour":16}}""")
        val checkout = Bookings.openCheckout("Pressure washer")
        val fragment = Bookings.calendar(checkout)
        // Tapping the same day twice makes a one-day range, and that is what brings up the start
        // and end time fields.
        Bookings.tapDay(fragment, day(2))
        Bookings.tapDay(fragment, day(2))
        val root = fragment.requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.timeLL).visibility)

        // Opens the slot list for the given field, waits until its fragment has a view, taps the
        // slot and lets the dialog take it.
        fun pick(field: Int, slot: String) {
            root.findViewById<View>(field).performClick()
            StandIn.idleUntil { checkout.supportFragmentManager.fragments.any { it is TimeSlotFragment && it.view != null } }
            StandIn.tap(checkout.supportFragmentManager.fragments.filterIsInstance<TimeSlotFragment>().last().requireView(), slot)
            StandIn.idleUntil { true }
        }
        // 2 PM falls inside the booked 14:00 to 16:00 slot, so tapping it leaves the start time
        // empty.
        pick(R.id.startTime, "02:00 PM")
        assertEquals("", root.findViewById<TextView>(R.id.startTime).text.toString())
        pick(R.id.startTime, "10:00 AM")
        pick(R.id.endTime, "01:00 PM")
        root.findViewById<View>(R.id.applyBT).performClick()
        Bookings.answered()
        // 10:00 AM to 01:00 PM is sent in 24-hour form and spans 3 hours, priced 3 × 4.00 = 12.00.
        assertEquals("${day(2)} 10:00 - ${day(2)} 13:00", sent("dateRangeForDateTime"))
        val shown = StandIn.texts(checkout)
        assertTrue(shown.toString(), shown.containsAll(listOf("$4.00 x 3 hours", "$12.00")))
    }
}
