/*
 * Models one checkout form field that Gson reads from JSON through the serialized names, plus
 * screen-side state (view type, chosen text, upload data, position) that has no serialized name.
 * Each field owns a list of CheckoutFieldOption entries whose isSelected flags are set elsewhere
 * and read back by isAnyOptionSelected.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.appdata.Codes.Event
import java.io.Serializable

class CheckoutField : Serializable {
    @SerializedName("checkout_field_options")
    @Expose
    var checkoutFieldOptions: ArrayList<CheckoutFieldOption>? = null

    @SerializedName("entity_type")
    @Expose
    var entityType: Any? = null

    @SerializedName("field_type")
    @Expose
    var fieldType: String? = null

    @SerializedName("is_deleted")
    @Expose
    var isDeleted: Boolean? = null

    @SerializedName("is_required")
    @Expose
    var isRequired: Boolean? = null

    @SerializedName("locale")
    @Expose
    var locale: Any? = null

    /**
     * Typed Any, so Gson picks the runtime type from the JSON token: a number such as 5 arrives as
     * the Double 5.0.
     */
    @SerializedName("max")
    @Expose
    var max: Any? = null

    @SerializedName("min")
    @Expose
    var min: Any? = null

    @SerializedName("sort_priority")
    @Expose
    var sortPriority: Any? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("value")
    @Expose
    var value: String? = null

    var viewType = 0

    /*for file upload*/
    var filenName: String? = ""
    var evnet: Int? = Event.Companion.defaultEvent()

    var selectedText: String = ""

    var uploadedLink = ""

    var position = 0

    /**
     * Does not read this instance. It looks up the field at position in checkoutFields and returns
     * true at the first option whose isSelected is set. A null list, null options or an
     * out-of-range position throws.
     */
    fun isAnyOptionSelected(position: Int, checkoutFields: ArrayList<CheckoutField>?): Boolean {
        var isAnyFieldSelected: Boolean = false
        for (checkoutFieldOption in checkoutFields!!.get(position).checkoutFieldOptions!!) {
            if (checkoutFieldOption.isSelected) {
                isAnyFieldSelected = true
                break
            }

        }
        return isAnyFieldSelected
    }
}
