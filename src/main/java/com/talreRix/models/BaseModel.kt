/*
 * Generic response wrapper read by Gson: a status code, a message, an enable flag and an untyped
 * data payload that toResponseModel turns into a concrete class.
 */
package com.talreRix.models

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BaseModel : Serializable {
    @Expose
    @SerializedName("data")
    var data: Any? = null

    @Expose
    @SerializedName("enable")
    var enable: Boolean? = null

    @Expose
    @SerializedName("status")
    var status: Int = 0

    @Expose
    @SerializedName("message")
    var message: String = ""


    /**
     * Round-trips data through JSON so that Gson, which reads an Any field as generic maps and
     * lists, can rebuild it as an instance of classRef.
     */
    fun <T> toResponseModel(classRef: Class<T>): T {
        return Gson().fromJson(Gson().toJson(data), classRef)
    }

}
