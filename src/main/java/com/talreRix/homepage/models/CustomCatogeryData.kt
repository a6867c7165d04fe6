/*
 * Plain holder that pairs a category name and its CatogeryItemAdapter with a string list that is
 * never null.
 */
package com.talreRix.homepage.models

import com.talreRix.homepage.CatogeryItemAdapter

class CustomCatogeryData {

    var catogeryName : String ? = null

    var itemAdapter: CatogeryItemAdapter? = null

    val itemList = ArrayList<String>()


}
