// Stand-in for com.kbeanie:multipicker (the served 1.1.x needs the old support library): the callback that a picker's submit answers.
package com.kbeanie.multipicker.api.callbacks

import com.kbeanie.multipicker.api.entity.ChosenImage

interface ImagePickerCallback {
    fun onImagesChosen(list: List<ChosenImage>?)

    fun onError(s: String)
}
