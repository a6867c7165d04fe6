// Stand-in for com.easyfilepicker (not served by any registry): picks one document; the result is "ResultPickFILE", a list of NormalFile.
package com.easyfilepicker.activity

import android.os.Parcelable
import android.webkit.MimeTypeMap
import com.easyfilepicker.filter.entity.NormalFile

/**
 * The "Suffix" extra (a String array of file extensions, any case, with or without a leading dot)
 * limits the offer to the MIME types of those extensions; without it, or when none of them maps to
 * a known type, any file is offered.
 */
class NormalFilePickActivity : BasePickActivity() {
    override val resultKey = "ResultPickFILE"

    override fun mimeTypes(): Array<String> {
        val suffixes = intent.getStringArrayExtra("Suffix") ?: return arrayOf("*/*")
        val types = suffixes
            .mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.trimStart('.').lowercase()) }
            .distinct()
        return if (types.isEmpty()) arrayOf("*/*") else types.toTypedArray()
    }

    override fun entity(path: String, name: String): Parcelable = NormalFile(path, name)
}
