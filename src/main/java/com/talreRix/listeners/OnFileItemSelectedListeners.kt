/*
 * Callback that passes the whole file list plus the position of the selected file.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.File

interface OnFileItemSelectedListeners {
    fun onFileItemSelected(fileList: ArrayList<File>, position: Int)
}
