// Stand-in for com.kbeanie:multipicker (the served 1.1.x needs the old support library): one picked image, as a file of the app's own.
package com.kbeanie.multipicker.api.entity

/**
 * originalPath is the absolute path of the copy that the picker made in the app's cache directory.
 */
class ChosenImage(val originalPath: String?)
