// Stand-in for com.easyfilepicker (not served by any registry): a picked audio file.
package com.easyfilepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

class AudioFile : BaseFile {
    constructor(path: String?, name: String?) : super(path, name)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioFile> {
            override fun createFromParcel(parcel: Parcel): AudioFile = AudioFile(parcel)

            override fun newArray(size: Int): Array<AudioFile?> = arrayOfNulls(size)
        }
    }
}
