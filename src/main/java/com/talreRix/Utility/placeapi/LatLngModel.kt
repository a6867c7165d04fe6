/*
 * Parcelable pair of nullable coordinates. writeToParcel writes lat then lng, and CREATOR reads
 * them back in that same order, so a missing coordinate comes back as null.
 */
package com.talreRix.Utility.placeapi

import android.os.Parcel
import android.os.Parcelable

/**
 * A picked place's coordinates, handed between screens as a Parcelable extra stored under this
 * class's name.
 */
class LatLngModel(
    var lat: Double? = null,
    var lng: Double? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each value with its type, which lets a null be written and read back.
        parcel.writeValue(lat)
        parcel.writeValue(lng)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLngModel> = object : Parcelable.Creator<LatLngModel> {
            override fun createFromParcel(parcel: Parcel): LatLngModel {
                val classLoader = Double::class.java.classLoader
                return LatLngModel(
                    parcel.readValue(classLoader) as Double?,
                    parcel.readValue(classLoader) as Double?
                )
            }

            override fun newArray(size: Int): Array<LatLngModel?> = arrayOfNulls(size)
        }
    }
}
