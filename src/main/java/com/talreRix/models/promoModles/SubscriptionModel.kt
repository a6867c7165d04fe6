/*
 * Holds the subscriptions count from JSON, null when the key is missing.
 */
package com.talreRix.models.promoModles

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubscriptionModel {
    @SerializedName("subscriptions")
    @Expose
    var subscriptions: Int? = null
}
