/*
 * Holds a state name, code and selection flag, each with a default.
 */
package com.talreRix.models.localModels

class States {

    var name: String = ""
    var stateCode: String = ""
    var isSelected: Boolean = false
}
