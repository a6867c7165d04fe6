/*
 * Downloads a URL's body over HTTP and returns it as text, or an empty string if the request or
 * the read throws.
 */
package com.talreRix.mapfiles

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Just a class to make a simple network request.
 */
class HttpRequester {
    fun fetchText(stringUrl: String): String {
        var inputBuffer: BufferedInputStream? = null
        val text = try {
            var t: String?
            val con = URL(stringUrl).openConnection() as HttpURLConnection
            inputBuffer = BufferedInputStream(con.inputStream)
            val r = BufferedReader(InputStreamReader(inputBuffer, "iso-8859-1"), 8)
            var s = StringBuilder()
            // readLine strips line endings, so each line gets a "\n" appended: CRLF becomes LF and
            // an unterminated last line gains one.
            do {
                t = r.readLine()
                if (t != null) {
                    s = s.append(t).append("\n")
                }
            } while (t != null)
            s.toString()
        } catch (e: Exception) {
            Log.e("Buffer Error", "Error parsing result " + e)
            ""
        }
        // Closing sits outside the first try so it also runs after a failure; inputBuffer is still
        // null if opening the stream threw.
        try {
            inputBuffer?.close()
        } catch (e: Exception) {
            Log.e("Buffer Error", "Error parsing result " + e)
        }
        return text
    }
}
