/*
 * Holds an error whose getters fill gaps on read; message prefers the constructor text, then
 * error, then errorMessage, then a fixed sentence.
 */
package com.talreRix.retrofit2

class APIError(statusCode: Int, message: String?) {

    private var rawStatusCode: Int = 0

    // Falls back to code, and to 900 when neither is set
    var statusCode: Int
        get() {
            if (rawStatusCode == 0) {
                if (code != 0)
                    return code
                // Writing 900 back means later reads keep 900 even if code is set afterwards, and
                // isEmptyObject then returns false.
                rawStatusCode = 900
            }
            return rawStatusCode
        }
        set(value) {
            rawStatusCode = value
        }


    var code: Int = 0
    private val rawMessage: String?
    val message: String
        get() = if (rawMessage != null)
            rawMessage!!
        else
            error ?: (errorMessage ?: "Something went wrong. Please try again later")

    var error: String? = null
    var errorMessage: String? = null
    var status: String? = null
    var data: Any? = null

    init {
        this.rawMessage = message
        // Goes through the setter, so passing 0 leaves the code unset and the getter's fallback
        // applies on first read.
        this.statusCode = statusCode
    }

    fun isEmptyObject(): Boolean {
        return rawStatusCode == 0 && code == 0 && rawMessage == null && error == null &&
                errorMessage == null && status == null && data == null
    }
}
