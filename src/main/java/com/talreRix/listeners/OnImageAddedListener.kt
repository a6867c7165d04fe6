/*
 * Callback with no arguments that signals an added image; it carries no data about the image.
 */
package com.talreRix.listeners

interface OnImageAddedListener {
    fun onImageAdded()
}
