/*
 * Callback that carries the image URL string after an image has changed.
 */
package com.talreRix.listeners

interface OnImageChanged {
    fun onImageChanged(imageURL: String)
}
