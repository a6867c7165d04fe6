/*
 * Drives posting a listing from the home page's post menu through its three pickers in turn. For
 * each of category, sub-category and listing type, the test taps the field on PostListingActivity,
 * chooses an entry in the SelectCategoriesActivity that opens, and hands the picker's result back.
 * The pairs run in list order, so the category is chosen before the sub-category. Each pass checks
 * that the field shows exactly the chosen text.
 */
package com.talreRix.activity

import android.view.View
import android.widget.TextView
import com.product.raseel.R
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.Bookings
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The category, sub-category and listing type pickers of posting a listing. */
@RunWith(RobolectricTestRunner::class)
class SelectCategoriesActivityTest {

    @Before
    fun pointAtStandIn() {
        StandIn.useServer()
        // Both calls run before every test, so each one starts signed in as p-1 with the session
        // token token-sam.
        StandIn.signIn("p-1", "token-sam")
    }

    @Test
    fun eachPickGoesBackToTheListingBeingPosted() {
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java).findViewById<View>(R.id.postMenu).performClick()
        val post = StandIn.opened(PostListingActivity::class.java)
        for ((field, choice) in listOf(R.id.etCategory to "Tools", R.id.etSubCategory to "Power tools", R.id.etListingType to "Rent")) {
            Bookings.answered() // the categories or listing types have come
            post.findViewById<View>(field).performClick()
            val picker = StandIn.opened(SelectCategoriesActivity::class.java)
            StandIn.tap(picker, choice)
            // The picker's result is handed back to the posting screen, which fills the field that
            // the assertion reads next.
            StandIn.returnResult(post, picker)
            assertEquals(choice, post.findViewById<TextView>(field).text.toString())
        }
    }
}
