/*
 * Serializable Gson model that pairs a time unit with its price and currency, plus a formatter for
 * showing that price.
 */
package com.talreRix.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class DateTimeUnit : Serializable {
    @Expose
    @SerializedName("unit")
    var unit: String? = ""

    @Expose
    @SerializedName("price_float")
    var price: Double? = 0.00
        get() = field

    @Expose
    @SerializedName("currency")
    var currency: String? = ""


    /**
     * Always prints two decimals with English symbols, so the separator is a dot whatever the
     * device locale: 12.5 becomes 12.50.
     */
    fun getPriceInDecimals(): String {
        val df = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
        return df.format(price).toString()
    }
}
