/*
 * Plain in-memory state for one image in a list, with no Gson annotations, holding its locations,
 * caption, position and action event.
 */
package com.talreRix.models

import com.talreRix.appdata.Constants

class ImageListItem {

    var isFirstImage: Boolean = false
    var isEditlist: Boolean = false
    var position: Int = 0
    var imageUrl: String = ""
    var fileName: String = ""
    var id: Int = 0
    var serverUrl: String = ""
    var event: Constants.ActionEvent? = null
    var caption: String = ""
}
