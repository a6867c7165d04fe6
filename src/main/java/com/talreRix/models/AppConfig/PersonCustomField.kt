package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A sign-up custom field. The fields after maxAmount are local state of the sign-up form, as in
 * CheckoutField.
 */
class PersonCustomField : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("required")
    @Expose
    var required: Boolean = false

    @SerializedName("custom_field_options")
    @Expose
    var customFieldOptions: ArrayList<CustomFieldOption>? = null

    @SerializedName("min")
    @Expose
    var minAmount: Double = 0.0

    @SerializedName("max")
    @Expose
    var maxAmount: Double = 0.0

    var selectedValue: String = ""

    var viewType = 0

    /*for file upload*/
    var filenName: String? = ""
    var evnet: Int? = null
    var uploadedLink = ""
    var position = 0
}
