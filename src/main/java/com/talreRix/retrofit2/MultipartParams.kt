package com.talreRix.retrofit2

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection

/**
 * Parts for a @PartMap multipart request. The map keeps the order of the add calls, which matters
 * for S3 form uploads: the fields before the file are read, anything after it is ignored.
 */
class MultipartParams private constructor(builder: Builder) {

    val map: HashMap<String, RequestBody> = builder.map

    class Builder {

        internal val map: HashMap<String, RequestBody> = LinkedHashMap()

        /**
         * The value is sent as its toString() text, as a text/plain part.
         */
        fun add(key: String, value: Any): Builder {
            map[key] = RequestBody.create(MediaType.parse("text/plain"), value.toString())
            return this
        }

        /**
         * Sends the file's content under key with the file's name as the part's filename. Retrofit
         * writes a PartMap key into the Content-Disposition header as name="key", so the filename
         * is appended to the key. The content type is guessed from the name.
         */
        fun addFile(key: String, file: File): Builder {
            val contentType = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            map[key + "\"; filename=\"" + file.name] = RequestBody.create(MediaType.parse(contentType), file)
            return this
        }

        fun build(): MultipartParams {
            return MultipartParams(this)
        }
    }
}
