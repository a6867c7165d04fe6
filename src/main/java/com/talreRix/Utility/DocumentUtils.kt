/*
 * Copies the content behind a Uri into a new file in the documents storage directory and returns
 * its absolute path. It returns null when no activity is given. The file name is "File_" plus the
 * current time to the second and the extension. Two copies with the same extension in the same
 * second therefore get the same name.
 */
package com.talreRix.Utility

import android.app.Activity
import android.net.Uri
import com.bridenia.utility.Utils
import com.talreRix.appdata.Constants
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class DocumentUtils {

    companion object {
        val className: String = DocumentUtils::class.java.name

        /**
         * extension is appended after a dot as given, so it should not include its own dot.
         */
        fun copyFileFromUri(activity: Activity?, uri: Uri, extension: String): String? {
            Log.print("$className", "copyFileFromUri")
            activity?.let {
                val inputStream: InputStream? = activity.contentResolver.openInputStream(uri)

                val fileName = "File_"+SimpleDateFormat(
                    "ddMMyyyy_HHmmss",
                    Locale.ENGLISH
                ).format(Date()) + "." + extension

                val file = File(
                    Utils.getStorageDirectory(Constants.FileType.DOCUMENTS),
                    fileName
                )

                inputStream.use {
                    FileOutputStream(file).use { fileOutputStream ->
                        var read = 0
                        val buffers = ByteArray(1024)
                        // read starts at 0, so the first write copies nothing. Each later pass
                        // writes the chunk just read until read returns -1. Example: 2500 bytes
                        // are written as 1024, 1024 and 452.
                        while (read != -1) {
                            fileOutputStream.write(buffers, 0, read)
                            // If openInputStream returned null, the !! throws here.
                            read = inputStream!!.read(buffers)
                        }
                    }
                }

                return file.absolutePath
            }
            return null

        }
    }

}
