/*
 * Callback for sub-category picks: the previously selected value, the shape list and the new
 * position.
 */
package com.talreRix.listeners

import com.talreRix.models.AppConfig.ListingShape

interface OnSubCategorySelected {

    fun onSubCategorySelected(previousSelectedValue: String, list: ArrayList<ListingShape>, position: Int)
}
