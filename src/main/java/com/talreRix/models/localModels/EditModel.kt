/*
 * Holds display text, resource id, edit type and a selection flag.
 */
package com.talreRix.models.localModels

class EditModel {

    var displayName: String = ""
    var resId: Int = 0
    var editType: Int = 0
    var isSelected: Boolean = false
}
