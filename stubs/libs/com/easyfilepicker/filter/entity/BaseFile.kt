// Stand-in for com.easyfilepicker (not served by any registry): a picked file, as a copy of the app's own.
package com.easyfilepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * path is the absolute path of the copy in the app's cache directory, name its file name (the
 * name that the content provider gave). Each kind of file is its own Parcelable subclass, because
 * the result list is read back as that class.
 */
abstract class BaseFile() : Parcelable {
    var path: String? = null
    var name: String? = null

    constructor(path: String?, name: String?) : this() {
        this.path = path
        this.name = name
    }

    protected constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0
}
