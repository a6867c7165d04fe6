/*
 * Gson model of one chat message with its content, sender Person and update time, plus two local
 * display flags that are not mapped to JSON.
 */
package com.talreRix.models.chatModles

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.appdata.Dependencies
import com.talreRix.models.product.Person
import java.io.Serializable

class DetailMessage : Serializable {
    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("person")
    @Expose
    var person: Person? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = ""

    var isOrderSummary: Boolean = false
    var showDateView: Boolean = false
    /**
     * True when the sender's id equals Dependencies.getPersonId(context). With no person, it is
     * true only if that call also returns null.
     */
    fun isSelfMessage(context: Context): Boolean {
        return (person?.id == Dependencies.getPersonId(context))
    }
}
