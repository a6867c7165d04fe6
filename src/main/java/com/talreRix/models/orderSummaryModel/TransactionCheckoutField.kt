/*
 * Describes one checkout field of a transaction, with its type, title, entered value and list of
 * selectable options, all parsed by Gson; every property stays null when its key is absent.
 */
package com.talreRix.models.orderSummaryModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TransactionCheckoutField() : Serializable {

    @SerializedName("id")
    @Expose
     var id:Int? = null

    @SerializedName("field_type")
    @Expose
    var fieldType:String? = null

    @SerializedName("title")
    @Expose
    var title:String? = null

    @SerializedName("value")
    @Expose
    var value:String? = null

    @SerializedName("transaction_checkout_field_selections")
    @Expose
    var transactionCheckoutFieldSelections:ArrayList<TransactionCheckoutFieldSelection>? = null


}
