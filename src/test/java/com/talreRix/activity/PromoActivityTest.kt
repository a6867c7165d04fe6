/*
 * Tests applying promo codes at checkout. Each test signs in a new buyer, adds a promo for a new
 * Tile saw listing, opens checkout, picks two days and opens the promo list. The picked or typed
 * code comes back to checkout through returnResult, and the test checks the request sent and the
 * totals shown. @After calls Bookings.clear.
 */
package com.talreRix.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.talreRix.support.Bookings
import com.talreRix.support.Bookings.day
import com.talreRix.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PromoActivityTest {

    @Before
    fun signIn() {
        Bookings.signInNewBuyer()
    }

    @After
    fun clear() = Bookings.clear()

    /** A promo of the stand-in for one listing: [percent] % off, or [flat] cents off, applied by itself when [auto]. */
    private fun promo(code: String, listingId: Any, percent: Int = 0, flat: Int = 0, auto: Boolean = false) =
        Bookings.add("promos", """{"promo_code":"$code","community_id":6570,"description":"$code off","listing_ids":[$listingId],
            "type":"${if (percent > 0) "percent" else "flat"}","value":${percent + flat},"auto_apply":$auto,"min_amount":0}""")

    private fun checkoutWithDays(): CheckoutActivity {
        val checkout = Bookings.openCheckout("Tile saw")
        Bookings.pickDays(checkout, day(3), day(4))
        checkout.findViewById<View>(R.id.rl_applyPromo).performClick()
        return checkout
    }

    @Test
    fun aListedPromoIsAppliedAndTheTotalFollows() {
        promo("SAW20", Bookings.newListing(101, "Tile saw")["listing_id"], percent = 20)
        val checkout = checkoutWithDays()
        val promos = StandIn.opened(PromoActivity::class.java)
        Bookings.answered()
        val list = promos.findViewById<RecyclerView>(R.id.rvAll_promocode)
        // Only rows laid out are searched; single fails if none or several show SAW20.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_coupnAmount).text == "SAW20" }
        row.findViewById<View>(R.id.tv_applyNow).performClick()
        StandIn.returnResult(checkout, promos)
        Bookings.answered()

        assertEquals("SAW20", StandIn.server.requests.last { it.key == "api/v2/apply_promo" }.value["promo_code"])
        val shown = StandIn.texts(checkout)
        // Both tests imply $45.00 before the promo: 45 − 5 gives 40 here, 45 − 3 gives 42 with the
        // flat promo.
        assertTrue(shown.toString(), shown.containsAll(listOf("Promo SAW20 applied", "-$5.00", "$40.00")))
    }

    @Test
    fun aPromoAppliesByItselfAndAnUnknownCodeIsRefused() {
        promo("SAW3", Bookings.newListing(101, "Tile saw")["listing_id"], flat = 300, auto = true)
        val checkout = checkoutWithDays()
        val promos = StandIn.opened(PromoActivity::class.java)
        Bookings.answered()
        // An unknown code is typed while the auto-applied promo is in place.
        promos.findViewById<EditText>(R.id.etPromoSearch).setText("NOSUCH")
        promos.findViewById<View>(R.id.tv_apply).performClick()
        StandIn.returnResult(checkout, promos)
        Bookings.answered()

        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast())
        val shown = StandIn.texts(checkout)
        // The refused code leaves the auto-applied flat promo in the total.
        assertTrue(shown.toString(), shown.containsAll(listOf("Promo SAW3 applied", "-$3.00", "$42.00")))
    }
}
