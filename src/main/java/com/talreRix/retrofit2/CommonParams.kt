/*
 * Collects request parameters through a fluent builder into two maps, a String map for the form
 * endpoints and an Any map for those taking objects.
 */
package com.talreRix.retrofit2

import com.bridenia.utility.Utils
import java.util.HashMap

class CommonParams private constructor(builder: Builder) {

    val map: HashMap<String, String>

    val objMap: HashMap<String, Any>

    init {
        // Keeps the builder's own map instances rather than copies, so adding to the builder after
        // building changes this object too.
        this.map = builder.map
        this.objMap = builder.objMap
    }

    class Builder {

        internal var map = HashMap<String, String>()
        internal var objMap = HashMap<String, Any>()

        fun add(key: String, value: Any): Builder {
            // Values are stored as toString text, and a repeated key overwrites the earlier value.
            this.map[key] = value.toString()
            return this
        }
        fun addObj(key: String, value: Any): Builder {
            this.objMap[key] = value
            return this
        }

        fun build(): CommonParams {
            Utils.addCommonParams(map)
            return CommonParams(this)
        }

        fun buildObj(): CommonParams {
            // Only objMap goes to Utils.addCommonParams here, and build passes only map, so each
            // call fills just one of the two maps.
            Utils.addCommonParams(objMap)
            return CommonParams(this)
        }

    }
}
