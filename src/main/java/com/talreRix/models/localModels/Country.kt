/*
 * Holds a country name, code and selection flag, each with a default.
 */
package com.talreRix.models.localModels

class Country {

    var name: String = ""
    var countryCode: String = ""
    var isSelected: Boolean = false
}
