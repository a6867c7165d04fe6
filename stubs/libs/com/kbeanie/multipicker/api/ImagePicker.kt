// Stand-in for com.kbeanie:multipicker (the served 1.1.x needs the old support library): picks an image through the system's ACTION_GET_CONTENT.
package com.kbeanie.multipicker.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream

/**
 * pickImage opens the system's content chooser for images under request code 3111; the owner
 * passes the RESULT_OK Intent of that request to submit, which copies the chosen content into
 * cache/<folder name>/ and hands its path to the callback.
 */
class ImagePicker : PickerBase {
    private var folderName = "Pictures"

    constructor(activity: Activity) : super(activity)

    constructor(fragment: Fragment) : super(fragment)

    constructor(nativeFragment: android.app.Fragment?) : super(nativeFragment)

    /** The folder under the app's cache directory that receives the copies. */
    fun setFolderName(folderName: String) {
        this.folderName = folderName
    }

    /**
     * Accepted for the callers' sake: the result comes back under the picker's own request code
     * (3111), whatever id is passed.
     */
    fun setRequestId(requestId: Int) {
    }

    fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startForResult(intent, REQUEST_CODE)
    }

    fun submit(data: Intent?) {
        val uri: Uri? = data?.data ?: data?.clipData?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.uri
        if (uri == null) {
            fail("No image was chosen")
            return
        }
        try {
            val target = File(cacheFolder(folderName), displayName(uri))
            val input = context().contentResolver.openInputStream(uri)
            if (input == null) {
                fail("The chosen image could not be read")
                return
            }
            input.use { source -> FileOutputStream(target).use { source.copyTo(it) } }
            deliver(target)
        } catch (e: Exception) {
            fail(e.message ?: "The chosen image could not be read")
        }
    }

    /**
     * The content's display name when the provider gives one, otherwise its last path segment;
     * a timestamp is put in front so that two picks of the same name do not overwrite each other.
     */
    private fun displayName(uri: Uri): String {
        var name: String? = null
        if (uri.scheme == "content") {
            context().contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0)
                }
            }
        }
        if (name.isNullOrEmpty()) {
            name = uri.lastPathSegment?.substringAfterLast('/')
        }
        if (name.isNullOrEmpty()) {
            name = "image.jpg"
        }
        return System.currentTimeMillis().toString() + "_" + name
    }

    companion object {
        private const val REQUEST_CODE = 3111
    }
}
