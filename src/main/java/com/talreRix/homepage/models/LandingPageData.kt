/*
 * Root Gson model for the landing page. It groups the categories, locations, banners and
 * category_listings sections, and each one stays null when its key is missing from the JSON.
 */
package com.talreRix.homepage.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class LandingPageData {

    @SerializedName("categories")
    @Expose
    var categories: CategoriesData? = null

    @SerializedName("locations")
    @Expose
    var locationsData: LocationsData? = null

    @SerializedName("banners")
    @Expose
    var bannersData: BannersData? = null

    @SerializedName("category_listings")
    @Expose
    var categoryListings: ArrayList<CategoryListings>? = null

}
