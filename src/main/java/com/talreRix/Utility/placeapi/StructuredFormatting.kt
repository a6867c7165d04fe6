/*
 * Gson model splitting a prediction's display text into main and secondary parts.
 */
package com.talreRix.Utility.placeapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StructuredFormatting {

    @Expose
    @SerializedName("main_text")
    lateinit var mainText: String

    @Expose
    @SerializedName("secondary_text")
    lateinit var secondaryText: String

}
