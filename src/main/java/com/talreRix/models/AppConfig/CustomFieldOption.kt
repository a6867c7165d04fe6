/*
 * One option of a custom field: an id and title read from JSON, plus five Boolean flags with no
 * serialized name, all false until the app sets them.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomFieldOption : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = ""

    //for signup checklist
    var isSignUpSelected: Boolean = false

    var isFilterApplied: Boolean = false

    var isSignUpDataChecked: Boolean = false

    var isSelected: Boolean = false

    //for editlistings
    var isEditlist: Boolean = false
}
