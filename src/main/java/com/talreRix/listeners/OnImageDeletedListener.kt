/*
 * Callback that receives a list of ImageListItem entries when images are deleted.
 */
package com.talreRix.listeners

import com.talreRix.models.ImageListItem

interface OnImageDeletedListener {
    fun onImagesDeleted(imageURlist: ArrayList<ImageListItem>)
}
