// Stand-in for com.easyfilepicker (not served by any registry): what the four pick screens share.
package com.easyfilepicker.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream

/**
 * Opens the system's content chooser (ACTION_GET_CONTENT) for the screen's MIME types, copies the
 * chosen content into the app's cache directory (cache/picked/<time>/<display name>), and finishes
 * with RESULT_OK and a one-item ArrayList of the screen's entity under the screen's result key. A
 * cancelled or unreadable pick finishes with RESULT_CANCELED and no data.
 */
abstract class BasePickActivity : Activity() {

    /** The result extra that the caller reads with getParcelableArrayListExtra. */
    protected abstract val resultKey: String

    /** The MIME types offered; one type is set on the intent, more go to EXTRA_MIME_TYPES. */
    protected abstract fun mimeTypes(): Array<String>

    protected abstract fun entity(path: String, name: String): Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a re-creation the chooser is already open, so it is not started a second time.
        if (savedInstanceState == null) {
            val types = mimeTypes()
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            if (types.size == 1) {
                intent.type = types[0]
            } else {
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
            }
            startActivityForResult(intent, REQUEST_CONTENT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CONTENT) return
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        try {
            val name = displayName(uri)
            val folder = File(cacheDir, "picked" + File.separator + System.currentTimeMillis())
            folder.mkdirs()
            val copy = File(folder, name)
            val input = contentResolver.openInputStream(uri) ?: throw java.io.IOException("No content at $uri")
            input.use { source -> FileOutputStream(copy).use { source.copyTo(it) } }
            val result = Intent()
            result.putParcelableArrayListExtra(resultKey, arrayListOf(entity(copy.absolutePath, name)))
            setResult(RESULT_OK, result)
        } catch (e: Exception) {
            Toast.makeText(this, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    /** The provider's display name, else the uri's last path segment. */
    private fun displayName(uri: Uri): String {
        var name: String? = null
        if (uri.scheme == "content") {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0)
                }
            }
        }
        if (name.isNullOrEmpty()) {
            name = uri.lastPathSegment?.substringAfterLast('/')
        }
        return if (name.isNullOrEmpty()) "file" else name!!
    }

    companion object {
        private const val REQUEST_CONTENT = 1
    }
}
