package com.talreRix.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.kbeanie.multipicker.api.entity.ChosenImage
import com.product.raseel.R as AppR
import com.bridenia.utility.Utils
import com.talreRix.CustomView.DropDownAdapter
import com.talreRix.R
import com.talreRix.Utility.ImageChooser
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.dialog.DottedProgressDialog
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.ImageListItem
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.MultipartParams
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

import java.io.File
import java.text.SimpleDateFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The edit-listing screen handles a picked image, uploads it as a multipart POST to the image
 * bucket, and builds one view per custom field into rlCustomFieldPosting.
 */
class EditListingActivity : BaseActivity(), View.OnClickListener,
        ImageChooser.OnImageSelectListener, OnSelectDateListener {

    private lateinit var productDescription: ProductDescription

    private var isEditing = false
    private lateinit var imageChooser: ImageChooser

    var imageCount: Int = 0

    private var categories: ArrayList<Category> = ArrayList()
    private var selectedIds: ArrayList<Int> = ArrayList()

    private val dateFormat2 = SimpleDateFormat("yyyy-MM-dd")

    //Custom Fields
    var editIndex: Int = -1

    /**
     * customFieldOptions holds dropdown answers, customFieldSelections holds single-line text, and
     * defaultValues holds multi-line text. All three are keyed by field id as a string.
     */
    var customFieldOptions: HashMap<String, String> = HashMap()
    var customFieldSelections: HashMap<String, String> = HashMap()
    private var customFieldTexts: HashMap<String, String> = HashMap()
    var defaultValues: HashMap<String, String> = HashMap()

    private var hasCustomFields = false

    @SuppressLint("SetTextI18n")
    private fun updateSecurityDepositVisibility(isExpiration: Boolean) {
        // The deposit row shows only when the listing has custom fields and isExpiration is true.
        // productDescription must be set before the visible branch runs.
        if (!hasCustomFields || !isExpiration) {
            findViewById<LinearLayout>(R.id.securityLLE).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.securityLLE).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.securityETE).setText("" + productDescription.securityDeposit)
        }
    }

    override fun onImagesSelected(images: List<ChosenImage>) {
        if (images.isNotEmpty()) {
            try {
                // Only the first chosen image is uploaded, and any others are ignored.
                val selected = images[0]
                val path = selected.originalPath
                // An empty or null path is dropped without showing any message.
                if (path != null && !path.equals("", ignoreCase = true))
                    uploadImage(path)
            } catch (e: Exception) {
                Utils.showMessage(this, getString(AppR.string.please_try_again), findViewById<RelativeLayout>(R.id.llBack))

            }
        } else {
            Utils.showMessage(this, getString(AppR.string.please_try_again), findViewById<RelativeLayout>(R.id.llBack))

        }
    }

    private fun uploadImage(path: String) {
        // The dialog stays up until the request ends, and both onResponse and onFailure dismiss
        // it.
        DottedProgressDialog.show(this)

        val imageConfig = Dependencies.getImageConfig(this)
        // The object key repeats the counter twice. With imageCount 2 it is "<key>2custom2.png". A
        // null config field makes a !! throw here, and the catch in onImagesSelected turns that
        // into the retry message.
        val params = MultipartParams.Builder()
                .add("key", imageConfig.key!! + imageCount + "custom" + imageCount + ".png")
                .add("acl", imageConfig.acl!!)
                .add("policy", imageConfig.policy!!)
                .add("signature", imageConfig.signature!!)
                .add("AWSAccessKeyId", imageConfig.awsAccessKeyId!!)
                .add("success_action_status", imageConfig.successActionStatus!!)
                .add("CONTENT-TYPE", "image/png")
                .addFile("file", File(path))
                .add("community_id", Keys.DeviceConst.getCommunityId())
                .build()
        RestClient.getImageUploadInterface(imageConfig.bucketUrl).updateProfilePic(params.map)
                .enqueue(object : Callback<Void?> {
                    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                        DottedProgressDialog.dismiss()
                        Log.d("Yahoo", "" + imageConfig.key!! + imageCount + "custom" + imageCount + ".png")
                        // Advance the counter so the next upload gets a new file name
                        ++imageCount
                        val item = ImageListItem()
                        // The counter was already advanced above, so imageCount - 1 recovers the
                        // index used in the uploaded key. For example, the first upload sends
                        // "<key>0custom0.png", imageCount becomes 1, and the item is built with 0.
                        item.imageUrl = imageConfig.bucketUrl + imageConfig.key!! + (imageCount - 1) + "custom" + (imageCount - 1) + ".png"
                        item.position = imageCount - 1
                        item.fileName = "custom" + (imageCount - 1) + ".png"
                        addImageItem(item)
                    }

                    override fun onFailure(call: Call<Void?>, t: Throwable) {
                        Log.d("Failed", t.message)
                        Utils.showTypedToast(this@EditListingActivity, getString(AppR.string.something_went_wrong), findViewById<RelativeLayout>(R.id.llBack), 0)
                        DottedProgressDialog.dismiss()
                    }
                })
    }

    private fun addDropDownField(data: ListingCustomField) {
        val drop = LayoutInflater.from(this).inflate(AppR.layout.layout_custom_field_posting_drop_down_view, null)
        drop.findViewById<TextView>(R.id.tvCustomFieldLabel).text = data.name
        drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).isEnabled = true
        drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).isClickable = true
        drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag = data.id

        if (data.required) {
            Utils.setRequiredLabel(drop.findViewById<TextView>(R.id.tvCustomFieldLabel), drop.findViewById<TextView>(R.id.tvCustomFieldLabel).text.toString())
        }

        if (data.finalValue != null && data.finalValue!!.isNotEmpty()) {
            setSelectedOptionId(data.optionSelectedIds!![0])
            // For dropdowns the map stores the chosen option id as a string, keyed by the field id
            // tag.
            customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = editIndex.toString()
        } else {
            customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = getString(AppR.string.selectone)
        }

        // editIndex is shared by every dropdown and holds the option id from the most recent
        // setSelectedOptionId call. If option ids repeat, indexOfLast picks the last match.
        val selectedIndex = data.customFieldOptions?.indexOfLast { it -> it.id == editIndex } ?: -1

        // One extra slot holds the "select one" placeholder at index 0, so option i sits at
        // items[i + 1]. Three options give four items.
        var items: Array<String> = Array(data.customFieldOptions!!.size + 1) { _ -> "" }
        items[0] = getString(AppR.string.selectone)

        if (data.customFieldOptions != null) {
            for (i in 0 until data.customFieldOptions!!.size) {
                items[i + 1] = data.customFieldOptions!![i].title

            }
        }

        val adapter = DropDownAdapter(this, AppR.layout.layout_custom_field_drop_down_posting_list_item, items.toList())

        drop.findViewById<Spinner>(R.id.spnCustomFieldValues).adapter = adapter

        if (selectedIndex != -1) {
            // Add 1 to skip the placeholder at spinner position 0.
            drop.findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(selectedIndex + 1)
        } else {
            drop.findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(0)

        }

        drop.findViewById<Spinner>(R.id.spnCustomFieldValues).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                drop.findViewById<TextView>(R.id.tvDropDownValue).text = items[position]
                drop.findViewById<TextView>(R.id.tvDropDownValue).setTextColor(ContextCompat.getColor(this@EditListingActivity, AppR.color.black))
                // Position 0 is the placeholder. Storing the selectone string marks the field as
                // having no choice.
                if (position == 0) {
                    customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = getString(AppR.string.selectone)

                } else {
                    // Subtract 1 to map the spinner position back to the option list, which has no
                    // placeholder.
                    setSelectedOptionId(data.customFieldOptions!![position - 1].id!!)
                    customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = editIndex.toString()

                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Tapping the visible value row opens the hidden spinner's list.
        drop.findViewById<RelativeLayout>(R.id.rlDropDownVal).setOnClickListener { drop.findViewById<Spinner>(R.id.spnCustomFieldValues).performClick() }
        findViewById<LinearLayout>(R.id.rlCustomFieldPosting).addView(drop)

    }
    /**
     * This stores an option id, not a list position, despite the editIndex name.
     */
    fun setSelectedOptionId(id: Int) {
        editIndex = id
    }
    private fun addSingleLineCustomField(data: ListingCustomField) {
        val drop = LayoutInflater.from(this).inflate(AppR.layout.layout_custom_field_two_textview, null)
        drop.findViewById<TextView>(R.id.tvCustomFieldHeadName).text = data.name
        // The tag must be a String because the text watcher below casts it with as String.
        drop.findViewById<EditText>(R.id.etCustomFieldValue).tag = data.id.toString()
        drop.findViewById<EditText>(R.id.etCustomFieldValue).setSingleLine(true)
        if (data.finalValue != null && data.finalValue!!.isNotEmpty()) {
            drop.findViewById<EditText>(R.id.etCustomFieldValue).setText(data.finalValue!![0])
            customFieldSelections[data.customFieldId.toString()] = data.finalValue!![0]

        } else {
            customFieldSelections[data.id.toString()] = ""
        }
        if (data.required) {
            Utils.setRequiredLabel(drop.findViewById<TextView>(R.id.tvCustomFieldHeadName), drop.findViewById<TextView>(R.id.tvCustomFieldHeadName).text.toString())
        }
        drop.findViewById<EditText>(R.id.etCustomFieldValue).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The tag was set as a String from data.id, so this cast holds. The map is
                // rewritten on every keystroke.
                customFieldSelections[drop.findViewById<EditText>(R.id.etCustomFieldValue).tag as String] = s.toString()
            }

        })
        findViewById<LinearLayout>(R.id.rlCustomFieldPosting).addView(drop)
    }

    private fun addMultiLineCustomField(data: ListingCustomField) {
        val finalView = LayoutInflater.from(this).inflate(AppR.layout.layout_custom_field_two_textview, null)
        finalView.findViewById<TextView>(R.id.tvCustomFieldHeadName).text = data.name
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).tag = data.id.toString()
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).setBackgroundResource(AppR.drawable.drawable_search_background)
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).setPadding(23, 23, 15, 15)
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).gravity = Gravity.TOP
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).hint = getString(AppR.string.enter_here) + " " + data.name
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).minLines = 3
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).minLines = 8

        if (data.finalValue != null) {
            if (data.finalValue!!.isNotEmpty()) {
                finalView.findViewById<EditText>(R.id.etCustomFieldValue).setText(data.finalValue!![0])
                defaultValues[data.customFieldId.toString()] = data.finalValue!![0]
            } else {
                defaultValues[data.id.toString()] = ""
            }
        } else {
            defaultValues[data.id.toString()] = ""
        }
        if (data.required) {
            Utils.setRequiredLabel(finalView.findViewById<TextView>(R.id.tvCustomFieldHeadName), finalView.findViewById<TextView>(R.id.tvCustomFieldHeadName).text.toString())
        }

        finalView.findViewById<EditText>(R.id.etCustomFieldValue).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The map is keyed by the String tag set from data.id and is updated on every text
                // change.
                defaultValues[finalView.findViewById<EditText>(R.id.etCustomFieldValue).tag as String] = s.toString()
            }

        })
        findViewById<LinearLayout>(R.id.rlCustomFieldPosting).addView(finalView)

    }
}
