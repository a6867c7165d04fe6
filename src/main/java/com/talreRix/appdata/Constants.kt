package com.talreRix.appdata

import android.os.Environment

object Constants {

    enum class AppStatus {
        IN_FOREGROUND,
        IN_BACKGROUND
    }

    /**
     * directory is the folder name under the app's storage folder.
     */
    enum class FileType(val directory: String) {
        DOCUMENTS(Environment.DIRECTORY_DOCUMENTS)
    }

    enum class TextStyle {
        BOLD,
        ITALIC,
        UNDERLINE
    }

    /**
     * Change made to an image of a listing.
     */
    enum class ActionEvent {
        ADD,
        DELETE
    }

    /**
     * Google Places "status" values. INVALID_REQUEST, which an empty search text gets, is the
     * silent one: it is not shown to the user.
     */
    object GoogleApiResultStatus {
        const val OK = "OK"
        const val ZERO_RESULTS = "ZERO_RESULTS"
        const val INVALID_REQUEST = "INVALID_REQUEST"

        fun getOk(): String = OK

        fun getZeroResults(): String = ZERO_RESULTS

        fun getSilentStatus(): String = INVALID_REQUEST
    }
}
