// Stand-in for com.easyfilepicker (not served by any registry): picks one video; the result is "ResultPickVideo", a list of VideoFile.
package com.easyfilepicker.activity

import android.os.Parcelable
import com.easyfilepicker.filter.entity.VideoFile

class VideoPickActivity : BasePickActivity() {
    override val resultKey = "ResultPickVideo"

    override fun mimeTypes() = arrayOf("video/*")

    override fun entity(path: String, name: String): Parcelable = VideoFile(path, name)
}
