// Stand-in for com.easyfilepicker (not served by any registry): a picked video file.
package com.easyfilepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

class VideoFile : BaseFile {
    constructor(path: String?, name: String?) : super(path, name)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoFile> {
            override fun createFromParcel(parcel: Parcel): VideoFile = VideoFile(parcel)

            override fun newArray(size: Int): Array<VideoFile?> = arrayOfNulls(size)
        }
    }
}
