/*
 * Callback for an upload's result: the resulting URL on success, or an error message on failure.
 */
package com.talreRix.listeners

interface AWSUploadListener {
    fun onUploadSuccess(url: String)
    fun onUploadFailure(errorMessage: String)
}
