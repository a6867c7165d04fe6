/*
 * Gson model for the categories section. It holds an optional title, a show-title flag and a list
 * of category items. Each item carries an id, a name, and banner, icon and redirection URLs. Every
 * field is nullable, so any JSON key may be absent. Both classes implement Serializable, so a
 * whole section can be passed as one object.
 */
package com.talreRix.homepage.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CategoriesData : Serializable {
    @SerializedName("categories")
    var categoriesList: ArrayList<categoriesItem>? = null

    @SerializedName("show_title")
    var showTitle: Boolean? = null

    @SerializedName("title")
     var title: String? = null

    class categoriesItem : Serializable
    {
        // The explicit no-arg constructor gives Gson a way to create an item before it sets the
        // fields by reflection.
        constructor()

        @SerializedName("banner_url")
        var bannerUrl: String? = null

        @SerializedName("icon_url")
        var icon_url: String? = null

        @SerializedName("id")
        var id: Int? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("redirection_url")
        var redirectionUrl: String? = null
    }
}
