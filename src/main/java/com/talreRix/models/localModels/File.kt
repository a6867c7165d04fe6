/*
 * Holds a type string, a comparison string and a selection flag.
 */
package com.talreRix.models.localModels

class File {
    var type: String = ""
    var isSelected: Boolean = false
    var typeForCompare: String = ""
}
