// Stand-in for com.kbeanie:multipicker (the served 1.1.x needs the old support library): takes a photo through the system's ACTION_IMAGE_CAPTURE.
package com.kbeanie.multipicker.api

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream

/**
 * pickImage makes an empty file in cache/camera/, asks the camera app (request code 4222) to write
 * the photo into it through a FileProvider uri (authority <package>.provider, which must cover the
 * cache directory) and returns its path. The owner keeps that path, passes it to reinitialize when
 * it has to rebuild the picker, and passes the RESULT_OK Intent to submit, which hands the file to
 * the callback.
 */
class CameraImagePicker : PickerBase {
    private var outputPath: String? = null

    constructor(activity: Activity) : super(activity)

    constructor(fragment: Fragment) : super(fragment)

    constructor(nativeFragment: android.app.Fragment?) : super(nativeFragment)

    fun pickImage(): String? {
        return try {
            val file = File(cacheFolder("camera"), "IMG_" + System.currentTimeMillis() + ".jpg")
            file.createNewFile()
            outputPath = file.absolutePath
            val uri = FileProvider.getUriForFile(context(), context().packageName + ".provider", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startForResult(intent, REQUEST_CODE)
            outputPath
        } catch (e: Exception) {
            fail(e.message ?: "The camera could not be opened")
            null
        }
    }

    /** Points a new picker at the file that an earlier pickImage handed to the camera. */
    fun reinitialize(path: String?) {
        outputPath = path
    }

    /**
     * A camera app that ignores EXTRA_OUTPUT returns only a small bitmap under "data": it is then
     * written into the output file as JPEG.
     */
    fun submit(data: Intent?) {
        val path = outputPath
        if (path == null) {
            fail("No photo was taken")
            return
        }
        val file = File(path)
        try {
            if (file.length() == 0L) {
                val bitmap = data?.extras?.get("data") as? android.graphics.Bitmap
                if (bitmap != null) {
                    FileOutputStream(file).use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
                }
            }
        } catch (e: Exception) {
            fail(e.message ?: "The photo could not be saved")
            return
        }
        if (!file.exists() || file.length() == 0L) {
            fail("No photo was taken")
            return
        }
        deliver(file)
    }

    companion object {
        private const val REQUEST_CODE = 4222
    }
}
