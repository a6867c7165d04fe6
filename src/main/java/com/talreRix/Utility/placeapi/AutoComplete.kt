/*
 * Gson model of an autocomplete reply: a list of Predictions and the status string returned
 * alongside it.
 */
package com.talreRix.Utility.placeapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AutoComplete {

    /**
     * Being lateinit, reading this before Gson fills it throws
     * UninitializedPropertyAccessException.
     */
    @Expose
    @SerializedName("predictions")
    lateinit var predictions: ArrayList<Predictions>

    @Expose
    @SerializedName("status")
    lateinit var status: String

}
