// Stand-in for com.kbeanie:multipicker (the served 1.1.x needs the old support library): what the gallery and camera pickers share.
package com.kbeanie.multipicker.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import java.io.File

/**
 * Starts the system's picker intents from an activity, an AndroidX fragment or a framework fragment,
 * whichever it was built with, so that the result reaches that owner's onActivityResult, which
 * hands the result Intent to submit. The picked image is copied into the app's cache directory and
 * its path goes to the callback.
 */
abstract class PickerBase {
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private var nativeFragment: android.app.Fragment? = null
    protected var callback: ImagePickerCallback? = null

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    constructor(nativeFragment: android.app.Fragment?) {
        this.nativeFragment = nativeFragment
    }

    fun setImagePickerCallback(callback: ImagePickerCallback) {
        this.callback = callback
    }

    /**
     * Accepted for the callers' sake: this stand-in always keeps its copies in the app's cache
     * directory (Context.getCacheDir), whatever location code is passed.
     */
    fun setCacheLocation(cacheLocation: Int) {
    }

    /**
     * Accepted for the callers' sake: a ChosenImage of this stand-in carries only the path, so no
     * size or orientation is read.
     */
    fun shouldGenerateMetadata(generate: Boolean) {
    }

    /**
     * Accepted for the callers' sake: this stand-in makes no thumbnails; the callers load the picked
     * file itself.
     */
    fun shouldGenerateThumbnails(generate: Boolean) {
    }

    protected fun context(): Context {
        return activity ?: fragment?.requireContext() ?: nativeFragment!!.activity
    }

    protected fun startForResult(intent: Intent, requestCode: Int) {
        when {
            activity != null -> activity!!.startActivityForResult(intent, requestCode)
            fragment != null -> fragment!!.startActivityForResult(intent, requestCode)
            else -> nativeFragment!!.startActivityForResult(intent, requestCode)
        }
    }

    /** A folder under the app's cache directory, made when missing. */
    protected fun cacheFolder(name: String): File {
        val folder = File(context().cacheDir, name)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder
    }

    protected fun deliver(file: File) {
        callback?.onImagesChosen(listOf(ChosenImage(file.absolutePath)))
    }

    protected fun fail(message: String) {
        callback?.onError(message)
    }
}
