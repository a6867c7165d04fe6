/*
 * Checks the filter's three pickers. Each row of the filter screen opens AllCategories, and the
 * choice tapped there is returned to the filter, which then shows it. Saving the filter puts the
 * picks in its result intent as ids. The test gets to the filter through the home page's view-all
 * list and then HomeActivity's filter button.
 */
package com.talreRix.activity

import android.Manifest
import android.app.Application
import android.view.View
import com.product.raseel.R
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The filter's pickers: category, sub-category and listing type, each handed back to the filter. */
@RunWith(RobolectricTestRunner::class)
class AllCategoriesTest {

    @Before
    fun pointAtStandIn() {
        StandIn.useServer()
        // Both location permissions are granted before the app starts, so no screen on the way
        // stops at a permission request.
        shadowOf(StandIn.context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun theFilterTakesTheCategorySubCategoryAndListingTypePicked() {
        StandIn.startLauncher()
        StandIn.opened(HomePageActivity::class.java).findViewById<View>(R.id.viewAllListRL).performClick()
        StandIn.opened(HomeActivity::class.java).findViewById<View>(R.id.llFilter).performClick()
        val filter = StandIn.opened(FilterActivity::class.java)
        StandIn.idleUntil { StandIn.texts(filter).contains("All categories") && StandIn.callsAnswered() }
        for ((row, choice) in listOf(R.id.llFilterCategory to "Tools", R.id.llSubCategory to "Power tools", R.id.llFilterListingType to "Rent")) {
            filter.findViewById<View>(row).performClick()
            val picker = StandIn.opened(AllCategories::class.java)
            StandIn.tap(picker, choice)
            // The filter gets the picker's result only when it is handed back here, and only then
            // is the chosen text shown.
            StandIn.returnResult(filter, picker)
            assertTrue(StandIn.texts(filter).contains(choice))
        }
        filter.findViewById<View>(R.id.btnSaveFilter).performClick()
        @Suppress("UNCHECKED_CAST")
        val params = shadowOf(filter).resultIntent.getSerializableExtra("filter_map_data") as Map<String, String>
        // The saved map holds ids rather than names: Tools is sent as category id "3" and Rent as
        // listing shape id "1".
        assertEquals("3" to "1", params["category_ids"] to params["listing_shape_ids"])
    }
}
