/*
 * Checks CommonParams.Builder. Values are stored as strings, and the last write to a key wins. The
 * device type is added only to the map being built: the string map for build, the object map for
 * buildObj.
 */
package com.talreRix.retrofit2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CommonParamsTest {

    @Test
    fun buildAddsTheCommonParamsToTheStringMap() {
        val params = CommonParams.Builder().add("page", 2).add("page", 3).build()
        assertEquals("3", params.map["page"])
        assertEquals("ANDROID", params.map["device_type"])
        assertFalse(params.objMap.containsKey("device_type"))
    }

    @Test
    fun buildObjAddsThemToTheObjectMapOnly() {
        val params = CommonParams.Builder().addObj("listing", listOf(1, 2)).buildObj()
        assertEquals(listOf(1, 2), params.objMap["listing"])
        assertEquals("ANDROID", params.objMap["device_type"])
        assertFalse(params.map.containsKey("device_type"))
    }
}
