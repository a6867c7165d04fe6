/*
 * Gson model of the other participant in a Conversation, with name parts, an id and an image URL.
 */
package com.talreRix.models.chatModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.bridenia.utility.Utils
import java.io.Serializable

class OtherParty : Serializable {
    @SerializedName("displayed_name")
    @Expose
    var displayedName: String? = null

    @SerializedName("family_name")
    @Expose
    var familyName: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("image_url")
    @Expose
    var imageUrl: String? = null

    /**
     * Returns displayedName, or falls back to givenName when Utils.isNullOrEmpty accepts
     * displayedName. The !! throws NullPointerException if the returned field is null.
     */
    fun getName(): String {
        if (Utils.isNullOrEmpty(displayedName))
            return givenName!!
        return displayedName!!
    }
}
