package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomerModel : Serializable {
    /**
     * A plain field, so that setData below, which Kotlin callers also call, does not clash with a
     * generated setter.
     */
    @SerializedName("data")
    @Expose
    @JvmField
    var data: CustomerData? = null

    @SerializedName("user_data")
    @Expose
    var userData: UserData? = null

    fun setData(data: CustomerData?) {
        this.data = data
    }
}
