/*
 * Holds one listing unit as Gson reads it from the app config, plus a selection flag that lives
 * only on the device.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable because ListingShape writes its list of units into a Parcel.
 */
class ListingUnit : Serializable {
    @SerializedName("unit_type")
    @Expose
    var unitType: String = ""

    @SerializedName("unit_type_text")
    @Expose
    var unitTypeText: String? = ""

    @SerializedName("kind")
    @Expose
    var kind: String = ""

    @SerializedName("name_tr_key")
    @Expose
    var nameTrKey: String = ""

    @SerializedName("selector_tr_key")
    @Expose
    var selectorTrKey: String = ""

    @SerializedName("quantity_selector")
    @Expose
    var quantitySelector: String = ""

    @SerializedName("translation_data")
    @Expose
    var translationData: TranslationData? = null

    var isSelected: Boolean = false

    class TranslationData : Serializable {
        @SerializedName("quantity_name")
        @Expose
        var quantityName: String? = null
    }
}
