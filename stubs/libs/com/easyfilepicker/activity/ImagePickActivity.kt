// Stand-in for com.easyfilepicker (not served by any registry): picks one image; the result is "ResultPickImage", a list of ImageFile.
package com.easyfilepicker.activity

import android.os.Parcelable
import com.easyfilepicker.filter.entity.ImageFile

class ImagePickActivity : BasePickActivity() {
    override val resultKey = "ResultPickImage"

    override fun mimeTypes() = arrayOf("image/*")

    override fun entity(path: String, name: String): Parcelable = ImageFile(path, name)
}
