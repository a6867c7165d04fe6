/*
 * Describes one listing custom field read from JSON, with its options, required flag, numeric
 * bounds and already chosen ids and values. Fields with no serialized name hold filter and
 * selection state kept on the device.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ListingCustomField : Serializable {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("entity_type")
    @Expose
    var entityType: String? = null

    /**
     * searchFilter and required are non-null Booleans that default to false, so a missing key
     * reads as false.
     */
    @SerializedName("search_filter")
    @Expose
    var searchFilter: Boolean = false

    @SerializedName("custom_field_id")
    @Expose
    var customFieldId: Int? = null

    @SerializedName("custom_field_options")
    @Expose
    var customFieldOptions: ArrayList<CustomFieldOption>? = null

    @SerializedName("required")
    @Expose
    var required: Boolean = false

    @SerializedName("option_selected_ids")
    @Expose
    var optionSelectedIds: ArrayList<Int>? = null

    @SerializedName("final_value")
    @Expose
    var finalValue: Array<String>? = null

    /**
     * min and max default to 0.0 when the JSON omits them. A number such as 10 is read as 10.0.
     */
    @SerializedName("min")
    @Expose
    var min: Double? = 0.0

    @SerializedName("max")
    @Expose
    var max: Double? = 0.0


    var selectedValue: String? = ""

    var isFilterApplied: Boolean = false

    var isSelected: Boolean = false

    var filterMin: Double? = 0.0

    var filterMax: Double? = 0.0

    var cname: String? = null
}
