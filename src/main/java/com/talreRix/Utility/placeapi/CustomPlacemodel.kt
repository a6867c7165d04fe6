/*
 * Serializable data classes mirroring a place-details reply: Response wraps a Result, whose
 * Geometry holds a Location with lat and lng coordinates.
 */
package com.talreRix.Utility.placeapi

import com.google.gson.JsonObject
import java.io.Serializable

object CustomPlacemodel: Serializable {

    data class Response(
        val result: Result,
        val status: String
    ) : Serializable


    data class Result(
        val address_components: List<AddressComponent>,
        val adr_address: String,
        val formatted_address: String,
        val geometry: Geometry,
        val icon: String,
        val id: String,
        val name: String,
        val place_id: String
    ) : Serializable

    data class AddressComponent(
        val long_name: String,
        val short_name: String,
        val types: List<String>
    ) : Serializable

    /**
     * viewport stays an untyped JsonObject, so callers must read its fields by key.
     */
    data class Geometry(
        val location: Location,
        val viewport: JsonObject
    ) : Serializable

    /**
     * Unlike every other class here, lat and lng are var and can be reassigned.
     */
    data class Location(
            var lat: Double,
            var lng: Double
    ) : Serializable

}
