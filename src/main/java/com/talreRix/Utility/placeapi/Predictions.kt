/*
 * Gson model for one autocomplete prediction, held in AutoComplete's predictions list;
 * structuredFormatting nests a StructuredFormatting carrying the split display text.
 */
package com.talreRix.Utility.placeapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Predictions {

    @Expose
    @SerializedName("description")
    lateinit var description: String

    @Expose
    @SerializedName("id")
    lateinit var id: String

    @Expose
    @SerializedName("place_id")
    lateinit var placeId: String

    @Expose
    @SerializedName("reference")
    lateinit var reference: String

    @Expose
    @SerializedName("structured_formatting")
    lateinit var structuredFormatting: StructuredFormatting

    @Expose
    @SerializedName("types")
    lateinit var types: List<String>

}
