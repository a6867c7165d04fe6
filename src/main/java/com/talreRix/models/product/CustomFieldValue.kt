/*
 * Holds one custom field's value as parsed by Gson: the field id, the ids of the selected options
 * and the final values as a string array.
 */
package com.talreRix.models.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CustomFieldValue : Serializable {
    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("cname")
    @Expose
    var cname: String? = null

    @SerializedName("custom_field_id")
    @Expose
    var customFieldId: Int? = null
        /**
         * The private setter blocks assignment from other code, but Gson still writes the backing
         * field reflectively.
         */
        private set

    @SerializedName("option_selected_ids")
    @Expose
    var optionSelectedIds: java.util.ArrayList<Int>? = null
        private set


    @Expose
    @SerializedName("final_value")
    var finalValue: Array<String>? = null
}
