/*
 * Holds applied filter state: id lists for categories, listing shapes and subcategories, a price
 * range defaulting to 0, custom field selections and two banner strings. The id lists stay null
 * until set, and the isAll flags are tracked separately from them.
 */
package com.talreRix.models.appliedFilterModel

import com.talreRix.models.AppConfig.ListingCustomField
import java.io.Serializable

class AppliedFilterModel : Serializable {
    var categoriesID: ArrayList<Int>? = null

    var listingShapeID: ArrayList<Int>? = null

    var subcategoryID: ArrayList<Int>? = null

    var priceMin: Long = 0L

    var priceMax: Long = 0L

    var customFieldMap: LinkedHashMap<Int, ArrayList<Int>>? = null
    var customFieldMapValue: ArrayList<ListingCustomField>? = null

    var banner_url:String = ""
    var banner_redierect_url:String = ""

    var isAllcategoryFilterApplied = false
    var isAllListingShapeFilterApplied = false
    var isAllSubcategoryFilterApplied = false
}
