// Stand-in for com.easyfilepicker (not served by any registry): picks one audio file; the result is "ResultPickAudio", a list of AudioFile.
package com.easyfilepicker.activity

import android.os.Parcelable
import com.easyfilepicker.filter.entity.AudioFile

class AudioPickActivity : BasePickActivity() {
    override val resultKey = "ResultPickAudio"

    override fun mimeTypes() = arrayOf("audio/*")

    override fun entity(path: String, name: String): Parcelable = AudioFile(path, name)
}
