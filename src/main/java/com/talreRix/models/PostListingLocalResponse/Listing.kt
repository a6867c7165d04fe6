/*
 * Gson model of a listing, with nested OriginLocAttributes and Unit objects. Every field is marked
 * @Expose. blockedDates goes through the private JSONArrayAdapter, so the org.json JSONArray type
 * is read and written as plain JSON.
 */
package com.talreRix.models.PostListingLocalResponse

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.json.JSONArray

class Listing {
    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("price")
    @Expose
    var price: String = ""

    /**
     * In this package, Unit resolves to the sibling model class, not kotlin.Unit.
     */
    @SerializedName("unit")
    @Expose
    var unit: Unit? = null

    @SerializedName("blocked_dates")
    @Expose
    @JsonAdapter(JSONArrayAdapter::class)
    var blockedDates: JSONArray? = null

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("origin")
    @Expose
    var origin: String = ""

    @SerializedName("category_id")
    @Expose
    var categoryId: String = ""
    @SerializedName("origin_loc_attributes")
    @Expose
    var originLocAttributes: OriginLocAttributes? = null

    @SerializedName("listing_shape_id")
    @Expose
    var listingShapeId: String = ""

    /**
     * Each of the three valid_until keys maps to its own string field.
     */
    @SerializedName("valid_until(1i)")
    @Expose
    var validUntil1: String = ""

    @SerializedName("valid_until(2i)")
    @Expose
    var validUntil2: String = ""

    @SerializedName("valid_until(3i)")
    @Expose
    var validUntil3: String = ""
}

private class JSONArrayAdapter : TypeAdapter<JSONArray>() {
    override fun write(out: JsonWriter, value: JSONArray?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // jsonValue writes the array's text as raw JSON rather than as a quoted string.
        out.jsonValue(value.toString())
    }

    override fun read(input: JsonReader): JSONArray? {
        // The JSON null is consumed so the reader moves past it, and the field becomes null.
        if (input.peek() == JsonToken.NULL) {
            input.nextNull()
            return null
        }
        // The next element is parsed into a Gson tree, and that tree's text is parsed again by
        // org.json. Anything other than an array makes the JSONArray constructor throw
        // JSONException.
        return JSONArray(JsonParser().parse(input).toString())
    }
}
