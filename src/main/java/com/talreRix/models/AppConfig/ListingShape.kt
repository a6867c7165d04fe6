/*
 * Models a listing shape read from JSON, with its units, date-time units, action button text,
 * availability, and payment, price and shipping switches, plus three local flags. It implements
 * both Serializable and Parcelable. The Parcel constructor and writeToParcel move the same twelve
 * fields in the same order, so an instance can be put into a Bundle or Intent extras.
 */
package com.talreRix.models.AppConfig

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ListingShape() : Serializable, Parcelable {

    @SerializedName("name")
    @Expose
    var name: String? = ""

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("listing_units")
    @Expose
    var listingUnits: ArrayList<ListingUnit>? = null

    @SerializedName("date_time_units")
    @Expose
    var dateTimeUnits: ArrayList<String>? = null

    @SerializedName("action_button")
    @Expose
    var actionButton: String? = null

    @SerializedName("availability")
    @Expose
    var availability: String? = null

    @SerializedName("allow_online_payments")
    @Expose
    var allowOnlinePayments: Boolean? = null

    @SerializedName("price_enabled")
    @Expose
    var priceEnabled: Boolean = false

    @SerializedName("shipping_enabled")
    @Expose
    var shippingEnabled: Boolean = false

    var isSelected: Boolean = false

    var isFilterApplied: Boolean = false

    var isAllListing: Boolean = false

    /**
     * Reads back in exactly the order that writeToParcel writes, so moving one read or write
     * shifts every field after it. The as? casts leave a field null instead of throwing when the
     * value read is not the expected type.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        listingUnits = parcel.readArrayList(ListingUnit::class.java.classLoader) as? ArrayList<ListingUnit>
        dateTimeUnits = parcel.readArrayList(String::class.java.classLoader) as? ArrayList<String>
        name = parcel.readString()
        actionButton = parcel.readString()
        availability = parcel.readString()
        allowOnlinePayments = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        priceEnabled = parcel.readByte() != 0.toByte()
        shippingEnabled = parcel.readByte() != 0.toByte()
        isSelected = parcel.readByte() != 0.toByte()
        isFilterApplied = parcel.readByte() != 0.toByte()
        isAllListing = parcel.readByte() != 0.toByte()
    }

    /**
     * id and allowOnlinePayments go through writeValue, so a null is carried across. Each non-null
     * Boolean takes one byte, 1 for true and 0 for false, and any non-zero byte reads back as
     * true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeList(listingUnits as List<*>?)
        parcel.writeList(dateTimeUnits as List<*>?)
        parcel.writeString(name)
        parcel.writeString(actionButton)
        parcel.writeString(availability)
        parcel.writeValue(allowOnlinePayments)
        parcel.writeByte(if (priceEnabled) 1 else 0)
        parcel.writeByte(if (shippingEnabled) 1 else 0)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (isFilterApplied) 1 else 0)
        parcel.writeByte(if (isAllListing) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Kotlin emits the static CREATOR field that the Android Parcelable
     * framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<ListingShape> {
        override fun createFromParcel(parcel: Parcel): ListingShape {
            return ListingShape(parcel)
        }

        override fun newArray(size: Int): Array<ListingShape?> {
            return arrayOfNulls(size)
        }
    }
}
