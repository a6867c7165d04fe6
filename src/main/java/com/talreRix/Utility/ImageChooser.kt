/*
 * Lets a screen pick images from the camera or the gallery through the multipicker library and
 * hands the chosen images back to the host. On Android 6.0 and up, selectImage first checks the
 * camera and storage permissions. If any is missing, it requests all three and returns. Once they
 * are granted, it shows a camera/gallery dialog whose buttons configure and launch a picker. The
 * host must forward its activity results to handleActivityResult, which submits the intent to a
 * picker; the library then calls onImagesChosen or onError. A single alertDialog field holds
 * whichever dialog this instance currently shows.
 */
package com.talreRix.Utility

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.product.raseel.R

class
        ImageChooser(mActivity: Activity) : ImagePickerCallback {
    // Must be implemented by the host passed to the constructor, because onImagesChosen casts the
    // host to this type to deliver the list.
    interface OnImageSelectListener {
        fun onImagesSelected(images: List<ChosenImage>)
    }

    // Host used to launch pickers. It is checked before fragment and nativeFragment by
    // getActivity, the create methods and onImagesChosen.
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private var nativeFragment: android.app.Fragment? = null
    private var imagePicker: ImagePicker? = null
    private var cameraImagePicker: CameraImagePicker? = null
    // The one dialog this instance shows at a time. Each new dialog first dismisses the previous
    // one if it is still showing, then replaces this reference; the button listeners dismiss
    // through it.
    private var alertDialog: AlertDialog? = null
    private val permissions = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

    // Path returned by the camera picker's pickImage, kept so handleActivityResult can
    // reinitialize a rebuilt camera picker with it.
    private var imagePath: String? = null

    init {
        this.activity = mActivity
    }

    // Returns the stored activity or, when that is null, the activity of fragment and then of
    // nativeFragment. Callers force the result with !!, so a null here throws.
    private fun getActivity(): Activity? {
        var activity = activity
        if (activity == null) {
            activity = if (fragment != null) fragment!!.activity else nativeFragment?.activity
        }
        return activity

    }

    // Builds a fresh picker for the first host that is set, in the order activity, fragment,
    // nativeFragment.
    private fun createCameraPicker(): CameraImagePicker {
        return when {
            activity != null -> CameraImagePicker (activity!!)
            fragment != null -> CameraImagePicker (fragment!!)
            else -> CameraImagePicker(nativeFragment)
        }
    }

    private fun createImagePicker(): ImagePicker {
        return when {
            activity != null -> ImagePicker(activity!!)
            fragment != null -> ImagePicker(fragment!!)
            else -> ImagePicker(nativeFragment)
        }
    }

    fun selectImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions are checked one by one. The first whose result is not 0 (granted)
            // triggers a request for all three, and the method returns without showing the
            // chooser, so it must be called again after permissions are granted.
            if (ContextCompat.checkSelfPermission(getActivity()!!, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                requestMarshMallowPermission()
                return
            } else if (ContextCompat.checkSelfPermission(getActivity()!!, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                requestMarshMallowPermission()
                return
            } else if (ContextCompat.checkSelfPermission(getActivity()!!, "android.permission.CAMERA") != 0) {
                requestMarshMallowPermission()
                return
            }
        }
        // Closes any dialog still open before the field is overwritten, so only one is on screen.
        if (this.alertDialog != null && this.alertDialog!!.isShowing) {
            this.alertDialog!!.dismiss()
        }
        val alertDialogBuilder = AlertDialog.Builder(getActivity()!!)
        alertDialogBuilder.setMessage(getActivity()!!.getString(R.string.choose_image))
        // At click time the field holds the dialog created below, so the dismiss closes this
        // chooser before the picker launches.
        alertDialogBuilder.setPositiveButton(getActivity()!!.getString(R.string.camera), DialogInterface.OnClickListener { dialogInterface, i ->
            this@ImageChooser.alertDialog!!.dismiss()
            this@ImageChooser.takePicture()
        })
        alertDialogBuilder.setNegativeButton(getActivity()!!.getString(R.string.gallery), DialogInterface.OnClickListener { dialogInterface, i ->
            this@ImageChooser.alertDialog!!.dismiss()
            this@ImageChooser.pickFromGallery()
        })
        this.alertDialog = alertDialogBuilder.create()
        this.alertDialog!!.show()
    }

    /**
     * Takes a picture
     */
    private fun takePicture() {
        // A new camera picker is created for every capture, and its callback is this instance.
        this!!.cameraImagePicker = this.createCameraPicker()
        this@ImageChooser.cameraImagePicker!!.setCacheLocation(ImageChooser.Companion.pickerRequestCode)
        this!!.cameraImagePicker!!.setImagePickerCallback(this)
        this!!.cameraImagePicker!!.shouldGenerateMetadata(true)
        this!!.cameraImagePicker!!.shouldGenerateThumbnails(true)
        // pickImage returns the path where the capture will be written; it is saved for
        // handleActivityResult.
        this!!.imagePath = this!!.cameraImagePicker!!.pickImage()
    }

    private fun pickFromGallery() {
        // Gallery picker is rebuilt on every pick and set up for metadata and thumbnails; its
        // callback delivers results to onImagesChosen or onError.
        this!!.imagePicker = this.createImagePicker()
        this!!.imagePicker!!.setFolderName("Random")
        this!!.imagePicker!!.setRequestId(1234)
        this!!.imagePicker!!.shouldGenerateMetadata(true)
        this!!.imagePicker!!.shouldGenerateThumbnails(true)
        this!!.imagePicker!!.setImagePickerCallback(this)
        val extras = Bundle()
        extras.putInt("android.intent.extras.CAMERA_FACING", 1)
        this!!.imagePicker!!.setCacheLocation(ImageChooser.Companion.pickerRequestCode)
        this!!.imagePicker!!.pickImage()
    }

    // Requests all three permissions at once under permissionRequestCode, either directly or after
    // the user taps OK in an explanation dialog; Cancel only dismisses that dialog.
    private fun requestMarshMallowPermission() {
        // Ask right away unless the user should first be told why the permissions are needed
        if (!(ActivityCompat.shouldShowRequestPermissionRationale(getActivity()!!, "android.permission.CAMERA")) && !(ActivityCompat.shouldShowRequestPermissionRationale(getActivity()!!, "android.permission.READ_EXTERNAL_STORAGE")) && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity()!!, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(getActivity()!!, permissions, permissionRequestCode)
            return
        }
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
        val alertDialogBuilder = AlertDialog.Builder(getActivity()!!)
        alertDialogBuilder.setMessage(getActivity()!!.getString(R.string.permissions_are_required_for_camera_storage))
        alertDialogBuilder.setPositiveButton(getActivity()!!.getString(R.string.ok_text), DialogInterface.OnClickListener { dialogInterface, i -> ActivityCompat.requestPermissions(getActivity()!!, permissions, permissionRequestCode) })
        alertDialogBuilder.setNegativeButton(getActivity()!!.getString(R.string.cancel_text), DialogInterface.OnClickListener { dialogInterface, i ->
            alertDialog!!.dismiss()
        })
        alertDialog = alertDialogBuilder.create()
        alertDialog!!.show()
    }

    // Library error callback: replaces any open dialog with one that shows the message s and an OK
    // button.
    override fun onError(s: String) {
        alertDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        val alertDialogBuilder = AlertDialog.Builder(getActivity()!!)
        alertDialogBuilder.setMessage(s)
        alertDialogBuilder.setPositiveButton(getActivity()!!.getString(R.string.ok_text), DialogInterface.OnClickListener { dialogInterface, i -> alertDialog!!.dismiss() })
        alertDialog = alertDialogBuilder.create()
        alertDialog!!.show()
    }

    // Null or empty lists are ignored. The host is cast to OnImageSelectListener in the same
    // priority order used to build pickers; if it does not implement it, the cast throws
    // ClassCastException and a toast is shown instead.
    override fun onImagesChosen(list: List<ChosenImage>?) {
        if (list != null && !list.isEmpty()) {
            try {
                val target: OnImageSelectListener
                if (activity != null) {
                    target = activity as OnImageSelectListener

                } else if (fragment != null) {
                    target = fragment as OnImageSelectListener
                } else {
                    target = nativeFragment as OnImageSelectListener
                }
                target.onImagesSelected(list)
            } catch (e: ClassCastException) {
                Toast.makeText(getActivity(), "Implement OnImageSelectListener in calling class", Toast.LENGTH_LONG).show()
            }

        }
    }

    // Request codes live in the companion, so every ImageChooser instance shares them.
    companion object {
        private var pickerRequestCode = 200
        private var permissionRequestCode = 1900
    }

    // Must be called from the host's activity result handling. Only a resultCode of -1 goes
    // further: requestCode 3111 goes to the gallery picker, 4222 goes to the camera picker, and
    // any other code is ignored.
    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // -1 is Activity.RESULT_OK
        if (resultCode == -1) {
            if (requestCode == 3111) {
                // If this instance has no gallery picker, a new one with this callback is built so
                // submit still reports to onImagesChosen.
                if (imagePicker == null) {
                    this@ImageChooser!!.imagePicker = this.createImagePicker()
                    this@ImageChooser.imagePicker!!.setImagePickerCallback(this)
                }
                this@ImageChooser.imagePicker!!.submit(intent)
            } else if (requestCode == 4222) {
                // A rebuilt camera picker is reinitialized with imagePath so it can locate the
                // captured file; an existing one already holds that path.
                if (this@ImageChooser!!.cameraImagePicker == null) {
                    this@ImageChooser!!.cameraImagePicker = this.createCameraPicker()
                    this@ImageChooser.cameraImagePicker!!.setImagePickerCallback(this)
                    this@ImageChooser.cameraImagePicker!!.reinitialize(this@ImageChooser!!.imagePath)
                }
                this@ImageChooser.cameraImagePicker!!.submit(intent)
            }
        }
    }
}
