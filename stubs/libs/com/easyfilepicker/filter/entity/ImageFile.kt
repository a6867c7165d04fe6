// Stand-in for com.easyfilepicker (not served by any registry): a picked image file.
package com.easyfilepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

class ImageFile : BaseFile {
    constructor(path: String?, name: String?) : super(path, name)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageFile> {
            override fun createFromParcel(parcel: Parcel): ImageFile = ImageFile(parcel)

            override fun newArray(size: Int): Array<ImageFile?> = arrayOfNulls(size)
        }
    }
}
