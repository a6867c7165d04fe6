/*
 * Runs the second sign-up screen, which shows the app config's required person custom fields,
 * uploads any files they need, and then submits the sign-up. Required fields of most types become
 * views added to a LinearLayout. Required FileUpload fields instead go into personCustomFields,
 * which a RecyclerView adapter displays. A row tap records selectedPosition, opens a file-type
 * dialog and launches a picker activity; onActivityResult then copies the chosen file and uploads
 * it. On submit, validateCustomFields and then validateFilesAndTerms must pass; together they fill
 * customFieldValues, which submitSignUp sends before saving the user data and logging in by person
 * id.
 */
package com.talreRix.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.easyfilepicker.activity.AudioPickActivity
import com.easyfilepicker.activity.ImagePickActivity
import com.easyfilepicker.activity.NormalFilePickActivity
import com.easyfilepicker.activity.VideoPickActivity
import com.easyfilepicker.filter.entity.AudioFile
import com.easyfilepicker.filter.entity.ImageFile
import com.easyfilepicker.filter.entity.NormalFile
import com.easyfilepicker.filter.entity.VideoFile
import com.example.bridenia.appdata.AppManager
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.CustomView.ProductPostingCustomView.CustomFieldPostingNumericView
import com.talreRix.CustomView.SignUpCustomView.CustomFieldCheckBoxSignUp
import com.talreRix.CustomView.SignUpCustomView.CustomFieldSignUpDateView
import com.talreRix.CustomView.SignUpCustomView.CustomFieldSignUpDropDownField
import com.talreRix.CustomView.SignUpCustomView.CustomFieldSignUpTextView
import com.talreRix.Utility.DocumentUtils
import com.talreRix.adapters.FileUploadAdapter
import com.talreRix.appdata.Codes
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.dialog.DialogwithList
import com.talreRix.listeners.AWSUploadListener
import com.talreRix.listeners.OnCustomeFieldTextChangedListener
import com.talreRix.listeners.OnFileItemSelectedListeners
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.AppConfig.PersonCustomField
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.CustomerDetail.UserData
import com.talreRix.models.localModels.File
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the click listener for the submit button and the back container, and on each touch-down
 * it hides the keyboard when the tap lands outside the focused EditText. Both appConfig and
 * personCustomFields are filled in onCreate by setupCustomFields, and validation and submission
 * dereference them with !!, so neither may run earlier.
 */
class SignUpAdditionalFieldActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from Dependencies.getAppConfig in setupCustomFields and replaced by a fresh read each
     * time a field view reports a change. Validation and submission read the personCustomField
     * list of whichever copy is held here at that moment.
     */
    var appConfig: AppConfig? = null
    /**
     * Incremented once for each upload that reports success.
     */
    var uploadCount = 0
    /**
     * Holds only the required FileUpload fields, in the order they appear in the config. An index
     * into this list is not an index into appConfig.personCustomField; each entry's position field
     * keeps the config index instead. The same list is passed to FileUploadAdapter and handed back
     * to it on every refresh.
     */
    var personCustomFields: ArrayList<PersonCustomField>? = ArrayList()
    /**
     * Receives the URL of each successful upload, in the order the uploads finish.
     */
    var uploadedFileLinks: ArrayList<String>? = ArrayList()
    /**
     * Accumulates JSON entries for the sign-up request. validateFilesAndTerms appends the file
     * entries and submitSignUp then appends one entry per other field. The array is only reset to
     * empty when the sign-up call fails, so entries from a failed attempt do not carry into the
     * next one.
     */
    var customFieldValues = JSONArray()

    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Stays null when the config has no personCustomField list, so each refresh call checks it
     * first.
     */
    private var fileUploadAdapter: FileUploadAdapter? = null
    /**
     * Index into personCustomFields of the row whose file is being picked. The adapter callback
     * sets it before the picker opens, and onActivityResult reads it when the picker returns, so
     * the file lands on that row.
     */
    var selectedPosition: Int = 0

    /**
     * Checks a touch before normal dispatch. The event is always passed on to super, so the tapped
     * view still gets it whether or not the keyboard was hidden.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // Only the initial touch-down is checked, so a drag that starts inside the field does not
        // dismiss the keyboard when it moves out.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                // Both the global visible rect and rawX/rawY are in screen coordinates, so they
                // can be compared directly. For example, with a field visible at top 100 and
                // bottom 220, a tap at y 400 is outside: the focus is cleared and the keyboard is
                // hidden.
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Builds the four file-type choices and shows them in a DialogwithList; the listener then
     * starts the matching picker activity. The request code it uses decides which branch of
     * onActivityResult handles the result.
     */
    private fun showFileTypeDialog(position: Int) {
        // The dialog lists the choices in this order: Document, Image, Audio, Video.
        val fileList: ArrayList<File> = ArrayList<File>()

        val file = File()
        file.type = getString(R.string.document)
        // The type label is a localized string shown to the user, while typeForCompare is a fixed
        // key. The listener below switches on that key, so the choices do not depend on the
        // locale.
        file.typeForCompare = "Document"
        fileList.add(file)

        val file1 = File()
        file1.type = getString(R.string.image)
        file1.typeForCompare = "Image"
        fileList.add(file1)

        val file2 = File()
        file2.type = getString(R.string.audio)
        file2.typeForCompare = "Audio"
        fileList.add(file2)

        val file3 = File()
        file3.type = getString(R.string.video)
        file3.typeForCompare = "Video"
        fileList.add(file3)
        // Clearing the link before a new pick means validateFilesAndTerms refuses this row until
        // the next upload succeeds and sets the link again. An index outside the list throws here
        // and is caught, and the dialog is still shown.
        try {
            personCustomFields?.get(position)?.uploadedLink = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each choice in the dialog is a File whose isSelected flag the listener reads back.
        val dialog = DialogwithList(this)
        dialog.showDialogWithList(
            getString(R.string.select_file),
            fileList,
            object : OnFileItemSelectedListeners {
                override fun onFileItemSelected(listOfFiles: ArrayList<File>, position: Int) {

                    // Each entry flagged isSelected starts its own picker, so the number of picker
                    // activities launched equals the number of selected entries.
                    for (i in listOfFiles.indices) {

                        if (listOfFiles[i].isSelected) {
                            // The request codes are Document 1024, Image 256, Video 512 and Audio
                            // 768. onActivityResult tests these same literals, so a change here
                            // must be made there as well.
                            when (listOfFiles[i].typeForCompare) {
                                "Document" -> {
                                    val intent =
                                        Intent(
                                            this@SignUpAdditionalFieldActivity,
                                            NormalFilePickActivity::class.java
                                        )
                                    // The document picker gets this list of file suffixes under
                                    // the "Suffix" extra.
                                    intent.putExtra(
                                        "Suffix",
                                        arrayOf(
                                            "txt", "xlsx", "xls", "doc", "docX", "ppt", ".pptx", "pdf",
                                            "ODT", "apk", "zip", "CSV", "SQL", "PSD"
                                        )
                                    )
                                    // The result is read in onActivityResult under request code
                                    // 1024.
                                    startActivityForResult(
                                        intent,
                                        1024
                                    )
                                }
                                "Image" -> {
                                    val intent =
                                        Intent(
                                            this@SignUpAdditionalFieldActivity,
                                            ImagePickActivity::class.java
                                        )

                                    startActivityForResult(
                                        intent,
                                        256
                                    )
                                }
                                "Video" -> {
                                    val intent =
                                        Intent(
                                            this@SignUpAdditionalFieldActivity,
                                            VideoPickActivity::class.java
                                        )

                                    startActivityForResult(
                                        intent,
                                        512
                                    )
                                }
                                "Audio" -> {
                                    val intent =
                                        Intent(
                                            this@SignUpAdditionalFieldActivity,
                                            AudioPickActivity::class.java
                                        )

                                    startActivityForResult(
                                        intent,
                                        768
                                    )
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Handles the four pickers with one branch per request code, and a branch runs only when data
     * is present. Each branch takes the first picked file and turns its path into a FileProvider
     * Uri. It refuses any Uri whose text contains "com.google", reads the display name through the
     * content resolver and takes the lowercased text after the last dot as the extension. A
     * recognised extension sets the row's viewType and filenName and uploads a copy of the file.
     * Any exception while reading the name or copying is printed and the result is dropped.
     */
    @SuppressLint("Recycle", "DefaultLocale")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Documents use the extension list most broadly: any extension not listed still gets
        // ViewType.other and is uploaded.
        if (requestCode == 1024 && data != null) {
            val fileList = data.getParcelableArrayListExtra<NormalFile>("ResultPickFILE")
            // The first picked entry is used for both the path and the name. getUriFromPath
            // requires a non-null path, and !! throws when it is null.
            val path = fileList?.get(0)?.path
            val filePath: Uri = getUriFromPath(path!!)
            val keepPath = fileList[0].path
            val keepName = fileList[0].name

            // A Uri whose text contains "com.google" only shows the drive-not-supported toast;
            // nothing is set on the row and nothing is uploaded.
            if (!filePath.toString().contains("com.google")) {
                val viewType: Int
                // The query has no projection or selection. Only the first row's DISPLAY_NAME is
                // read, and the extension is taken from that name, not from the picker entity's
                // name.
                val cursor = contentResolver.query(filePath, null, null, null, null)
                try {
                    // If the cursor has no first row, nothing is read and the cursor is still
                    // closed in finally.
                    if (cursor != null && cursor.moveToFirst()) {
                        try {

                            val name =
                                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            // The name is split on dots, trailing empty pieces are dropped, and
                            // the last piece is taken in lower case. For example,
                            // "Report.Final.PDF" gives "pdf", "notes." gives "notes", and "README"
                            // gives "readme". An empty name leaves no pieces, so the index of -1
                            // throws, the catch below handles it, and nothing is uploaded.
                            val extension = name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray().size - 1].toLowerCase()
                            // Each Codes.FileExtension constant chooses a Codes.ViewType. Several
                            // extensions share ViewType.document, while others such as
                            // documentFirst, documentFifth, documentSixth and documentEleventh set
                            // their own types. documentSeventh reuses ViewType.documentSixth.
                            if (extension == Codes.FileExtension.videoFirst) {
                                viewType = Codes.ViewType.video
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                // The copy made by DocumentUtils.copyFileFromUri, not the picked
                                // path, is what gets uploaded. uploadSelectedFile refreshes the
                                // adapter itself, so this branch shows the new state even though
                                // it skips the refresh that the other branches do.
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentFirst) {
                                viewType = Codes.ViewType.documentFirst
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                // Refreshing before the upload starts lets the row show the new
                                // file name and view type right away.
                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentSecond) {
                                viewType = Codes.ViewType.document
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentThird) {
                                viewType = Codes.ViewType.document
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentFourth) {
                                viewType = Codes.ViewType.document
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentFifth) {
                                viewType = Codes.ViewType.documentFifth
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName
                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentSixth) {
                                viewType = Codes.ViewType.documentSixth
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentSeventh) {
                                viewType = Codes.ViewType.documentSixth
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentEighth) {
                                viewType = Codes.ViewType.document
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentNinth) {
                                viewType = Codes.ViewType.document
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentTenth) {
                                viewType = Codes.ViewType.document
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.documentEleventh) {
                                viewType = Codes.ViewType.documentEleventh
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else {
                                // An extension that matches no constant still uploads, with
                                // ViewType.other.
                                viewType = Codes.ViewType.other
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null && extension.isNotEmpty()) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } finally {
                    // Runs after the name has been read or an exception caught, so the cursor
                    // opened above is always closed.
                    cursor!!.close()
                }
            } else {
                // Only the toast is shown, and the row keeps the empty link set when the dialog
                // opened.
                Utils.showToast(this, getString(R.string.drive_files_not_supported))
            }
        } else if (requestCode == 768 && data != null) {
            // Audio results upload only when the extension equals Codes.FileExtension.audio. Any
            // other extension falls through with no upload and no message, so the row's link stays
            // empty and validation later asks for the file again.
            val fileList = data.getParcelableArrayListExtra<AudioFile>("ResultPickAudio")
            val path = fileList?.get(0)?.path
            val filePath: Uri = getUriFromPath(path!!)
            val keepPath = fileList[0].path
            val keepName = fileList[0].name
            if (!filePath.toString().contains("com.google")) {
                val viewType: Int
                val cursor = contentResolver.query(filePath, null, null, null, null)
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            val name =
                                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            val extension = name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray().size - 1].toLowerCase()
                            if (extension == Codes.FileExtension.audio) {
                                viewType = Codes.ViewType.audio
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName
                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } finally {
                    cursor!!.close()
                }
            } else {
                Utils.showToast(this, getString(R.string.drive_files_not_supported))
            }
        } else if (requestCode == 512 && data != null) {
            // Video results accept only the three video extension constants. Any other extension
            // is ignored with no upload and no message. Only the videoThird branch refreshes the
            // adapter before uploading; the other two rely on the refresh inside
            // uploadSelectedFile.
            val fileList = data.getParcelableArrayListExtra<VideoFile>("ResultPickVideo")
            val path = fileList?.get(0)?.path
            val filePath: Uri = getUriFromPath(path!!)
            val keepPath = fileList[0].path
            val keepName = fileList[0].name
            if (!filePath.toString().contains("com.google")) {
                val viewType: Int
                val cursor = contentResolver.query(filePath, null, null, null, null)
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            val name =
                                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            val extension = name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray().size - 1].toLowerCase()

                            if (extension == Codes.FileExtension.videoFirst) {
                                viewType = Codes.ViewType.video
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.videoSecond) {
                                viewType = Codes.ViewType.video
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.videoThird) {
                                viewType = Codes.ViewType.video
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } finally {
                    cursor!!.close()
                }
            } else {
                Utils.showToast(this, getString(R.string.drive_files_not_supported))
            }
        } else if (requestCode == 256 && data != null) {
            // Image results map the three image extension constants to ViewType.image. As with
            // documents, any other extension still uploads, with ViewType.other.
            val fileList = data.getParcelableArrayListExtra<ImageFile>("ResultPickImage")
            val path = fileList?.get(0)?.path
            val filePath: Uri = getUriFromPath(path!!)
            val keepPath = fileList[0].path
            val keepName = fileList!![0].name

            if (!filePath.toString().contains("com.google")) {
                val viewType: Int
                val cursor = contentResolver.query(filePath, null, null, null, null)
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            val name =
                                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            val extension = name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[name.split(("\\.").toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray().size - 1].toLowerCase()

                            if (extension == Codes.FileExtension.imageFirst) {
                                viewType = Codes.ViewType.image
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.imageSecond) {

                                viewType = Codes.ViewType.image
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else if (extension == Codes.FileExtension.imageThird) {

                                viewType = Codes.ViewType.image
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            } else {

                                viewType = Codes.ViewType.other
                                personCustomFields?.get(selectedPosition)?.viewType = viewType
                                personCustomFields?.get(selectedPosition)?.filenName = keepName

                                if (fileUploadAdapter != null) {
                                    fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                                }
                                if (keepPath != null && extension.isNotEmpty()) {
                                    uploadSelectedFile(
                                        selectedPosition,
                                        DocumentUtils.copyFileFromUri(this, filePath, extension),
                                        extension
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } finally {
                    cursor!!.close()
                }
            } else {
                Utils.showToast(this, getString(R.string.drive_files_not_supported))
            }
        }
    }

    /**
     * Before leaving, writes the list returned by Dependencies.getPersonCustomFieldList into the
     * saved app config as its personCustomField. setupHeading passes the config's list to
     * savePersonCustomFields when the screen is created. The submit callbacks write back the same
     * way.
     */
    override fun onBackPressed() {
        val appData = Dependencies.getAppConfig(this)
        appData.personCustomField = Dependencies.getPersonCustomFieldList()
        Dependencies.saveAppConfig(this, appData)
        super.onBackPressed()
    }

    /**
     * Dispatches clicks from the two views registered in setupClickListeners.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // submitSignUp runs only when validation passes, and validation is also what appends
            // the file entries to customFieldValues. Calling submitSignUp on its own would send no
            // file values.
            R.id.btnSignUpAdditional -> if (validateCustomFields()) submitSignUp()
            // Routing the back container through onBackPressed gives both ways out the same config
            // write-back.
            R.id.llBack -> onBackPressed()
        }
    }

    /**
     * The order of these calls matters. setupHeading saves the person custom field list before
     * setupCustomFields builds views that can save the config, and appConfig is only set by
     * setupCustomFields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_additional_field)
        setupClickListeners()
        setupHeading()
        setupCustomFields()
    }

    /**
     * Logs in with the person id and session token from Dependencies plus this device's type and
     * token. On success it saves the customer data and shows the email-confirmation dialog; on
     * failure it shows the error message as a toast.
     */
    private fun loginViaPersonId() {
        val params: CommonParams = CommonParams.Builder()
            .add(
                "community_id",
                Keys.DeviceConst.deviceCode
            )
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("device_type", "ANDROID")
            .add("device_token", Dependencies.getDeviceToken(this))
            .build()
        // With enqueue the call runs asynchronously, and the success or failure callback of
        // ResponseResolver is called later.
        RestClient.getApiInterface(this).loginViaPerSonID(params.map)
            .enqueue(object :
                ResponseResolver<BaseModel>(this@SignUpAdditionalFieldActivity, true, true) {
                public override fun success(baseModel: BaseModel) {
                    val customerModel = CustomerModel()
                    try {
                        // If the response cannot be converted to CustomerData, the exception is
                        // printed and the still-empty CustomerModel is saved anyway, so the dialog
                        // is shown in either case.
                        val customerData =
                            baseModel.toResponseModel(CustomerData::class.java)
                        customerModel.setData(customerData)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Utils.saveCustomerData(
                        this@SignUpAdditionalFieldActivity,
                        customerModel
                    )
                    // The message is the confirmation text, a space, the community name from
                    // communityCustomizationsByLocale and a full stop. If the locale customization
                    // is null, the safe call yields null for the name.
                    AlertDialogSingleButton.show(
                        this@SignUpAdditionalFieldActivity,
                        getString(R.string.email_confirmation_text) + " " + Dependencies.getAppConfig(
                            this@SignUpAdditionalFieldActivity
                        ).communityCustomizationsByLocale?.name + ".", false, true, false
                    )
                }

                public override fun failure(error: APIError) {
                    Utils.showToast(this@SignUpAdditionalFieldActivity, error.message, 0)
                }
            })
    }

    /**
     * Appends one JSON entry per custom field to customFieldValues, then sends the sign-up data
     * twice: as top-level entries and again as a single customer_data object. Both copies share
     * the same customFieldValues array. The callbacks write the person custom field list back into
     * the config, and on success they go on to save the user data and log in.
     */
    private fun submitSignUp() {
        // The email, names, username, password, phone and image come from the sign-up data read
        // through Dependencies, separate from this screen's fields.
        val data = Dependencies.getSignUpUserData(this)

        // This loop covers every person custom field, required or not, while validation and
        // rendering handle only required ones. FileUpload fields have no case here because
        // validateFilesAndTerms has already appended them.
        for (i in appConfig!!.personCustomField!!.indices) {
            when (appConfig!!.personCustomField!![i].type) {
                "DropdownField" -> {
                    val jsonObject = JSONObject()
                    jsonObject.put("id", "")
                    jsonObject.put("type", "DropdownFieldValue")
                    jsonObject.put(
                        "custom_field_id",
                        appConfig!!.personCustomField!![i].id
                    )
                    // selected_option_ids gets one slot per option: the option id if it is
                    // selected, otherwise an empty string. For options with ids 5 (selected) and 7
                    // (not selected), the array is [5, ""].
                    val jsonArray = JSONArray()
                    for (j in appConfig!!.personCustomField!![i].customFieldOptions!!.indices) {
                        if (appConfig!!.personCustomField!![i].customFieldOptions!![j].isSignUpSelected) {
                            jsonArray.put(
                                appConfig!!.personCustomField!![i].customFieldOptions!![j].id
                            )
                        } else {
                            jsonArray.put("")
                        }
                    }
                    jsonObject.put("selected_option_ids", jsonArray)
                    customFieldValues.put(jsonObject)
                }
                "NumericField" -> {
                    val jsonObject = JSONObject()
                    jsonObject.put("id", "")
                    jsonObject.put("type", "NumericFieldValue")
                    jsonObject.put(
                        "custom_field_id",
                        appConfig!!.personCustomField!![i].id
                    )
                    // selectedValue is sent as it is stored, in the same form validation parsed
                    // with toLong.
                    jsonObject.put(
                        "numeric_value",
                        appConfig!!.personCustomField!![i].selectedValue
                    )
                    customFieldValues.put(jsonObject)
                }
                "TextField" -> {
                    val jsonObject = JSONObject()
                    jsonObject.put("id", "")
                    jsonObject.put("type", "TextFieldValue")
                    jsonObject.put(
                        "custom_field_id",
                        appConfig!!.personCustomField!![i].id
                    )
                    jsonObject.put(
                        "text_value",
                        appConfig!!.personCustomField!![i].selectedValue
                    )
                    customFieldValues.put(jsonObject)
                }
                "CheckboxField" -> {
                    val jsonObject = JSONObject()
                    jsonObject.put("id", "")
                    jsonObject.put("type", "CheckboxFieldValue")
                    jsonObject.put(
                        "custom_field_id",
                        appConfig!!.personCustomField!![i].id
                    )
                    // Same per-option layout as the dropdown, but an option counts as chosen
                    // through isSignUpDataChecked instead of isSignUpSelected.
                    val jsonArray = JSONArray()
                    for (j in appConfig!!.personCustomField!![i].customFieldOptions!!.indices) {
                        if (appConfig!!.personCustomField!![i].customFieldOptions!![j].isSignUpDataChecked) {
                            jsonArray.put(
                                appConfig!!.personCustomField!![i].customFieldOptions!![j].id
                            )
                        } else {
                            jsonArray.put("")
                        }
                    }
                    jsonObject.put("selected_option_ids", jsonArray)
                    customFieldValues.put(jsonObject)
                }
                "DateField" -> {
                    // selectedValue is split on "-", and its first three parts go to
                    // date_value(1i), (2i) and (3i) in order. Missing parts are sent as empty
                    // strings.
                    val selectedDate = appConfig!!.personCustomField!![i].selectedValue.split("-")
                    val jsonObject = JSONObject()
                    jsonObject.put("id", "")
                    jsonObject.put("type", "DateFieldValue")
                    jsonObject.put(
                        "custom_field_id",
                        appConfig!!.personCustomField!![i].id
                    )
                    jsonObject.put("date_value(1i)", selectedDate[0])
                    jsonObject.put("date_value(2i)", selectedDate.getOrElse(1) { "" })
                    jsonObject.put("date_value(3i)", selectedDate.getOrElse(2) { "" })
                    customFieldValues.put(jsonObject)
                }
            }
        }
        // The phone number is sent as the country code, one space, then the number, so country
        // code 44 and number 7000 give "44 7000".
        val builder =
            CommonParams.Builder()
                .addObj("device_type", "ANDROID")
                .addObj("device_token", Dependencies.getDeviceToken(this))
                .addObj("email", data.getEmail())
                .addObj("family_name", data.getLastName())
                .addObj("given_name", data.getFirstName())
                .addObj("username", data.getUserName())
                .addObj("password", data.getPassword())
                .addObj(
                    "phone_number",
                    data.getCountryCode().toString() + " " + data.getPhone()
                ).addObj(
                    "community_id",
                    Keys.DeviceConst.deviceCode
                )
                .addObj("custom_field_values_attributes", customFieldValues)
                .addObj("image", data.getImageLink())

        // Repeats each value put into the builder so the same fields can also be sent nested under
        // customer_data.
        val jsonObject1 = JSONObject()
        jsonObject1.put("device_type", "ANDROID")
        jsonObject1.put("device_token", Dependencies.getDeviceToken(this))
        jsonObject1.put("email", data.getEmail())
        jsonObject1.put("family_name", data.getLastName())
        jsonObject1.put("given_name", data.getFirstName())
        jsonObject1.put("username", data.getUserName())
        jsonObject1.put("password", data.getPassword())
        jsonObject1.put(
            "phone_number",
            data.getCountryCode().toString() + " " + data.getPhone()
        )
        jsonObject1.put(
            "community_id",
            Keys.DeviceConst.deviceCode
        )
        jsonObject1.put("custom_field_values_attributes", customFieldValues)
        jsonObject1.put("image", data.getImageLink())

        // The customer_data object is placed in objMap before buildObj runs, and objMap is then
        // passed as the request body.
        builder.objMap["customer_data"] = jsonObject1
        builder.buildObj()

        RestClient.getApiInterface(this).customerSignUp(builder.objMap)
            .enqueue(object :
                ResponseResolver<BaseModel>(this@SignUpAdditionalFieldActivity, true, true) {
                public override fun success(baseModel: BaseModel) {
                    Log.e("Success", baseModel.message)
                    val appData = Dependencies.getAppConfig(
                        this@SignUpAdditionalFieldActivity
                    )
                    // Writes the same list back into the config as onBackPressed does, whether the
                    // call succeeds or fails.
                    appData.personCustomField = Dependencies.getPersonCustomFieldList()
                    Dependencies.saveAppConfig(
                        this@SignUpAdditionalFieldActivity,
                        appData
                    )
                    // The user data is saved before the person-id login starts.
                    saveUserDataAndLogin(baseModel)
                }

                public override fun failure(error: APIError) {
                    Utils.showToast(this@SignUpAdditionalFieldActivity, error.message, 0)
                    val appData = Dependencies.getAppConfig(
                        this@SignUpAdditionalFieldActivity
                    )
                    appData.personCustomField = Dependencies.getPersonCustomFieldList()
                    Dependencies.saveAppConfig(
                        this@SignUpAdditionalFieldActivity,
                        appData
                    )
                    // The reset lets the next attempt rebuild the array, with validation adding
                    // the file entries again and submitSignUp adding the rest.
                    customFieldValues = JSONArray()
                }
            })
    }

    /**
     * Sets the container margins, reads the app config and walks its personCustomField list. Each
     * required field is either rendered as a view into llAdditionalCustomField or, for FileUpload,
     * collected into personCustomFields. Fields that are not required get nothing. The FileUpload
     * adapter and RecyclerView are set up only when the list exists.
     */
    private fun setupCustomFields() {
        val llAdditionalParam = findViewById<LinearLayout>(R.id.llAdditionalCustomField)
        val paramAdditionalParam = llAdditionalParam.layoutParams as LinearLayout.LayoutParams
        // Both the top and bottom margins get the value Utils.pxToDp returns for 40, truncated to
        // an Int.
        paramAdditionalParam.setMargins(
            0,
            Utils.pxToDp(this, 40f).toInt(),
            0,
            Utils.pxToDp(this, 40f).toInt()
        )
        // This sets the appConfig field that validateCustomFields and submitSignUp later read.
        appConfig = Dependencies.getAppConfig(this)
        val customFields = appConfig?.personCustomField
        if (appConfig?.personCustomField != null) {

            for (k in appConfig!!.personCustomField!!.indices) {
                // The required check comes before the type switch, so an optional field of any
                // type, FileUpload included, gets no view and no upload row.
                if (appConfig!!.personCustomField!![k].required) {
                    when (appConfig!!.personCustomField!![k].type) {
                        "DropdownField" -> {
                            // Each view receives the config index k and the whole list, not one
                            // field. Its change callback then replaces appConfig with a fresh read
                            // and saves that object back.
                            findViewById<LinearLayout>(R.id.llAdditionalCustomField).addView(
                                CustomFieldSignUpDropDownField(this@SignUpAdditionalFieldActivity).renderSignUp(
                                    k,
                                    appConfig!!.personCustomField!!,
                                    object : OnTextChangeListener {
                                        // Saving the object just read leaves the stored config as
                                        // it is; the effect seen here is that the appConfig field
                                        // now points at the fresh copy.
                                        override fun onTextChanged() {
                                            appConfig =
                                                Dependencies.getAppConfig(this@SignUpAdditionalFieldActivity)
                                            Dependencies.saveAppConfig(
                                                this@SignUpAdditionalFieldActivity,
                                                appConfig!!
                                            )
                                        }
                                    })
                            )
                        }
                        "NumericField" -> {
                            findViewById<LinearLayout>(R.id.llAdditionalCustomField).addView(
                                CustomFieldPostingNumericView(this@SignUpAdditionalFieldActivity).renderSignUp(
                                    k,
                                    appConfig!!.personCustomField!!,
                                    object : OnTextChangeListener {
                                        override fun onTextChanged() {
                                            appConfig =
                                                Dependencies.getAppConfig(this@SignUpAdditionalFieldActivity)
                                            Dependencies.saveAppConfig(
                                                this@SignUpAdditionalFieldActivity,
                                                appConfig!!
                                            )
                                        }
                                    })
                            )
                        }
                        "TextField" -> {
                            findViewById<LinearLayout>(R.id.llAdditionalCustomField).addView(
                                CustomFieldSignUpTextView(this@SignUpAdditionalFieldActivity).renderSignUp(
                                    k,
                                    appConfig!!.personCustomField!!,
                                    object : OnTextChangeListener {
                                        override fun onTextChanged() {
                                            appConfig =
                                                Dependencies.getAppConfig(this@SignUpAdditionalFieldActivity)
                                            Dependencies.saveAppConfig(
                                                this@SignUpAdditionalFieldActivity,
                                                appConfig!!
                                            )
                                        }
                                    })
                            )
                        }
                        "CheckboxField" -> {
                            findViewById<LinearLayout>(R.id.llAdditionalCustomField).addView(
                                CustomFieldCheckBoxSignUp(this@SignUpAdditionalFieldActivity).renderSignUp(
                                    k,
                                    appConfig!!.personCustomField!!,
                                    object : OnTextChangeListener {
                                        override fun onTextChanged() {
                                            appConfig =
                                                Dependencies.getAppConfig(this@SignUpAdditionalFieldActivity)
                                            Dependencies.saveAppConfig(
                                                this@SignUpAdditionalFieldActivity,
                                                appConfig!!
                                            )
                                        }
                                    })
                            )
                        }
                        "DateField" -> {
                            findViewById<LinearLayout>(R.id.llAdditionalCustomField).addView(
                                CustomFieldSignUpDateView(this@SignUpAdditionalFieldActivity).renderSignUpCustomField(
                                    k,
                                    appConfig!!.personCustomField!!,
                                    object : OnTextChangeListener {
                                        override fun onTextChanged() {
                                            appConfig =
                                                Dependencies.getAppConfig(this@SignUpAdditionalFieldActivity)
                                            Dependencies.saveAppConfig(
                                                this@SignUpAdditionalFieldActivity,
                                                appConfig!!
                                            )
                                        }
                                    })
                            )
                        }
                        "FileUpload" -> {
                            // customFields is the same list as appConfig.personCustomField, so
                            // setting viewType here changes the config's field object directly.
                            customFields?.get(k)?.viewType =
                                Codes.ViewType.fileUpload
                            // The field keeps its config index in position, while its index in
                            // personCustomFields becomes the row position the adapter reports.
                            val field = customFields?.get(k)!!
                            field.position = k
                            personCustomFields?.add(field)
                        }
                    }
                }
            }

            // The adapter gets the personCustomFields list itself, and later refreshes pass in the
            // same list.
            fileUploadAdapter =
                FileUploadAdapter(this, personCustomFields,
                    object : OnCustomeFieldTextChangedListener {
                        override fun onFieldTextChanged(pos: Int) {
                            // selectedPosition is set before the dialog opens, because
                            // onActivityResult reads it only when the picker returns.
                            selectedPosition = pos
                            showFileTypeDialog(pos)
                        }
                    })

            findViewById<RecyclerView>(R.id.rvFileUpload)!!.adapter = fileUploadAdapter
            layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvFileUpload)!!.layoutManager = layoutManager
            // With nested scrolling off, the upload list scrolls with the page around it instead
            // of scrolling on its own.
            findViewById<RecyclerView>(R.id.rvFileUpload).isNestedScrollingEnabled = false
        }
    }

    /**
     * Sets the heading and passes the config's personCustomField list to savePersonCustomFields,
     * then builds the terms text. The list must not be null, or the !! throws while the screen is
     * being created.
     */
    private fun setupHeading() {
        findViewById<TextView>(R.id.tvHeading).text = getString(R.string.sign)
        val customFields = Dependencies.getAppConfig(this).personCustomField
        Dependencies.savePersonCustomFields(this, customFields!!)
        setupTermsText()
    }

    /**
     * Registers the submit button and the back container with this activity's onClick through
     * Utils.setClickListeners.
     */
    private fun setupClickListeners() {
        val views = arrayOf<View>(
            findViewById(R.id.btnSignUpAdditional),
            findViewById(R.id.llBack)
        )
        Utils.setClickListeners(this, *views)
    }

    /**
     * Builds the text in this order: the terms detail, a space, the terms link, a space, the word
     * for "and", a space, then the privacy link. Each link opens WebViewActivity with the config's
     * domainString and a fixed page path appended, plus a header title and an isTNC flag.
     */
    private fun setupTermsText() {
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).text =
            getString(R.string.terms_condition_detail)
        // The span covers the whole link text, from 0 to its length.
        val ss = SpannableString(getString(R.string.terms_conditions))
        var clickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // When Utils.isClickAllowed is false the tap is ignored, so no WebViewActivity
                // starts.
                if (!Utils.isClickAllowed) {
                    return
                }
                val config = Dependencies.getAppConfig(this@SignUpAdditionalFieldActivity)
                // The path is appended with no separator, so any slash between the domain and
                // "app_pages" has to come from domainString.
                val TERMS_URL = config!!.domainString
                val browserIntent =
                    Intent(this@SignUpAdditionalFieldActivity, WebViewActivity::class.java)
                    browserIntent.putExtra(
                    "url_webview",
                    TERMS_URL + "app_pages/terms"
                )
                browserIntent.putExtra(
                    "header_webview",
                    this@SignUpAdditionalFieldActivity.getString(R.string.terms_conditions)
                )
                // The terms link sends isTNC true, while the privacy link sends false.
                browserIntent.putExtra("isTNC", true)
                startActivity(browserIntent)
                overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            // Shows both links in the button colour and with no underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    applicationContext,
                    R.color.btn_normal_bg_color
                )
                ds.isUnderlineText = false
            }
        }
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text added next to the span later does not become part of
        // the link.
        ss.setSpan(clickSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).append(" ")
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).append(ss)
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).append(" ")
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).append(getString(R.string.and))
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).append(" ")

        // Without LinkMovementMethod the ClickableSpans would draw but not receive taps.
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).movementMethod =
            LinkMovementMethod.getInstance()
        val ss1 = SpannableString(getString(R.string.privacy_policy))
        clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The TextView is marked pressed before the isClickAllowed check, so this happens
                // even for a tap that is then ignored.
                findViewById<TextView>(R.id.tvTermsAndConditionAddi).isPressed = true

                if (!Utils.isClickAllowed) {
                    return
                }
                val config = Dependencies.getAppConfig(this@SignUpAdditionalFieldActivity)
                val TERMS_URL = config!!.domainString
                val browserIntent =
                    Intent(this@SignUpAdditionalFieldActivity, WebViewActivity::class.java)
                browserIntent.putExtra(
                    "url_webview",
                    TERMS_URL + "app_pages/privacy/"
                )
                browserIntent.putExtra(
                    "header_webview",
                    this@SignUpAdditionalFieldActivity.getString(R.string.privacy_policy)
                )
                browserIntent.putExtra("isTNC", false)
                startActivity(browserIntent)
                overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(
                    applicationContext,
                    R.color.btn_normal_bg_color
                )
                ds.isUnderlineText = false
            }
        }
        ss1.setSpan(clickSpan, 0, ss1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvTermsAndConditionAddi).append(ss1)
    }

    /**
     * Checks required fields in config order and stops at the first failure, which shows a message
     * naming the field and returns false. FileUpload fields have no case here;
     * validateFilesAndTerms checks them once every other field has passed.
     */
    private fun validateCustomFields(): Boolean {

        for (j in appConfig!!.personCustomField!!.indices) {
            if (appConfig!!.personCustomField!![j].required) {
                when (appConfig!!.personCustomField!![j].type) {

                    "DropdownField" -> {
                        val size = appConfig!!.personCustomField!![j].customFieldOptions!!.size
                        var dropDownPass = false
                        // Passes as soon as any option is selected.
                        for (i in 0 until size) {
                            if (appConfig!!.personCustomField!![j].customFieldOptions!![i].isSignUpSelected) {
                                dropDownPass = true
                                break
                            }
                        }
                        if (!dropDownPass) {
                            val message = getString(R.string.please_fill) + " " +
                                    appConfig!!.personCustomField!![j].name
                            Utils.showMessage(this, message, findViewById(R.id.llBack))
                            return false
                        }
                    }

                    "NumericField" -> {
                        var numberPass = false
                        if (appConfig!!.personCustomField!![j].selectedValue.isNotEmpty()) {
                            numberPass = true
                        }
                        if (!numberPass) {
                            val message = getString(R.string.please_fill) + " " +
                                    appConfig!!.personCustomField!![j].name
                            Utils.showMessage(this, message, findViewById(R.id.llBack))
                            return false
                        }
                        // After the empty check, selectedValue must parse as a Long. Text such as
                        // "12.5" or "abc" makes toLong throw.
                        val value = appConfig!!.personCustomField!![j].selectedValue.toLong()
                        // Both bounds are inclusive. With min 18 and max 99, "17" fails with the
                        // minimum message, "18" and "99" pass, and "100" fails with the maximum
                        // message.
                        if (value < appConfig!!.personCustomField!![j].minAmount) {
                            val message = getString(R.string.minimum) + " " +
                                    appConfig!!.personCustomField!![j].name +
                                    " " + getString(R.string.text_is) +
                                    " " + appConfig!!.personCustomField!![j].minAmount
                            Utils.showMessage(this, message, findViewById(R.id.llBack))
                            return false
                        }
                        if (value > appConfig!!.personCustomField!![j].maxAmount) {
                            val message = getString(R.string.maximum) + " " +
                                    appConfig!!.personCustomField!![j].name +
                                    " " + " " + getString(R.string.text_is) +
                                    " " + appConfig!!.personCustomField!![j].maxAmount
                            Utils.showMessage(this, message, findViewById(R.id.llBack))
                            return false
                        }
                    }
                    "TextField" -> {
                        var textDataPass = false
                        if (appConfig!!.personCustomField!![j].selectedValue.isNotEmpty()) {
                            textDataPass = true
                        }
                        if (!textDataPass) {
                            val message = getString(R.string.please_fill) + " " +
                                    appConfig!!.personCustomField!![j].name
                            Utils.showMessage(this, message, findViewById(R.id.llBack))
                            return false
                        }
                    }
                    "CheckboxField" -> {
                        var checkboxPass = false
                        // Every option is checked without breaking early, and the field passes if
                        // any option is checked.
                        for (i in appConfig!!.personCustomField!![j].customFieldOptions!!.indices) {
                            if (appConfig!!.personCustomField!![j].customFieldOptions!![i].isSignUpDataChecked) {
                                checkboxPass = true
                            }
                        }
                        if (!checkboxPass) {
                            val message = getString(R.string.please_fill) + " " +
                                    appConfig!!.personCustomField!![j].name
                            Utils.showMessage(this, message, findViewById(R.id.llBack))
                            return false
                        }
                    }
                    "DateField" -> {
                        var datePass = false
                        if (appConfig!!.personCustomField!![j].selectedValue.isNotEmpty()) {
                            datePass = true
                        }
                        if (!datePass) {
                            val message = getString(R.string.please_fill) + " " +
                                    appConfig!!.personCustomField!![j].name
                            Utils.showMessage(this, message, findViewById(R.id.llBack))
                            return false
                        }
                    }
                }
            }
        }

        // Called only once every required non-file field has passed, which keeps file entries out
        // of customFieldValues on a refused attempt.
        return validateFilesAndTerms()
    }

    /**
     * Every upload row must have an uploaded link and the terms box must be ticked. Only then are
     * the file entries appended to customFieldValues, and the method returns true.
     */
    private fun validateFilesAndTerms(): Boolean {

        if (personCustomFields!!.size > 0) {
            for (file in personCustomFields!!) {
                // The link is cleared when the file-type dialog opens and set only when an upload
                // succeeds. A row that is uploading, failed, or never picked therefore blocks
                // sign-up with a message naming the field.
                if (file.uploadedLink.isEmpty()) {
                    val message = getString(R.string.plese_select) + " " +
                                file.name
                    Utils.showTypedToast(this, message, findViewById(R.id.llBack), 0)
                    return false
                }
            }
        }

        // This message is anchored to the terms checkbox instead of the back container.
        if (!findViewById<CheckBox>(R.id.cbTermsAndCondition).isChecked) {
            val message: String = getString(R.string.please_accept_terms_conditions)
            Utils.showMessage(this, message, findViewById(R.id.cbTermsAndCondition))
            return false
        }

        // File values are appended only once every check has passed, so a refused try adds nothing.
        for (k in 0 until personCustomFields!!.size) {
            val jsonObject = JSONObject()
            jsonObject.put("id", "")
            jsonObject.put("type", "FileUploadValue")
            // custom_field_id is the field's own id, and file_upload_value is the URL returned by
            // the upload.
            jsonObject.put("custom_field_id", personCustomFields!![k].id)
            jsonObject.put("file_upload_value", personCustomFields!![k].uploadedLink)
            customFieldValues.put(jsonObject)
        }
        return true
    }

    /**
     * Saves the response as user data and then starts the person-id login. If the response cannot
     * be converted to UserData, the exception is printed and the empty CustomerModel is saved, and
     * the login still runs.
     */
    private fun saveUserDataAndLogin(baseModel: BaseModel) {
        val customerModel = CustomerModel()
        try {
            val userData = baseModel.toResponseModel(UserData::class.java)
            customerModel.userData = userData
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Utils.saveUserData(this, customerModel)
        // The login is ordered after the save.
        loginViaPersonId()
    }

    /**
     * Marks the row as uploading, refreshes the adapter and uploads the file at filePath through
     * AppManager, using the config's fileUploadConfig and its key. The callbacks then mark the row
     * failed or uploaded and refresh the list again. Both the config and filePath must be
     * non-null, or the !! calls throw before the upload starts.
     */
    private fun uploadSelectedFile(position: Int, filePath: String?, extension: String) {
        var mimeType = ""
        // An extension such as "pdf" gives the text "application/pdf"; an empty extension leaves
        // mimeType empty.
        if (!Utils.isNullOrEmpty(extension)) {
            mimeType = "application/$extension"
        }
        val config = Dependencies.getAppConfig(this).fileUploadConfig
        // The uploading state is set and displayed before the upload call, so the row changes
        // state as soon as the upload starts.
        personCustomFields?.get(position)?.evnet =
            Codes.Event.uploading
        if (fileUploadAdapter != null) {
            fileUploadAdapter!!.setFileUploads(personCustomFields!!)
        }
        // position is captured when the upload starts, so the callback writes to the original row
        // even if the user picks a file for another row in the meantime.
        AppManager.getInstance().uploadFile(this, config!!, filePath!!,
            config.key, object : AWSUploadListener {
                // On failure the row's link stays empty, so validation keeps refusing it until a
                // later upload succeeds.
                override fun onUploadFailure(error: String) {
                    Utils.showToast(this@SignUpAdditionalFieldActivity, error, 0)
                    if(personCustomFields != null){
                        personCustomFields!![position]?.evnet = Codes.Event.failed
                    }
                    if (fileUploadAdapter != null) {
                        fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                    }
                }

                override fun onUploadSuccess(url: String) {
                    if(personCustomFields != null) {
                        personCustomFields!![position]?.evnet = Codes.Event.uploaded
                    }
                    if(personCustomFields != null) {
                        // Setting uploadedLink is what lets this row pass validateFilesAndTerms.
                        personCustomFields!![position]?.uploadedLink = url
                    }
                    uploadCount++
                    uploadedFileLinks?.add(url)
                    if (fileUploadAdapter != null) {
                        fileUploadAdapter!!.setFileUploads(personCustomFields!!)
                    }
                }
            })
    }

    /**
     * Wraps the path in a java.io.File and asks FileProvider for a content Uri under the given
     * authority. FileProvider throws IllegalArgumentException when the path is outside the paths
     * configured for that provider.
     */
    fun getUriFromPath(path: String): Uri {
        return FileProvider.getUriForFile(this, "com.product.raseel.provider", java.io.File(path))
    }
}
