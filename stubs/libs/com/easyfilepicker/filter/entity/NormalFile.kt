// Stand-in for com.easyfilepicker (not served by any registry): a picked document file.
package com.easyfilepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

class NormalFile : BaseFile {
    constructor(path: String?, name: String?) : super(path, name)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NormalFile> {
            override fun createFromParcel(parcel: Parcel): NormalFile = NormalFile(parcel)

            override fun newArray(size: Int): Array<NormalFile?> = arrayOfNulls(size)
        }
    }
}
