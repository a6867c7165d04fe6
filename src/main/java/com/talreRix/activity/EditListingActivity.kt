package com.talreRix.activity

import android.location.Location
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.ImageChooser
import com.talreRix.adapters.PostingImageAdapter
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.ImageListItem
import com.talreRix.models.product.ProductDescription
import com.talreRix.structure.BaseActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.builders.DatePickerBuilder
import com.talreRix.dialog.DialogWithListAndRadioButton
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.PostListingLocalResponse.Listing
import com.talreRix.models.PostListingLocalResponse.OriginLocAttributes
import com.talreRix.models.PostListingLocalResponse.PostListingResponse
import com.talreRix.models.PostListingLocalResponse.Unit
import kotlinx.android.synthetic.main.activity_edit_listing.*
import java.util.ArrayList
import java.util.HashMap
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.talreRix.R.id
import com.talreRix.appdata.Dependencies
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.Utility.ImageChooser.OnImageSelectListener
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.listeners.OnImageAddedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.models.product.ListingBlockdate
import android.content.Intent
import android.os.Bundle
import com.talreRix.Utility.Transition
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.Utility.placeapi.LatLngModel
import com.talreRix.models.BaseModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.Toast
import com.talreRix.Utility.DateUtils
import android.annotation.SuppressLint
import android.view.Gravity
import android.widget.AdapterView
import android.widget.Spinner
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.product.raseel.R as AppR
import com.talreRix.CustomView.DropDownAdapter
import com.talreRix.dialog.DottedProgressDialog
import com.talreRix.retrofit2.MultipartParams
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.app.Activity
import android.app.DatePickerDialog
import com.talreRix.models.AppConfig.ImageConfig
import android.widget.DatePicker
import com.talreRix.adapters.postingCustomFieldAdapter.CustomFieldPostingCheckBoxAdapter
import com.talreRix.plugin.CustomGridLayoutManager


/**
 * Edit screen for an existing listing. productDescription must be assigned before populateFields
 * runs.
 * Screen for editing an existing listing. It handles image selection and blocked-date picking
 * through its callbacks.
 * The edit-listing screen handles a picked image, uploads it as a multipart POST to the image
 * bucket, and builds one view per custom field into rlCustomFieldPosting.
 */
// Activity for editing a listing. Holds the form state and builds the JSON payloads
// for the blocked dates and the custom fields.
class EditListingActivity : BaseActivity(), View.OnClickListener,
    ImageChooser.OnImageSelectListener, OnSelectDateListener {
    /**
     * Assigned in onCreate from the product_detail extra when is_edit_listing is set.
     * populateFields, loadCategories, loadSubCategories, applyListingShape and submitEditedListing
     * all read it afterwards.
     */
    lateinit var productDescription: ProductDescription
    private var imagePath: String? = null
    /**
     * Units of the listing shape now in use. loadSubCategories sets it for the product's own shape
     * and request code 11 sets it for a newly picked shape; showUnitDialog lists it and
     * applyListingShape picks listingUnit from it.
     */
    private var listingUnits: ArrayList<ListingUnit>? = null
    private var deleteImages = false
    /**
     * Counter built into each uploaded file name. It starts at 0 and goes up only after a
     * successful upload, so the first upload is stored under the config key followed by
     * "0custom0.png", the next under "1custom1.png".
     */
    var imageCount = 0
    /**
     * Items shown in rvImagePosting. setupImageList always appends an add-image tile
     * (isFirstImage) as the last entry, addImage inserts new uploads before that tile, and
     * submitEditedListing sends every entry except the last.
     */
    var imageItems: ArrayList<ImageListItem>? = null
    var imageAdapter: PostingImageAdapter? = null
    private var mPickLocation = false
    /**
     * Decides whether submitEditedListing sends any delivery methods: pickup and shipping are
     * added to delivery_methods only while this is true. populateFields sets it from the product's
     * shippingEnabled, every picker result resets it to false, and validateForm recomputes it just
     * before collectListing.
     */
    private var inventoryTracked = false
    private val allCategories: ArrayList<Category> = ArrayList()
    /**
     * Listing shapes of the current category or subcategory. loadSubCategories replaces its
     * contents through getListingShapes3, and the listing type picker receives it under the
     * ListingType key.
     */
    private val listingShapes: ArrayList<ListingShape> = ArrayList()
    /**
     * Latitude and longitude come from the product in populateFields and from the place search
     * result (request code 1). collectListing sends both as strings.
     */
    private var location = Location("")
    /**
     * Ids of ticked checkbox options, shared by every CheckboxField. addCustomField adds the saved
     * ids and the adapter callback adds or removes ids as boxes are toggled. Nothing in this class
     * clears the list, so ids from fields shown earlier stay in it; buildCustomFieldsJson filters
     * it per field.
     */
    var selectedIds: ArrayList<Int>? = ArrayList()
    /**
     * Set from appConfig.hideExpirationDate once categories load. While it is false, the expiry
     * date row is shown and marked required, validateForm refuses an empty expiryDate, and
     * submitEditedListing sends valid_until.
     */
    private var canSelectUnit = true


    /**
     * Days the listing is blocked, as Calendars. setBlockedDates2 rebuilds it from server data,
     * onDatesSelected appends picks, removeBlockedDate drops one by index, and showDatePicker
     * passes it as disabled days so a blocked day cannot be picked a second time.
     */
    var blockedDates: ArrayList<Calendar>? = ArrayList()

    // Formats the blocked dates as yyyy-MM-dd strings, skipping empty results.
    fun getBlockDatesJson(): JSONArray {
        // Dates keep the order of blockedDates. Both collectListing and submitEditedListing call
        // this method, and submitEditedListing's result is the one placed under blocked_dates.
        val blockDatesJson = JSONArray()
        for (i in blockedDates!!.indices) {
            // dateFormat2 is pinned to English like dateFormat, so the digits stay ASCII.
            val dateStr: String = dateFormat2.format(blockedDates!!.get(i).time)
            if (dateStr.length > 0) {
                blockDatesJson.put(dateStr)
            }
        }

        return blockDatesJson
    }


    /**
     * Locale.ENGLISH keeps the yyyy-MM-dd digits parseable whatever the device locale is.
     * Locale.ENGLISH keeps digits and separators the same whatever the device locale.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Pinned to English like dateFormat above.
     */
    val dateFormat2 = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    var isEdited = false
    var isUpdated = false
    /**
     * buildCustomFieldsJson sets this to false on entry and to true only when every field passes.
     * validateForm reads it after its own call to decide whether to go on to collectListing.
     */
    var isValidating = false

    /**
     * Date custom field id, as a string, to its date in yyyy-MM-dd form. addDateCustomField stores
     * saved dates here and showDatePicker(EditText) stores picks under the tag of the edit text.
     */
    var customFieldValues: HashMap<String, String> = HashMap()
    /**
     * NumericField id to its current text. addNumericCustomField seeds the entry and its
     * TextWatcher keeps it in step with the edit text.
     */
    var customFieldTexts: HashMap<String, String> = HashMap()
    /**
     * Option id most recently passed to setSelectedOptionId by any dropdown. addDropDownField
     * copies it into customFieldOptions right after each selection, so each dropdown's entry holds
     * the id that was current when that dropdown last changed.
     */
    var editIndex = -1

    /**
     * DropdownField id to the chosen option id as a string, or to the selectone placeholder text
     * while nothing real is chosen.
     */
    var customFieldOptions: HashMap<String, String> = HashMap()
    /**
     * TextField id to its text; filled by addSingleLineCustomField and its text watcher.
     */
    var customFieldSelections: HashMap<String, String> = HashMap()
    /**
     * DescriptionField id to its text; filled by addMultiLineCustomField and its text watcher.
     */
    var defaultValues: HashMap<String, String> = HashMap()


    // This method builds the custom fields json object off the entered values.
    // If a field is missing or out of range, it lets the user know and returns null.
    fun buildCustomFieldsJson(): JSONObject? {
        // Maps each field id, as a string, to its value. Fields are visited in customFields order,
        // and the first failing field shows its message and stops the build, so only one message
        // appears per attempt.
        val emptyObject = JSONObject()
        isValidating = false
        // customFields is the list last given to showCustomFields, so the check covers exactly the
        // fields now on screen.
        for (i in customFields!!.indices) {
            val type = customFields?.get(i)!!.type
            when (type) {
                "NumericField" -> {

                    // A NumericField with no numeric text is refused only when it is required; an
                    // optional one is left out.
                    if (!customFieldTexts.isEmpty()) {
                        // Keys match field ids: a saved value is stored under customFieldId, which
                        // restoreCustomFieldValues copies only from a saved value whose id equals
                        // the field id. A field with no saved value is stored under its own id.
                        if (customFieldTexts.containsKey(customFields!![i].id.toString())
                        ) {
                            val text: String = customFieldTexts.getValue(customFields!![i].id.toString())
                            if (customFields!![i].required) {
                                if (text.isNullOrEmpty() || text == "") {
                                    val value: String =
                                        customFields!![i].name + " " + this.getString(R.string.is_required)
                                    Utils.showMessage(
                                        this,
                                        value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                                    )
                                    return null
                                } else if (customFields!![i].min!! > text.toDouble() || customFields!![i].max!! < text.toDouble()) {
                                    val value: String =
                                        customFields!![i].name + " " + this.getString(R.string.should_be_between) + " " + customFields!![i].min + " - " + customFields!![i].max
                                    Utils.showMessage(
                                        this,
                                        value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                                    )
                                    return null
                                } else {
                                    emptyObject.put(customFields!![i].id.toString(), text)
                                }
                            } else if (!text.isNullOrEmpty() && text != "" && (customFields!![i].min!! > text.toDouble() || customFields!![i].max!! < text.toDouble())) {
                                val value: String =
                                    customFields!![i].name + " " + this.getString(R.string.should_be_between) + " " + customFields!![i].min + " - " + customFields!![i].max
                                Utils.showMessage(
                                    this,
                                    value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                                )
                                return null
                            } else {
                                // An optional field whose text is empty also reaches this branch
                                // and is sent as an empty string.
                                emptyObject.put(customFields!![i].id.toString(), text)
                            }
                        } else if (customFields!![i].required) {
                            val value: String =
                                customFields!![i].name + " " + this.getString(R.string.is_required)
                            Utils.showMessage(
                                this,
                                value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                            )
                            return null
                        }
                    } else if (customFields!![i].required) {
                        val value: String =
                            customFields!![i].name + " " + this.getString(R.string.is_required)
                        Utils.showMessage(
                            this,
                            value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                        )
                        return null
                    }


                }
                "TextField" -> {



                    // Each TextField view puts an entry for its id when built, so getValue finds
                    // one for every text field that showCustomFields displayed.
                    if (!customFieldSelections.isEmpty()) {
                        val selection: String =
                            customFieldSelections.getValue(customFields!![i].id.toString())
                        if (customFields!![i].required) {
                            if (selection.isNullOrEmpty() || selection == "") {
                                val value: String =
                                    customFields!![i].name + " " + this.getString(R.string.is_required)
                                Utils.showMessage(

                                    this,
                                    value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                                )
                                return null
                            }
                        }
                        // An optional text field with empty text is still put, as an empty string.
                        emptyObject.put(customFields!![i].id.toString(), selection)
                    } else {
                        val value: String =
                            customFields!![i].name + " " + this.getString(R.string.is_required)
                        Utils.showMessage(

                            this,
                            value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                        )
                        return null
                    }


                }
                "DescriptionField" -> {


                    // DescriptionField follows the TextField rules, reading defaultValues, which
                    // addMultiLineCustomField seeds for every description field it builds.
                    if (defaultValues.size != 0) {
                        val value: String = defaultValues.getValue(customFields!![i].id.toString())
                        if (customFields!![i].required) {
                            if (value.isNullOrEmpty() || value == "") {
                                val value2: String =
                                    customFields!![i].name + " " + this.getString(R.string.is_required)
                                Utils.showMessage(

                                    this,
                                    value2, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                                )
                                return null
                            }
                        }
                        emptyObject.put(customFields!![i].id.toString(), value)
                    } else {
                        val value: String =
                            customFields!![i].name + " " + this.getString(R.string.is_required)
                        Utils.showMessage(

                            this,
                            value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                        )
                        return null
                    }


                }
                "CheckboxField" -> {
                    // Every CheckboxField reads the same selectedIds list, so each keeps only the
                    // ids of its own options.
                    val chekboxIDs = JSONArray()
                    // Example: selectedIds [4, 9, 12] and options with ids 9 and 12 give [9, 12]
                    // for this field. An id present twice in selectedIds is put twice.
                    val optionIds = customFields!![i].customFieldOptions.orEmpty().map { it.id }
                    for (i in selectedIds!!.indices) {
                        if (selectedIds!!.get(i) in optionIds) chekboxIDs.put(selectedIds!!.get(i))
                    }
                    if (chekboxIDs.length() == 0) {
                        // An optional field with no box ticked is left out.
                        if (!customFields!![i].required) continue
                        val value: String =
                            customFields!![i].name + " " + this.getString(R.string.is_required)
                        Utils.showMessage(

                            this,
                            value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                        )
                        return null
                    }
                    emptyObject.put(customFields!![i].id.toString(), chekboxIDs)


                }
                "DropdownField" -> {



                    // An empty map means no dropdown view has been built since the maps were last
                    // cleared. Only a required field is refused for that.
                    if (customFieldOptions.isEmpty() && customFields!![i].required) {
                        val value: String =
                            customFields!![i].name + " " + this.getString(R.string.is_required)
                        Utils.showMessage(

                            this,
                            value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                        )
                        return null
                    }

                    // The same field is checked once per entry in the map.
                    for (j in 0 until customFieldOptions.size) {
                        val value: String =
                            customFieldOptions.getValue(customFields!![i].id.toString())

                        // Matching the selectone string means the dropdown still shows its
                        // placeholder, so it counts as unset: an optional field is left out.
                        if (value == this.getString(R.string.selectone)) {
                            if (!customFields!![i].required) break
                            val value2 =
                                customFields!![i].name + " " + this.getString(R.string.is_required)
                            Utils.showMessage(

                                this,
                                value2, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                            )
                            return null
                        }

                        // Each pass puts the same key again, so the object ends with a single
                        // entry per dropdown: the option id string that addDropDownField stored.
                        emptyObject.put(customFields!![i].id.toString(), value)

                    }



                }
                "DateField" -> {


                    // A date field left unset is left out, or refused when it is required.
                    if (!customFieldValues.containsKey(customFields!![i].id.toString())) {
                        if (!customFields!![i].required) continue
                        val value: String =
                            customFields!![i].name + " " + this.getString(R.string.is_required)
                        Utils.showMessage(

                            this,
                            value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                        )
                        return null
                    }

                    // The stored form is yyyy-MM-dd, written by addDateCustomField or
                    // showDatePicker(EditText).
                    val date: String = customFieldValues.getValue(customFields!![i].id.toString())

                    // The date is sent as a nested object keyed "(1i)", "(2i)" and "(3i)" holding
                    // the year, month and day parts in that order.
                    val dateArray = date.split("-")
                    var jHttpDate = JSONObject()

                    for (i in dateArray.indices) {
                        jHttpDate.put("(" + (i + 1) + "i)", dateArray.get(i))
                    }

                    // The inner loop's i only shadows the outer one inside that loop, so this line
                    // uses the outer field index again.
                    emptyObject.put(customFields!![i].id.toString(), jHttpDate)

                }
            }
        }

        Log.d("emptyObject==", "" + emptyObject)
        isValidating = true
        return emptyObject
    }

    // Screen for editing a listing.


    var isEditing = false
    var fieldValues = HashMap<String, String>()

    // Builds the listing request from the form fields and submits it.
    fun collectListing() {
        // This object only carries the form values. submitEditedListing copies them into the JSON
        // it actually sends.
        val listingResponse = PostListingResponse()
        // deviceCode becomes the community_id of the edit request.
        listingResponse.communityId = Keys.DeviceConst.deviceCode

        val listing = Listing()
        val originLocAttributes = OriginLocAttributes()
        val unit = Unit()
        listing.originLocAttributes = originLocAttributes
        listing.unit = unit

        listingResponse.listing = listing
        listingResponse.listing.blockedDates = getBlockDatesJson()
        listingResponse.listing.title = etListingTitle.text.toString()
        listingResponse.listing.price = etPriceValue.text.toString()
        listingResponse.listing.description = etDescriptionContent.text.toString()
        listingResponse.listing.origin = etLocationPosting.text.toString()
        // The location text fills origin, address and googleAddress alike. The coordinates come
        // from location, which the place picker or the product set.
        listingResponse.listing.originLocAttributes!!.address = etLocationPosting.text.toString()
        listingResponse.listing.originLocAttributes!!.googleAddress = etLocationPosting.text.toString()
        // Double.toString gives plain strings such as "25.2" for the request.
        listingResponse.listing.originLocAttributes!!.latitude = location.latitude.toString()
        listingResponse.listing.originLocAttributes!!.longitude = location.longitude.toString()

        // Every selected unit overwrites the earlier ones, so if more than one is flagged
        // isSelected, the last one in the list wins.
        if (listingShape!!.listingUnits != null) {
            for (i in listingShape!!.listingUnits!!.indices) {
                if (listingShape!!.listingUnits!![i].isSelected) {
                    listingResponse.listing.unit!!.unitType = listingShape!!.listingUnits!![i].unitType
                    listingResponse.listing.unit!!.kind = listingShape!!.listingUnits!![i].kind
                    listingResponse.listing.unit!!.quantitySelector = listingShape!!.listingUnits!![i].quantitySelector
                }
                // The translation keys are copied only for a custom unit, after its unitType has
                // been set just above.
                if (listingShape!!.listingUnits!![i].isSelected &&
                    listingResponse.listing.unit!!.unitType.equals("custom")
                ) {
                    listingResponse.listing.unit!!.nameTrKey = listingShape!!.listingUnits!![i].nameTrKey
                    listingResponse.listing.unit!!.selectorTrKey = listingShape!!.listingUnits!![i].selectorTrKey
                }
            }
        }
        // The main category wins: subCategory's id is used only when category is null, so with
        // both set the main category id is sent.
        listingResponse.listing.categoryId = (category ?: subCategory!!).id.toString()

        if (listingShape != null) {
            listingResponse.listing.listingShapeId = listingShape!!.id.toString()
        }

        submitEditedListing(listingResponse)
    }

    fun showDatePicker() {
        // Clearing focus keeps the price field's keyboard and watcher out of the way while the
        // calendar is open.
        etPriceValue.clearFocus()
        val builder = DatePickerBuilder(this, this)
        // Picker type 2 is passed as given; the chosen days come back through onDatesSelected.
        builder.setPickerType(2)
        builder.setDate(Calendar.getInstance())
        builder.setHeaderColor(R.color.colorAccent)
        builder.setHeaderLabelColor(R.color.white)
        builder.setSelectionColor(R.color.color_red)
        builder.setTodayLabelColor(R.color.color_red)
        builder.setDaysLabelsColor(R.color.green)
        builder.setDialogButtonsColor(R.color.colorAccent)
        builder.setTodayLabelColor(R.color.color_red)
        // Days before today cannot be picked, and already blocked days are disabled.
        builder.setMinimumDate(Calendar.getInstance())
        builder.setDisabledDays(blockedDates)
        builder.build().show()
    }

    fun openImageChooser() {
        // A new chooser is made for each pick. onActivityResult forwards request codes 3111 and
        // 4222 to it, and picked images arrive in onImagesSelected.
        imageChooser = ImageChooser(this)
        imageChooser?.selectImage()
    }

    fun showUnitDialog() {
        val dialog = DialogWithListAndRadioButton(this)
        // The dialog lists listingUnits, and the callback's position indexes that same list.
        dialog.showListingUnits(getString(R.string.unit_new), listingUnits, object : OnItemCheckedListener {
            override fun onItemCheckedDetailed(
                items: ArrayList<ListingUnit>?,
                position: Int,
                checkedItemText: String,
                isChecked: Boolean
            ) {
                setListingUnit(listingUnits!![position])
                // A custom unit is labelled with its translated quantity name; any other unit with
                // its unitTypeText.
                if (checkedItemText == "custom") {
                    tvPer.text = getString(R.string.per) + " " +
                        listingUnits!![position].translationData!!.quantityName
                } else {
                    tvPer.text = getString(R.string.per) + " " + listingUnits!![position].unitTypeText
                }
                // Unticking both delivery boxes makes the user choose again. validateForm refuses
                // a shape with shipping when neither box is ticked.
                cbPickUp.isChecked = false
                cbShipping.isChecked = false

                val shapeId = listingShape!!.id!!
                // Saved blocked dates are kept only while shape and unit type are unchanged.
                if (shapeId.equals(productDescription.listingShapeId) &&
                    listingUnit != null &&
                    listingUnit!!.unitType == productDescription.unitType
                ) {
                    updateBlockDatesVisibility(productDescription.unitType, productDescription.listingBlockdates)
                } else {
                    // For a changed shape or unit type, an empty list is passed. When the new type
                    // shows blocked dates, setBlockedDates2 then clears them; otherwise the
                    // section is only hidden.
                    updateBlockDatesVisibility(listingUnit!!.unitType, ArrayList())
                }
                updateDateTimeFields()
                // Both calls read the listingUnit just set by setListingUnit above.
                updateInventoryVisibility(listingUnit!!.unitType!!)
            }

            override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {
            }
        })
    }


    //region Variables
    //-------------------------------------------- Variables -----------------------------------------------------------
    //endregion

    // Fills the edit form from the listing's product description and wires up the
    // shipping, inventory and date-time controls.
    fun populateFields() {
        // The watcher is attached before the price is filled in, so the saved price also passes
        // through it: a value printed as "12.345" would show as "12.34".
        addPriceTextWatcher()
        val heading: TextView = findViewById(id.tvHeading)
        heading.text = getString(R.string.edit_listing)

        val etTitle:AppCompatEditText=findViewById(id.etListingTitle)
        etTitle.setText(productDescription.title)

        val etPrice:AppCompatEditText=findViewById(id.etPriceValue)
        etPrice.setText(productDescription.priceFloat.toString())

        val etDescription:AppCompatEditText=findViewById(id.etDescriptionContent)
        etDescription.setText(productDescription.description)

        val etLocation:EditText=findViewById(id.etLocationPosting)
        etLocation.setText(productDescription.location?.address)
        // Coordinates are copied from the product so that an unchanged location is sent back with
        // its original position.
        location.latitude=productDescription.location?.latitude!!
        location.longitude=productDescription.location?.longitude!!

        val etLocationPosting:EditText=findViewById(id.etLocationPosting)
        etLocationPosting.visibility=View.VISIBLE

        // At this point canSelectUnit still holds its default true, so the expiry row is hidden.
        // loadCategories calls updateExpiryDate again once the configuration has arrived.
        updateExpiryDate()

        val unitType = productDescription.unitType

        // When the unit type is day, night or dateTime, this loads the saved blocked dates into
        // blockedDates and shows them.
        updateBlockDatesVisibility(unitType,productDescription.listingBlockdatesOnly)

        if(productDescription.inventoryEnabled!!)
        {
            val inventoryET: Switch =findViewById(id.inventoryToggle)
            inventoryET.isChecked=true
            val inventoryLayout: LinearLayout =findViewById(id.inventoryNumberLL)
            inventoryLayout.visibility=View.VISIBLE
            val inventoryInput:AppCompatEditText=findViewById(id.inventoryET)
            // The saved quantity is shown as text; submitEditedListing sends the field's text back
            // as available_quantity.
            inventoryInput.setText(productDescription.availableQuantity!!.toString())
        }
        else
        {
            val inventoryET: AppCompatEditText =findViewById(id.inventoryET)
            inventoryET.setText("")

            val inventoryLayout: LinearLayout =findViewById(id.inventoryNumberLL)
            inventoryLayout.visibility=View.GONE

            val inventoryLL: Switch = findViewById(id.inventoryToggle)
            inventoryLL.isChecked=false
        }
        // Inventory is hidden for booking and dateTime units, shown for the other listed types,
        // and left as it was for any unlisted type.
        updateInventoryVisibility(productDescription.unitType)

        // The listener is set after the initial isChecked value, so filling the form does not fire
        // it. Turning the switch off empties the count and hides its row.
        findViewById<Switch>(id.inventoryToggle).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val inventoryLayout: LinearLayout =findViewById(id.inventoryNumberLL)
                inventoryLayout.visibility=View.VISIBLE
            } else {
                val inventoryET: AppCompatEditText =findViewById(id.inventoryET)
                inventoryET.setText("")
                val inventoryLayout: LinearLayout =findViewById(id.inventoryNumberLL)
                inventoryLayout.visibility=View.GONE
            }
        }

        if(productDescription.shippingEnabled!!) {
            // A product with shipping enabled starts with delivery methods active, so its ticked
            // boxes are sent even if validateForm is never reached with a different answer.
            inventoryTracked = true
            if (productDescription.requireShippingAddress!!) {
                val cbShipping:CheckBox=findViewById(id.cbShipping)
                cbShipping.setChecked(true)

                val etShippingFee:EditText=findViewById(id.etShippingFee)
                etShippingFee.visibility=View.VISIBLE
                val tvShippingFee:TextView=findViewById(id.tvShippingFee)
                tvShippingFee.visibility=View.VISIBLE
                val llShippingAdditional:LinearLayout=findViewById(id.llShippingAdditional)
                llShippingAdditional.visibility=View.VISIBLE
                if(productDescription.shippingPriceCents != null) {
                    val etShippingFee:EditText=findViewById(id.etShippingFee)
                    // Stored fees are in cents and shown in currency units: 250 cents becomes 2.5.
                    etShippingFee.setText(((productDescription.shippingPriceCents!!.toDouble()/100).toString()))
                }
                // The extra fee per additional item applies only to units of type "unit".
                if (productDescription.unitType.equals("unit")) {
                    val etAdditionalItem:EditText=findViewById(id.etAdditionalItem)
                    etAdditionalItem.visibility=View.VISIBLE
                    val tvAdditionalItem:TextView=findViewById(id.tvAdditionalItem)
                    tvAdditionalItem.visibility=View.VISIBLE
                    if(productDescription.shippingPriceAdditionalCents != null) {
                        val etAdditionalItem:EditText=findViewById(id.etAdditionalItem)
                        etAdditionalItem.setText(((productDescription.shippingPriceAdditionalCents!!.toDouble()/100).toString()))
                    }

                } else {
                    val etAdditionalItem:EditText=findViewById(id.etAdditionalItem)
                    etAdditionalItem.visibility=View.GONE
                    val tvAdditionalItem:TextView=findViewById(id.tvAdditionalItem)
                    tvAdditionalItem.visibility=View.GONE
                }
            }
        }
        else
        {
            inventoryTracked = false
            Utils.setVisibilityAll(View.GONE
            , findViewById<LinearLayout>(id.llShippingAdditional)
            ,findViewById<TextView>(id.tvShippingFee)
            ,findViewById<EditText>(id.etShippingFee)
            ,findViewById<TextView>(id.tvAdditionalItem)
            ,findViewById<EditText>(id.etAdditionalItem))
        }

        val cbPickUp:CheckBox=findViewById(id.cbPickUp)
        // Comparing with true makes a null pickupEnabled leave the box unticked.
        cbPickUp.setChecked(productDescription.pickupEnabled == true)

        updateCommissionWarning()
        setupImageList()
        if(productDescription.shippingEnabled!!)
        { val llDeliveryMethod:LinearLayout=findViewById(id.llDeliveryMethod)
          llDeliveryMethod.visibility=View.VISIBLE
        }
        else
        {
            val llDeliveryMethod:LinearLayout=findViewById(id.llDeliveryMethod)
            llDeliveryMethod.visibility=View.GONE
        }
        val cbShipping:CheckBox=findViewById(id.cbShipping)
        cbShipping.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                val llShippingAdditional:LinearLayout=findViewById(id.llShippingAdditional)
                llShippingAdditional.visibility=View.VISIBLE
                // The unit chosen on screen decides whether the additional-item fee shows. The
                // product's unitType is used only while no unit has been selected.
                val units = listingUnit
                if (units != null) {
                    if (units.unitType.equals("unit")) {
                        val llShippingAdditional:LinearLayout=findViewById(id.llShippingAdditional)
                        val tvShippingFee:TextView=findViewById(id.tvShippingFee)
                        val etShippingFee:EditText=findViewById(id.etShippingFee)
                        val tvAdditionalItem:TextView=findViewById(id.tvAdditionalItem)
                        val etAdditionalItem:EditText=findViewById(id.etAdditionalItem)
                        Utils.setVisibilityAll(View.VISIBLE,llShippingAdditional, tvShippingFee,etShippingFee,tvAdditionalItem,etAdditionalItem)
                    } else {
                        val llShippingAdditional:LinearLayout=findViewById(id.llShippingAdditional)
                        val tvShippingFee: TextView =findViewById(id.tvShippingFee)
                        val etShippingFee: EditText =findViewById(id.etShippingFee)
                        Utils.setVisibilityAll(View.VISIBLE,llShippingAdditional, tvShippingFee,etShippingFee)

                        val tvAdditionalItem: TextView =findViewById(id.tvAdditionalItem)
                        val etAdditionalItem: EditText =findViewById(id.etAdditionalItem)
                        Utils.setVisibilityAll(View.GONE, tvAdditionalItem,etAdditionalItem)
                    }
                } else {
                    if (productDescription.unitType.equals("unit")) {
                        val etAdditionalItem: EditText =findViewById(id.etAdditionalItem)
                        etAdditionalItem.visibility=View.VISIBLE
                        val tvAdditionalItem: TextView =findViewById(id.tvAdditionalItem)
                        tvAdditionalItem.visibility=View.VISIBLE
                    } else {
                        val etAdditionalItem: EditText =findViewById(id.etAdditionalItem)
                        etAdditionalItem.visibility=View.GONE
                        val tvAdditionalItem: TextView =findViewById(id.tvAdditionalItem)
                        tvAdditionalItem.visibility=View.GONE
                    }
                }
            } else {
                // Unticking hides the fee block but leaves the typed fees in place;
                // submitEditedListing sends fees only while shipping stays ticked.
                val llShippingAdditional:LinearLayout=findViewById(id.llShippingAdditional)
                llShippingAdditional.visibility=View.GONE
            }
        }
        // For a dateTime product, one row is added per saved price. Each row's label tag holds the
        // unit name, which submitEditedListing later uses as the key in datetime_price.
        if (productDescription.unitType.equals("dateTime")) {
            val etshowDatetimeRange: EditText = findViewById(id.datTimeETE)
            etshowDatetimeRange.setText(productDescription.datetimeCombinationUnit)
            for (i in 0 until productDescription.listingDatetimePices!!.size) {
                val dayTimeView = LayoutInflater.from(this).inflate(R.layout.day_time_layout, null)
                dayTimeView.findViewById<TextView>(id.textUT).tag =
                    productDescription.listingDatetimePices!![i]!!.unit
                dayTimeView.findViewById<TextView>(id.textUT).text =
                    Dependencies.getAppConfig(this).currencySymbol + " " + getString(R.string.per)+" "+productDescription.listingDatetimePices!![i]!!.unit
                dayTimeView.findViewById<EditText>(id.priceET).setText(productDescription.listingDatetimePices!![i]!!.price.toString())

                findViewById<LinearLayout>(id.dateTimeLLE).addView(dayTimeView)
            }
        }else {
            val dateTimeFieldsRLE: RelativeLayout = findViewById(id.dateTimeFieldsRLE)
            dateTimeFieldsRLE.visibility=View.GONE
    }
    }



    /**
     * Number of images loaded from the product in setupImageList.
     */
    var totalImages = 0
    var selectedPositions = ArrayList<Int>()




    var isDirty = false

    /**
     * Expiry date in yyyy-MM-dd form, taken from validUntil or from the expiry date picker.
     * submitEditedListing splits it on "-" into valid_until(1i), (2i) and (3i).
     */
    var expiryDate: String? = null



    /**
     * Resets the date-time section before rebuilding it, so rows from an earlier unit never stay
     * behind. Callers must have set listingUnit first.
     */
    fun updateDateTimeFields() {
        val llDateTimeFields = findViewById<RelativeLayout>(id.dateTimeFieldsRLE)
        llDateTimeFields.visibility = View.GONE
        findViewById<TextView>(id.tvPrice).text = "${getString(R.string.price)} (${Dependencies.getAppConfig(this).currencySymbol})"
        findViewById<EditText>(id.datTimeETE).setText("")
        findViewById<LinearLayout>(id.dateTimeLLE).removeAllViews()

        if (listingUnit!!.unitType == "dateTime") {

            findViewById<TextView>(id.tvPrice).text = "${getString(R.string.effective_price)} (${Dependencies.getAppConfig(this).currencySymbol})"
            findViewById<LinearLayout>(id.llBlockedDates).visibility = View.VISIBLE
            llDateTimeFields.visibility = View.VISIBLE

            // productDescription and listingDatetimePices should always be present if datetime
            if (productDescription.unitType == "dateTime") {
                findViewById<EditText>(id.datTimeETE).setText(productDescription.datetimeCombinationUnit)
                for (i in 0 until (productDescription.listingDatetimePices!!.size)) {
                    val dateTimeLayoutView = LayoutInflater.from(this).inflate(R.layout.day_time_layout, null)
                    dateTimeLayoutView.findViewById<TextView>(id.textUT).tag = productDescription.listingDatetimePices!![i]!!.unit
                    dateTimeLayoutView.findViewById<TextView>(id.textUT).text = "${Dependencies.getAppConfig(this).currencySymbol} ${getString(R.string.per)} ${productDescription.listingDatetimePices!![i]!!.unit}"
                    dateTimeLayoutView.findViewById<EditText>(id.priceET).setText(productDescription.listingDatetimePices!![i]!!.price.toString())
                    findViewById<LinearLayout>(id.dateTimeLLE).addView(dateTimeLayoutView)
                }

            }
        } else {
            llDateTimeFields.visibility = View.GONE
        }
    }


    // Keeps the price to at most two decimal places by dropping the last typed character
    fun addPriceTextWatcher() {
        findViewById<androidx.appcompat.widget.AppCompatEditText>(id.etPriceValue).addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                val stringVal = s!!.toString()
                if (stringVal.contains(".")) {
                    // Example: "12.345" has its dot at index 2 and length 6, so 6 - 2 - 1 = 3
                    // decimals, which is more than 2; the text becomes "12.34". Setting it runs
                    // this watcher again, which finds 2 decimals and stops.
                    val decimalPlaces = stringVal.length - stringVal.indexOf(".") - 1
                    if (decimalPlaces > 2) {
                        findViewById<androidx.appcompat.widget.AppCompatEditText>(id.etPriceValue)
                            .setText(stringVal.substring(0, stringVal.length - 1))
                        // setText puts the cursor at the start, so it is moved back to the end of
                        // the text.
                        findViewById<androidx.appcompat.widget.AppCompatEditText>(id.etPriceValue)
                            .setSelection(findViewById<androidx.appcompat.widget.AppCompatEditText>(id.etPriceValue).text!!.length)
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun updateExpiryDate() {
        // The expiry row shows only while canSelectUnit is false. With a saved validUntil, it is
        // displayed by isoToDisplayDate and expiryDate takes the isoToDate form; without one, the
        // row shows empty but required.
        if (!canSelectUnit && !productDescription.validUntil.isNullOrEmpty()) {
            findViewById<LinearLayout>(id.llExpiryDate).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(id.etExpiryDate).setText(com.talreRix.Utility.DateUtils.isoToDisplayDate(productDescription.validUntil))
            expiryDate = com.talreRix.Utility.DateUtils.isoToDate(productDescription.validUntil)
            com.bridenia.utility.Utils.setRequiredLabel(findViewById<AppCompatTextView>(id.tvExpiryLabel), findViewById<AppCompatTextView>(id.tvExpiryLabel).text.toString())
        } else {
            if (!canSelectUnit) {
                findViewById<LinearLayout>(id.llExpiryDate).visibility = View.VISIBLE
                com.bridenia.utility.Utils.setRequiredLabel(findViewById<AppCompatTextView>(id.tvExpiryLabel), findViewById<AppCompatTextView>(id.tvExpiryLabel).text.toString())
            } else {
                // When the row is hidden, expiryDate is not required and not sent.
                findViewById<LinearLayout>(id.llExpiryDate).visibility = View.GONE
            }
        }
    }


    fun setupImageList() {
        imageItems = ArrayList()
        if (productDescription.listingImages != null) {
            // Saved images keep their server id, and submitEditedListing sends id and position
            // only for items whose id is not 0.
            totalImages = productDescription.listingImages!!.size
            for (i in 0 until productDescription.listingImages!!.size) {
                val item = ImageListItem()
                item.imageUrl = productDescription.listingImages!![i].getImageUrl
                // Each loaded image keeps its place in the list.
                item.position = i
                item.fileName = productDescription.listingImages!![i].fileName
                item.id = productDescription.listingImages!![i].id
                imageItems?.add(item)
            }
        }
        // The add-image tile with an empty URL. It must stay last because addImage inserts before
        // the last index and submitEditedListing drops the last entry.
        val selectBtnItem = ImageListItem()
        selectBtnItem.imageUrl = ""
        selectBtnItem.isFirstImage = true
        imageItems?.add(selectBtnItem)
        imageAdapter = PostingImageAdapter(object :
            OnImageDeletedListener {
            override fun onImagesDeleted(remainingItems: ArrayList<ImageListItem>) {
                // The adapter hands back the remaining list, which replaces imageItems so that
                // saving sends only the images still shown.
                imageItems = remainingItems
                imageAdapter?.let {
                    it.images = imageItems!!
                }
                if (imageItems!!.size <= 0) {
                    findViewById<RecyclerView>(id.rvImagePosting).visibility = View.VISIBLE
                }
            }
        }, this, imageItems!!, object : OnImageAddedListener {
            override fun onImageAdded() {
                // The add-image tile opens the image chooser; the picked image is uploaded and
                // added to the list.
                openImageChooser()
            }
        })
        // Images scroll in a single horizontal row.
        findViewById<RecyclerView>(id.rvImagePosting).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(id.rvImagePosting).adapter = imageAdapter
    }


    fun updateCommissionWarning() {
        val config = Dependencies.getAppConfig(this)
        // With commission text configured, tvWarning shows the community name followed by a
        // tappable commission policy link; without it, a fixed sentence is shown with the
        // community name between two string resources.
        if (config.listingCommissionText.isNotEmpty()) {
            findViewById<TextView>(id.tvWarning).text = config.communityCustomizationsByLocale?.name
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // HTML commission text is parsed by Utils.parseHtml before it is shown in the
                    // single-button dialog; plain text is wrapped as it is.
                    val text = if (Utils.containsHtml(config.listingCommissionText)) Utils.parseHtml(
                        config.listingCommissionText
                    ) else SpannableString(
                        config.listingCommissionText
                    )
                    AlertDialogSingleButton.show(this@EditListingActivity, text, false)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(applicationContext, R.color.colorAccent)
                    ds.isUnderlineText = false
                }
            }
            val spanText = SpannableString(getString(R.string.commission_policy))
            // The span covers the whole link text, so a tap anywhere on it opens the dialog.
            spanText.setSpan(clickableSpan, 0, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(id.tvWarning).append(" ")
            findViewById<TextView>(id.tvWarning).append(spanText)
            // ClickableSpan receives taps only when the TextView has LinkMovementMethod set.
            findViewById<TextView>(id.tvWarning).movementMethod = LinkMovementMethod.getInstance()
        } else {
            findViewById<TextView>(id.tvWarning).text =
                getString(R.string.once_someone_makes_and_order_you_will_receive_this_amount_minus_gear_haus_rental_fee_and_a_payments_processing_fee) + " " +
                        config.communityCustomizationsByLocale?.name + " " +
                        getString(R.string.rental_fee_and_a_payments_processing)
        }
    }


    fun collectFormViews() {
        // Each listed view sends clicks to onClick, which dispatches on the view id.
        Utils.setClickListeners(
            this,
            findViewById<RelativeLayout>(id.llBack),
            findViewById<RelativeLayout>(id.rlPerDay),
            findViewById<LinearLayout>(id.llCategory),
            findViewById<EditText>(id.etCategory),
            findViewById<LinearLayout>(id.llListingType),
            findViewById<EditText>(id.etListingType),
            findViewById<LinearLayout>(id.llSubcategory),
            findViewById<EditText>(id.etSubCategory),
            findViewById<Button>(id.btnSavePostListing),
            findViewById<LinearLayout>(id.llBlockedDates),
            findViewById<TextView>(id.tvAddMore),
            findViewById<View>(id.vBlackLayerPostListing),
            findViewById<EditText>(id.datTimeETE),
            findViewById<EditText>(id.etLocationPosting),
            findViewById<AppCompatEditText>(id.etExpiryDate)
        )
    }



    fun showDateTimeUnitDialog() {
        // Lists the current shape's dateTimeUnits; the chosen text goes to showDateTimeSlots,
        // which builds one price row per part.
        if (listingShape != null) {
            val dialog = DialogWithListAndRadioButton(this)
            dialog.showStringList("Day Time", listingShape!!.dateTimeUnits, object : OnItemCheckedListener {
                override fun onItemCheckedDetailed(list: ArrayList<ListingUnit>?, position: Int, titile: String, isChecked: Boolean) {
                    showDateTimeSlots(titile)
                }

                override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {
                    // Not used here
                }
            })
        }

    }

    fun setBlockedDates2(listingBlockdates: ArrayList<ListingBlockdate?>?) {
        // Both the rows and the list are cleared first, so the result holds only the given server
        // dates.
        findViewById<LinearLayout>(id.llBlockedDatesContent).removeAllViews()
        blockedDates!!.clear()
        for (i in 0 until listingBlockdates!!.size) {
            val cal = Calendar.getInstance()
            // Each date is parsed as yyyy-MM-dd with dateFormat and replaces the current time in
            // the Calendar.
            cal.time = dateFormat.parse(listingBlockdates[i]!!.date)
            blockedDates!!.add(cal)

        }
        showBlockedDates(blockedDates)
    }



    private var imageChooser: ImageChooser? = null
    /**
     * Main category shown in etCategory. collectListing sends its id whenever it is set.
     */
    private var category: Category? = null
    private var subCategory: Category? = null
    /**
     * Shape now in use. applyListingShape, validateForm and collectListing read it, and
     * loadSubCategories clears it after the user picks a new category or subcategory.
     */
    private var listingShape: ListingShape? = null
    /**
     * Set when the category or subcategory picker is opened. While both stay false,
     * loadSubCategories restores the product's own listing shape; once either is true, it clears
     * the shape instead.
     */
    private var categoryPickerOpened = false
    private var subCategoryPickerOpened = false
    /**
     * Holds the configuration's securityDepositEnabled flag, which gates the security deposit row
     * in updateSecurityDepositVisibility.
     */
    private var hasCustomFields = false
    /**
     * Set only in showCustomFields; buildCustomFieldsJson reads it.
     */
    private lateinit var customFields: ArrayList<ListingCustomField>
    private var selectedPosition = 0



    /**
     * Subcategories of the chosen category, handed to the subcategory picker under subCatList.
     */
    private var subCategories: ArrayList<Category>? = ArrayList()


    /**
     * Replaces every view in rlCustomFieldPosting with one view per field. The builders add
     * entries to the value maps but nothing here clears them, so the picker results clear the maps
     * themselves before calling this.
     */
    fun showCustomFields(list: ArrayList<ListingCustomField>) {
        // Set class-level variable for use elsewhere
        customFields = list

        // Adjust margins for the custom field container
        (rlCustomFieldPosting.layoutParams as LinearLayout.LayoutParams).setMargins(
            0,
            Utils.dpToPx(this, 40f).toInt(),
            0,
            Utils.dpToPx(this, 0f).toInt()
        )

        // Clear existing custom fields
        rlCustomFieldPosting.removeAllViews()

        // Dynamically add views based on the field type
        for (listingField in list) {
            when (listingField.type) {
                "TextField" -> addSingleLineCustomField(listingField)
                "DescriptionField" -> addMultiLineCustomField(listingField)
                "CheckboxField" -> addCustomField(listingField)
                "NumericField" -> addNumericCustomField(listingField)
                "DateField" -> addDateCustomField(listingField)
                "DropdownField" -> addDropDownField(listingField)
                else -> {
                    // Handle unexpected types if necessary
                    print("x is neither 1 nor 2")
                }
            }
        }
        // The argument is the same flag the method checks, so the deposit row shows exactly when
        // securityDepositEnabled was true in the configuration.
        updateSecurityDepositVisibility(hasCustomFields)
    }

    fun updateSelectedPosition(position: Int) {
        selectedPosition = position
    }

    // Copies the product's saved custom field values onto the matching fields of the
    // category at the given index, then shows those fields.
    fun restoreCustomFieldValues(categoryIndex: Int) {
        // Every field is compared with every saved value without stopping, so if two saved values
        // share a field id the later one wins. The values are written into the Category objects
        // held in categories, so they stay there afterwards.
        for (fieldIndex in 0 until categories!![categoryIndex].listingCustomFields!!.size) {
            val fieldId = categories[categoryIndex].listingCustomFields!![fieldIndex].id
            Log.e("filedID==", fieldId.toString())
            for (valueIndex in 0 until productDescription.customFieldValues!!.size) {
                val value = productDescription.customFieldValues!![valueIndex]
                Log.e("productfiledID==", value.customFieldId.toString())
                if (fieldId == value.customFieldId) {
                    Log.e("filedID==", "$fieldId==${value.customFieldId}")
                    categories[categoryIndex].listingCustomFields?.get(fieldIndex)?.finalValue =
                        productDescription.customFieldValues!![valueIndex].finalValue
                    categories[categoryIndex].listingCustomFields?.get(fieldIndex)?.customFieldId =
                        productDescription.customFieldValues!![valueIndex].customFieldId
                    categories[categoryIndex].listingCustomFields?.get(fieldIndex)?.optionSelectedIds =
                        productDescription.customFieldValues!![valueIndex].optionSelectedIds
                }
            }
        }
        showCustomFields(categories[categoryIndex].listingCustomFields!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Place search result: the address fills the location text, and the coordinates arrive
            // as a CustomPlacemodel.Location stored under the LatLngModel class name.
            1 -> if (resultCode == RESULT_OK) {
                if (data?.extras!!.getString("address") != null) {
                    etLocationPosting.setText(data.extras!!.getString("address"))
                    // Hiding the cursor keeps the field looking read-only, since tapping it opens
                    // place search again.
                    etLocationPosting.isCursorVisible = false
                }
                if (data.extras!!.getSerializable(LatLngModel::class.java.name) != null) {
                    val latLng = data.extras!!.getSerializable(LatLngModel::class.java.name) as CustomPlacemodel.Location
                    location.longitude = latLng.lng
                    location.latitude = latLng.lat
                }
            }

            // Listing type result: the new shape resets inventory, blocked dates and the unit, and
            // title and price sections become visible again.
            11 -> if (resultCode == RESULT_OK) {
                if (data?.extras!!.getString("listing_type") != null) {
                    etListingType.setText(data.extras!!.getString("listing_type"))
                    setSectionVisibility(true, !category?.subcategory.isNullOrEmpty())
                    inventoryTracked = false
                    // listingUnits must be updated before applyListingShape runs, because it picks
                    // the unit from that list.
                    listingShape = data.extras!!.getParcelable<ListingShape>("listing_type_data")
                    listingUnits = listingShape!!.listingUnits
                    inventoryToggle.isChecked = false
                    inventoryET.setText("0")
                    resetBlockedDates()
                    selectListingShape(listingShape)
                    applyListingShape(listingShape!!)
                    cbPickUp.isChecked = false
                    cbPickUp.isChecked = false
                }
            }

            // Both image chooser request codes go back to the chooser created in openImageChooser.
            3111, 4222 -> imageChooser?.handleActivityResult(requestCode, resultCode, data)

            // Category result: subcategory, listing type and all custom field maps are reset. A
            // category without subcategories shows its own fields and loads its shapes at once;
            // otherwise fields wait for a subcategory pick.
            4 -> if (resultCode == RESULT_OK) {
                if (data?.extras!!.getString("category") != null) {
                    etCategory.setText(data.extras!!.getString("category"))
                    etSubCategory.setText("")
                    etListingType.setText("")
                    subCategory = null
                    subCategories?.clear()
                    inventoryTracked = false
                    category = data.extras!!.getSerializable("category_data") as Category
                    // Title and price stay hidden until a listing type is picked under request
                    // code 11.
                    setSectionVisibility(false, !category?.subcategory.isNullOrEmpty())
                    customFieldTexts.clear()
                    customFieldValues.clear()
                    customFieldOptions.clear()
                    customFieldSelections.clear()
                    inventoryToggle.isChecked = false
                    inventoryET.setText("0")
                    if (category?.subcategory.isNullOrEmpty()) {
                        showCustomFields(category!!.listingCustomFields!!)
                        // loadSubCategories sees categoryPickerOpened as true here, so it clears
                        // the listing shape instead of restoring the product's one.
                        loadSubCategories(data.extras!!.getInt("category_id"))
                    } else {
                        subCategories!!.addAll(category!!.subcategory)
                    }
                }
            }

            5 -> if (resultCode == RESULT_OK) {
                if (data?.extras!!.getString("sub_category") != null) {
                    etSubCategory.setText(data.extras!!.getString("sub_category"))
                    // An edited listing without a subcategory only takes the first pick and keeps its form
                    if (!categoryPickerOpened && productDescription.subcategoryId == null && subCategory == null) {
                        subCategory = data.extras!!.getSerializable("sub_category_data") as Category
                        setSectionVisibility(true, true)
                        return
                    }
                    // From here on, a subcategory pick resets type, maps and inventory, then shows
                    // that subcategory's fields and loads its shapes.
                    subCategory = data.extras!!.getSerializable("sub_category_data") as Category
                    etListingType.setText("")
                    inventoryTracked = false
                    customFieldTexts.clear()
                    customFieldValues.clear()
                    customFieldOptions.clear()
                    customFieldSelections.clear()
                    inventoryToggle.isChecked = false
                    inventoryET.setText("0")
                    showCustomFields(subCategory!!.listingCustomFields!!)
                    loadSubCategories(data.extras!!.getInt("subcategory_id"))
                    setSectionVisibility(false, true)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // All three pickers open SelectCategoriesActivity with different lists and request
            // codes (4, 11, 5), and onActivityResult handles each code.
            R.id.llCategory, R.id.etCategory -> {
                categoryPickerOpened = true
                val bundle = Bundle()
                bundle.putSerializable("catList", categories)
                if (category != null) {
                    bundle.putInt("category_id", category?.id!!)
                }
                Transition.transitionForResult(this, SelectCategoriesActivity::class.java, 4, bundle)
            }

            R.id.llListingType, R.id.etListingType -> {
                val bundle = Bundle()
                bundle.putParcelableArrayList("ListingType", listingShapes)
                if (listingShape != null) {
                    bundle.putInt("listing_id", listingShape?.id!!)
                }
                Transition.transitionForResult(this, SelectCategoriesActivity::class.java, 11, bundle)
            }

            R.id.llSubcategory, R.id.etSubCategory -> {
                subCategoryPickerOpened = true
                val bundle = Bundle()
                bundle.putSerializable("subCatList", subCategories)
                if (subCategory != null) {
                    bundle.putInt("subcategory_id", subCategory?.id!!)
                }
                Transition.transitionForResult(this, SelectCategoriesActivity::class.java, 5, bundle)
            }

            R.id.rlPerDay -> showUnitDialog()

            R.id.etLocationPosting -> {
                val bundle = Bundle()
                Transition.transitionForResult(this, PlacesSearchActivity::class.java, 1, bundle)
            }

            R.id.btnSavePostListing -> validateForm()

            R.id.tvAddMore -> showDatePicker()

            R.id.datTimeETE -> showDateTimeUnitDialog()

            R.id.llBack -> onBackPressed()

            // etExpiryDate is an AppCompatEditText, so Kotlin picks the private
            // showDatePicker(AppCompatEditText), which writes expiryDate, rather than the EditText
            // overload that writes customFieldValues.
            R.id.etExpiryDate -> showDatePicker(etExpiryDate)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_edit_listing)
        // When the extra is missing, productDescription stays unassigned and every later step that
        // reads it fails.
        isEditing = intent.getBooleanExtra("is_edit_listing", false)
        if (isEditing) {
            productDescription =
                intent.getSerializableExtra("product_detail") as ProductDescription
            setSectionVisibility(true, productDescription.subcategoryId != null)
        }

        // loadCategories is asynchronous, so its success callback runs after populateFields has
        // already filled the form.
        loadCategories()
        collectFormViews()
        populateFields()
        // The stored image configuration is what uploadImage reads later; an upload started before
        // this call returns has no configuration to read.
        loadImageConfig(true)
    }


    private var imageList = arrayListOf<Int>()










    private var numberOfTimesUploaded: Int = 0


    private fun loadCategories() {
        val map = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .build().map


        RestClient.getApiInterface(this)
            .getAllCategory(map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel?) {
                    // The category response also carries configuration such as hideExpirationDate,
                    // securityDepositEnabled and minPrice, used later by validateForm and the
                    // expiry row.
                    appConfig = baseModel!!.toResponseModel(AppConfig::class.java)

                    // Categories are appended to whatever categories already holds.
                    if (appConfig?.categories != null) {
                        categories.addAll(appConfig?.categories!!)
                    }
                    // hideExpirationDate becomes canSelectUnit, and updateExpiryDate is called
                    // again now that the real value is known.
                    canSelectUnit = appConfig?.hideExpirationDate!!

                    updateExpiryDate()


                    hasCustomFields = appConfig!!.securityDepositEnabled

                    // Finds the product's category, marks it selected and shows it. With
                    // subcategories, it searches for the product's subcategory, restores saved
                    // values into that subcategory's fields and shows them.
                    for (i in 0..categories.size - 1) {
                        if (categories[i].id == productDescription?.categoryId) {
                            categories[i].isSelected = true
                            etCategory.setText(categories[i].name)
                            category = categories[i]

                            if (!categories[i].subcategory.isNullOrEmpty()) {
                                subCategories!!.addAll(categories[i].subcategory)
                                var inCatAval = false

                                for (j in 0..categories[i].subcategory.size-1) {

                                    if (categories[i].subcategory[j].id == productDescription?.subcategoryId) {
                                        llSubcategory.visibility = View.VISIBLE
                                        subCategory = categories[i].subcategory[j]
                                        categories[i].subcategory[j].isSelected = true
                                        etSubCategory.setText(categories[i].subcategory[j].name)
                                        subCategory = categories[i].subcategory[j]

                                        // Copy the listing's saved values onto the matching custom fields
                                        for (k in 0..categories[i].subcategory[j].listingCustomFields!!.size-1)
                                        {
                                            val filedID =
                                                categories[i].subcategory[j].listingCustomFields!!.get(
                                                    k
                                                ).id
                                            Log.e("filedID==", filedID.toString())
                                            for (l in 0..productDescription?.customFieldValues!!.size -1) {
                                                val productfiledID =
                                                    productDescription?.customFieldValues!!.get(l)
                                                Log.e("productfiledID==", productfiledID.customFieldId.toString())

                                                if(filedID  == productfiledID.customFieldId) {

                                                    Log.e("filedID==", filedID.toString() + "==" + productfiledID.customFieldId.toString())
                                                    categories[i].subcategory[j].listingCustomFields?.get(
                                                        k
                                                    )?.finalValue =
                                                        productDescription?.customFieldValues!!.get(l).finalValue



                                                    categories[i].subcategory[j].listingCustomFields?.get(
                                                        k
                                                    )?.customFieldId =
                                                        productDescription?.customFieldValues!!.get(l).customFieldId



                                                    categories[i].subcategory[j].listingCustomFields?.get(
                                                        k
                                                    )?.optionSelectedIds  = productDescription?.customFieldValues!!.get(l).optionSelectedIds

                                                }
                                            }

                                        }

                                        showCustomFields(categories[i].subcategory[j].listingCustomFields!!)

                                        inCatAval = true
                                        break

                                    }

                                }

                                 // A category with subcategories but no matching one for the
                                 // product still shows the subcategory row, and the category's own
                                 // fields are restored and shown.
                                 if(!inCatAval) {
                                     llSubcategory.visibility = View.VISIBLE
                                     restoreCustomFieldValues(i)
                                 }
                            } else {
                                llSubcategory.visibility = View.GONE
                                restoreCustomFieldValues(i)
                            }


                            break
                        }

                    }

                    // Shapes are fetched for the subcategory when the product has one, otherwise
                    // for its category.
                    var catId: Int = if (productDescription?.subcategoryId != null) {
                        productDescription?.subcategoryId!!
                    } else {
                        productDescription?.categoryId!!
                    }
                    loadSubCategories(catId)
                }

                override fun failure(error: APIError?) {
                    Utils.showTypedToast(
                        this@EditListingActivity,
                        error!!.message,
                        llBack,
                        0
                    )
                }
            })
    }

    private fun validateForm() {
        // Checks run in order and only the first failing one shows its message; nothing is saved
        // unless the final else is reached.
        when {
            etCategory.text.isNullOrEmpty() -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_select_category),
                    this.llBack,
                    0
                )
            }
            // The subcategory is required only while its row is visible.
            etSubCategory.text.isNullOrEmpty() && llSubcategory.visibility == View.VISIBLE -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_select_subcategory),
                    this.llBack,
                    0
                )
            }
            etListingType.text.isNullOrEmpty() -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_select_listing_type),
                    this.llBack,
                    0
                )
            }
            etListingTitle.text.isNullOrEmpty() -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_enter_title),
                    this.llBack,
                    0
                )
            }
            listingShape?.priceEnabled == true && etPriceValue.text.isNullOrEmpty() -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_enter_price),
                    this.llBack,
                    0
                )
            }


            inventoryToggle.isChecked && (inventoryET.text.toString().isEmpty()) -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_enter_inventory),
                    this.llBack,
                    0
                )
            }

            // Only the exact text "0" is refused as a count.
            inventoryToggle.isChecked && (inventoryET.text.toString() == "0") -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_enter_greter_then_),
                    this.llBack,
                    0
                )
            }

            // the configured minimum price is in cents
            listingShape!!.allowOnlinePayments!!
                    && appConfig!!.minPrice.isNotEmpty()
                    && (etPriceValue.text.toString().toDoubleOrNull() ?: 0.0) < (appConfig!!.minPrice.toDouble() / 100.0) -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.minimum_price_should) + Utils.formatCurrency(
                        this,
                        appConfig!!.minPrice.toDouble() / 100.0
                    ),
                    this.llBack,
                    0
                )
            }
            // buildCustomFieldsJson shows its own message before returning null, so this branch
            // only stops the chain.
            buildCustomFieldsJson() == null -> {
            }
            listingShape!!.shippingEnabled && !(cbShipping.isChecked || cbPickUp.isChecked) -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_select_delivery_method),
                    this.llBack,
                    0
                )
            }
            !canSelectUnit && expiryDate.isNullOrEmpty() -> {
                Utils.showMessage(
                    this,
                    getString(R.string.expiry_date_is_required),
                    this.llBack
                )
            }
            else -> {
                // Delivery methods are sent only when the shape allows shipping and at least one
                // box is ticked.
                inventoryTracked = listingShape!!.shippingEnabled && (cbShipping.isChecked || cbPickUp.isChecked)


                // The second build sets isValidating; the maps have not changed since the first
                // call, so it gets the same result.
                buildCustomFieldsJson()

                if (isValidating)
                    collectListing()

            }
        }

    }



    private var appConfig: AppConfig? = null
    /**
     * Unit now in use. showUnitDialog, applyListingShape and loadSubCategories set it, and
     * submitEditedListing builds the unit object from it.
     */
    private var listingUnit: ListingUnit? = null

    // Blocked dates are only offered when the first unit is priced per day or per night.
    fun resetBlockedDates() {
        blockedDates!!.clear()
        this.findViewById<LinearLayout>(R.id.llBlockedDatesContent).removeAllViews()
        val section = this.findViewById<LinearLayout>(R.id.llBlockedDates)
        section.visibility = View.GONE
        // Example: units [day, week] make the section visible, while [week, day] keep it hidden,
        // since only the first unit is checked.
        val units = listingShape!!.listingUnits
        if (units != null && units.size != 0) {
            val firstUnit = units[0]
            if (firstUnit.unitType == "day" || firstUnit.unitType!! == "night") {
                section.visibility = View.VISIBLE
            } else {
                section.visibility = View.GONE
            }
        } else {
            section.visibility = View.GONE
        }
    }

    fun getAppConfig(): AppConfig? = this.appConfig

    fun hideDateTimeFields() {
        this.findViewById<RelativeLayout>(R.id.dateTimeFieldsRLE).visibility = View.GONE
        this.findViewById<EditText>(R.id.datTimeETE).setText("")
        this.findViewById<LinearLayout>(R.id.dateTimeLLE).removeAllViews()
    }

    fun getMainCategories(): ArrayList<Category> = this.allCategories
    fun getCategories(): ArrayList<Category> = this.categories
    fun getListingShapes3(): ArrayList<ListingShape> = this.listingShapes
    /**
     * Splits the chosen time unit text on "/" and adds one price row per part. For "hour/day", two
     * rows are tagged "hour" and "day" with empty prices, which submitEditedListing refuses until
     * filled.
     */
    private fun showDateTimeSlots(selectedUnit : String?)
    {
        this.findViewById<EditText>(R.id.datTimeETE).setText(selectedUnit)
        this.findViewById<LinearLayout>(R.id.dateTimeLLE).removeAllViews()
        val times: List<String> = selectedUnit!!.split("/")
        for (i in times.indices)
        {
            val v1 =
                LayoutInflater.from(this).inflate(com.product.raseel.R.layout.day_time_layout, null)
            // The tag is the key under which submitEditedListing puts the row's price in
            // datetime_price.
            v1.findViewById<TextView>(R.id.textUT).tag = times[i]
            v1.findViewById<TextView>(R.id.textUT).text = Dependencies.getAppConfig(this).currencySymbol +  " " + getString(com.product.raseel.R.string.per)+" "+times[i]


            this.findViewById<LinearLayout>(R.id.dateTimeLLE).addView(v1)
        }



    }


    fun addNumericCustomField(field: ListingCustomField) {
        val v =
            LayoutInflater.from(this).inflate(com.product.raseel.R.layout.layout_posting_custom_field_nummeric, null)
        v.findViewById<TextView>(R.id.tvHeadName).text = field.name
        v.findViewById<AppCompatEditText>(R.id.etNumericValueset).isClickable = true
        v.findViewById<AppCompatEditText>(R.id.etNumericValueset).isEnabled = true
        v.findViewById<AppCompatEditText>(R.id.etNumericValueset).isFocusable = true

        // A saved value is stored under customFieldId, which restoreCustomFieldValues set equal to
        // the field id; without one, an empty entry is made under the field id so that
        // buildCustomFieldsJson finds the key.
        val defaultValue = field.finalValue
        if (defaultValue != null && defaultValue.isNotEmpty()) {
            v.findViewById<AppCompatEditText>(R.id.etNumericValueset).setText(defaultValue[0])
            customFieldTexts[field.customFieldId.toString()] = defaultValue[0]
        } else {
            customFieldTexts[field.id.toString()] = ""
        }
        // The tag carries the field id, and the watcher uses it as the map key.
        v.findViewById<AppCompatEditText>(R.id.etNumericValueset).tag = field.id

        if (field.required) {
            Utils.setRequiredLabel(
                v.findViewById<TextView>(R.id.tvHeadName),
                v.findViewById<TextView>(R.id.tvHeadName).text.toString(),
            )
        }
        v.findViewById<AppCompatEditText>(R.id.etNumericValueset)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every edit replaces the map entry, so buildCustomFieldsJson always reads the
                    // latest text.
                    customFieldTexts[v.findViewById<AppCompatEditText>(R.id.etNumericValueset).tag.toString()] = s.toString()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }
            })
        this.findViewById<LinearLayout>(R.id.rlCustomFieldPosting).addView(v)
    }

    fun showBlockedDates(blockDateListCalender : ArrayList<Calendar>?) {
        this.findViewById<LinearLayout>(R.id.llBlockedDatesContent).removeAllViews()
        // Rows are rebuilt from scratch each time. Each row's tag is its index in the list, and
        // dates are shown as dd MMM yyyy.
        for (i in 0 until blockDateListCalender!!.size) {
            val f = LayoutInflater.from(this).inflate(com.product.raseel.R.layout.item_blocked_dates, null)
            val formattedDate: String = dateFormat.format(blockDateListCalender[i].time)
            val formattedDate2 = DateUtils.reformatDate(
                formattedDate,
                "yyyy-MM-dd",
                "dd MMM yyyy"
            )
            f.tag = i
            f.findViewById<TextView>(R.id.tvBockedDates).text = formattedDate2
            f.findViewById<ImageView>(R.id.ivRemoveBlockDates)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@EditListingActivity.findViewById<AppCompatEditText>(R.id.etPriceValue).clearFocus()
                        // The index is read from the row when the remove icon is tapped, not when
                        // it was built.
                        val tag = f.tag
                        removeBlockedDate(tag as Int)
                    }
                })
            this@EditListingActivity.findViewById<LinearLayout>(R.id.llBlockedDatesContent).addView(
                f
            )
        }
    }

    fun removeBlockedDate(index: Int) {
        // Removing rebuilds all rows, so tags are renumbered: removing index 1 of three dates
        // leaves two rows tagged 0 and 1.
        blockedDates!!.removeAt(index)
        this.showBlockedDates(blockedDates)
    }

    override fun onDatesSelected(selectedDates: List<Calendar>?) {
        this.findViewById<LinearLayout>(R.id.llBlockedDatesContent).visibility = View.VISIBLE
        // Picked days are appended; the picker disables days already in the list, so a day is not
        // added twice.
        blockedDates!!.addAll(selectedDates!!)
        this@EditListingActivity.showBlockedDates(blockedDates)
    }

    private fun loadSubCategories(id: Int)
    {
        val commonParams = CommonParams.Builder()
            .add("category_id", id)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .build()
        RestClient.getApiInterface(this).getSubCategory(commonParams.map)
            .enqueue(object : ResponseResolver<BaseModel>(this,true,true){
                override fun failure(APIError: APIError?) {
                    Utils.showTypedToast(
                        this@EditListingActivity,
                        APIError!!.message,
                        this@EditListingActivity.findViewById<RelativeLayout>(R.id.llBack),
                        Toast.LENGTH_SHORT
                    )
                }

                override fun success(baseModel: BaseModel?) {
                    // The listing shapes of the fetched category replace the previous ones.
                    getListingShapes3().clear()
                    baseModel!!.toResponseModel(Category::class.java).listingShapes?.let {
                        getListingShapes3().addAll(it)
                    }
                    // On the first load, the product's own shape is found and restored; after the
                    // user opens a picker, the shape and listing type are cleared instead.
                    if(!categoryPickerOpened && !subCategoryPickerOpened)
                    {
                        var i = 0
                        while (i<getListingShapes3().size)
                        {
                            if(getListingShapes3()[i].id==this@EditListingActivity.productDescription.listingShapeId)
                            {
                                this@EditListingActivity.findViewById<EditText>(R.id.etListingType).setText(getListingShapes3()[i].name.toString())
                                getListingShapes3()[i].isSelected = true
                                this@EditListingActivity.listingUnits = getListingShapes3()[i].listingUnits
                                // The two tests together hold only when the shape has exactly one
                                // unit, which is then preselected. applyListingShape picks the
                                // unit for shapes with several units.
                                if (this@EditListingActivity.listingUnits!!.size == 1 && this@EditListingActivity.listingUnits!!.size > 0)
                                    this@EditListingActivity.setListingUnit(this@EditListingActivity.listingUnits!![0])
                                this@EditListingActivity.selectListingShape(getListingShapes3()[i])
                                break
                            }
                            i++
                        }
                    }
                    else
                    {
                        setSectionVisibility(false, !category?.subcategory.isNullOrEmpty())
                        this@EditListingActivity.findViewById<EditText>(R.id.etListingType).setText("")
                        this@EditListingActivity.setListingShape(null)
                    }
                }

            })
    }

    fun setAppConfig(n: AppConfig?) {
        appConfig = n
    }

    /**
     * Stores the shape, applies its price and unit layout, and shows the delivery method row only
     * when the shape allows shipping.
     */
    private fun selectListingShape(p: ListingShape?)
    {
        listingShape = p
        this.applyListingShape(p!!)
        if(p.shippingEnabled) {
            this.findViewById<LinearLayout>(R.id.llDeliveryMethod).visibility = View.VISIBLE
        }
        else
        {
            this.findViewById<LinearLayout>(R.id.llDeliveryMethod).visibility = View.GONE
        }
    }

    fun setSubCategory(r: Category?) {
        subCategory  = r
    }

    fun updateInventoryVisibility(unitType: String?) {
        // Example: "hour" shows the inventory block and "booking" hides it; a type outside both
        // lists, or null, leaves it as it was.
        if(unitType.equals("custom") || unitType.equals("day") || unitType.equals("hour") || unitType.equals("unit")
            || unitType.equals("week") || unitType.equals("month") || unitType.equals("night")) {
            this.findViewById<RelativeLayout>(R.id.invertoryALLRL).visibility = View.VISIBLE
        }else if(unitType.equals("booking")|| unitType.equals("dateTime")){
            this.findViewById<RelativeLayout>(R.id.invertoryALLRL).visibility = View.GONE
        }
    }

    fun setListingUnit(v: ListingUnit?) {
        listingUnit = v
    }

    private fun updateBlockDatesVisibility(
        type: String?,
        blockDates: ArrayList<ListingBlockdate?>?
    ) {
        // day, night and dateTime show the section and replace blockedDates with the given list.
        // Other types hide it but leave blockedDates untouched.
        if(type.equals("day") || type.equals("night") || type.equals("dateTime"))
        {
            this.findViewById<LinearLayout>(R.id.llBlockedDates).visibility = View.VISIBLE
            setBlockedDates2(blockDates!!)

        }
        else
        {
            this.findViewById<LinearLayout>(R.id.llBlockedDates).visibility = View.GONE
        }
    }

    fun setListingShape(p: ListingShape?) {
        listingShape = p
    }

    fun setCategory(q: Category?) {
        category = q
    }






    /**
     * Categories from loadCategories, passed to the category picker and searched by
     * restoreCustomFieldValues.
     */
    private var categories: ArrayList<Category> = ArrayList()


    //Custom Fields



    @SuppressLint("SetTextI18n")
    private fun updateSecurityDepositVisibility(isExpiration: Boolean) {
        // The row is shown only when both the configuration flag and the argument are true, and it
        // is then filled with the product's security deposit.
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
                // Only the first chosen image is uploaded; a blank path is ignored without a
                // message.
                val selected = images[0]
                val path = selected.originalPath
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
        // The progress dialog is dismissed in both callbacks.
        DottedProgressDialog.show(this)

        val imageConfig = Dependencies.getImageConfig(this)
        // Form fields for a signed direct upload to the configured bucket. Example: with
        // imageCount 2, the key is the configured key followed by "2custom2.png".
        val params = MultipartParams.Builder()
                .add("key", imageConfig.key!! + imageCount + "custom" + imageCount + ".png")
                .add("acl", imageConfig.acl!!)
                .add("policy", imageConfig.policy!!)
                .add("signature", imageConfig.signature!!)
                .add("AWSAccessKeyId", imageConfig.awsAccessKeyId!!)
                .add("success_action_status", imageConfig.successActionStatus!!)
                .add("CONTENT-TYPE", "image/png")
                .addFile("file", File(path))
                .add("community_id", Keys.DeviceConst.deviceCode)
                .build()
        RestClient.getImageUploadInterface(imageConfig.bucketUrl).updateProfilePic(params.map)
                .enqueue(object : Callback<Void?> {
                    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                        DottedProgressDialog.dismiss()
                        // A refused upload adds no image.
                        if (!response.isSuccessful) {
                            Utils.showTypedToast(this@EditListingActivity, getString(AppR.string.something_went_wrong), findViewById<RelativeLayout>(R.id.llBack), 0)
                            return
                        }
                        Log.d("Yahoo", "" + imageConfig.key!! + imageCount + "custom" + imageCount + ".png")
                        // Advance the counter so the next upload gets a new file name
                        ++imageCount
                        val item = ImageListItem()
                        // The image URL is the bucket URL joined with the same key sent in the
                        // upload.
                        item.imageUrl = imageConfig.bucketUrl + imageConfig.key!! + (imageCount - 1) + "custom" + (imageCount - 1) + ".png"
                        item.position = imageCount - 1
                        item.fileName = "custom" + (imageCount - 1) + ".png"
                        addImage(item)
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
        // The field id is the tag and becomes the key in customFieldOptions.
        drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag = data.id

        if (data.required) {
            Utils.setRequiredLabel(drop.findViewById<TextView>(R.id.tvCustomFieldLabel), drop.findViewById<TextView>(R.id.tvCustomFieldLabel).text.toString())
        }

        if (data.finalValue != null && data.finalValue!!.isNotEmpty()) {
            // A saved choice takes the first saved option id through editIndex and records it in
            // customFieldOptions; otherwise the placeholder marks the field as unset.
            setSelectedOptionId(data.optionSelectedIds!![0])
            customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = editIndex.toString()
        } else {
            customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = getString(AppR.string.selectone)
        }

        // Uses the shared editIndex. Example: option ids [7, 8, 9] with editIndex 8 give index 1,
        // and the spinner shows position 2 because position 0 is the placeholder. An id not among
        // this field's options gives -1 and the placeholder.
        val selectedIndex = data.customFieldOptions?.indexOfLast { it -> it.id == editIndex } ?: -1

        // One extra slot holds the placeholder at position 0, so option i sits at position i + 1.
        var items: Array<String> = Array(data.customFieldOptions!!.size + 1) { _ -> "" }
        items[0] = getString(AppR.string.selectone)

        if (data.customFieldOptions != null) {
            for (i in 0 until data.customFieldOptions!!.size) {
                items[i + 1] = data.customFieldOptions!![i].title!!

            }
        }

        val adapter = DropDownAdapter(this, AppR.layout.layout_custom_field_drop_down_posting_list_item, items.toList())

        drop.findViewById<Spinner>(R.id.spnCustomFieldValues).adapter = adapter

        if (selectedIndex != -1) {
            drop.findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(selectedIndex + 1)
        } else {
            drop.findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(0)

        }

        drop.findViewById<Spinner>(R.id.spnCustomFieldValues).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                drop.findViewById<TextView>(R.id.tvDropDownValue).text = items[position]
                drop.findViewById<TextView>(R.id.tvDropDownValue).setTextColor(ContextCompat.getColor(this@EditListingActivity, AppR.color.black))
                // Position 0 marks the field as unset again; any other position stores that
                // option's id through editIndex.
                if (position == 0) {
                    customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = getString(AppR.string.selectone)

                } else {
                    setSelectedOptionId(data.customFieldOptions!![position - 1].id!!)
                    customFieldOptions[drop.findViewById<RelativeLayout>(R.id.rlDropDownParent).tag.toString()] = editIndex.toString()

                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Tapping the visible value opens the spinner's list.
        drop.findViewById<RelativeLayout>(R.id.rlDropDownVal).setOnClickListener { drop.findViewById<Spinner>(R.id.spnCustomFieldValues).performClick() }
        findViewById<LinearLayout>(R.id.rlCustomFieldPosting).addView(drop)

    }
    fun setSelectedOptionId(id: Int) {
        editIndex = id
    }
    private fun addSingleLineCustomField(data: ListingCustomField) {
        val drop = LayoutInflater.from(this).inflate(AppR.layout.layout_custom_field_two_textview, null)
        drop.findViewById<TextView>(R.id.tvCustomFieldHeadName).text = data.name
        // The tag is the field id as a string; the text watcher casts it back to String for the
        // map key.
        drop.findViewById<EditText>(R.id.etCustomFieldValue).tag = data.id.toString()
        drop.findViewById<EditText>(R.id.etCustomFieldValue).setSingleLine(true)
        // A saved value fills the text and is stored under customFieldId; otherwise an empty entry
        // is made under the field id.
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
                // The map is updated on every change, holding the full current text.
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
        // Because it is set after 3, the field ends with a minimum of 8 lines.
        finalView.findViewById<EditText>(R.id.etCustomFieldValue).minLines = 8

        // The same rules as the single-line field apply, with the text stored in defaultValues.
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
                defaultValues[finalView.findViewById<EditText>(R.id.etCustomFieldValue).tag as String] = s.toString()
            }

        })
        findViewById<LinearLayout>(R.id.rlCustomFieldPosting).addView(finalView)

    }



    // The last entry of the list is kept in place, new images go before it
    private fun addImage(imageListItem: ImageListItem) {
        // Inserting at size - 1 puts the new item just before the add-image tile.
        imageItems!!.add(imageItems!!.size - 1, imageListItem)
        imageItems?.let { imageAdapter!!.updateImages(it) }
    }

    private fun addDateCustomField(mData: ListingCustomField) {
        val v = LayoutInflater.from(this)
            .inflate(R.layout.layout_custom_field_posting_date_view, null)
        v.findViewById<TextView>(id.tvHeadName).text = mData.name
        val etDateValue = v.findViewById<EditText>(id.etDateValue)
        // The field cannot take focus, so a tap opens the date picker instead of a keyboard.
        etDateValue.isFocusable = false
        etDateValue.isClickable = true
        etDateValue.tag = mData.id
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_date)
        v.findViewById<EditText>(id.etDateValue).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        if(mData.required) {
            Utils.setRequiredLabel(v.findViewById<TextView>(id.tvHeadName),v.findViewById<TextView>(id.tvHeadName).text.toString())
        }


        mData.finalValue?.let { s ->
            if (s.isNotEmpty()) {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                // Saved dates in yyyy-MM-dd are shown as dd MMM yyyy, while customFieldValues
                // keeps the server form.
                val finalDate = outputFormat.format(inputFormat.parse(s[0].toString()))
                v.findViewById<EditText>(id.etDateValue).setText(finalDate)
                customFieldValues[v.findViewById<EditText>(id.etDateValue).tag.toString()] = s[0]!!
            }
        }


        etDateValue.setOnClickListener {

            // etDateValue is typed EditText, so this calls showDatePicker(EditText), which stores
            // the pick in customFieldValues under the field id.
            showDatePicker(etDateValue)
        }
        findViewById<LinearLayout>(id.rlCustomFieldPosting).addView(v)
    }


    /**
     * Used for the expiry date. It shows the pick as dd MMM yyyy, stores yyyy-MM-dd in expiryDate
     * and always opens at today, with earlier days disabled.
     */
    private fun showDatePicker(c: AppCompatEditText) {
        val myCalendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = month
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "dd MMM yyyy"
            val myFormat1 = "yyyy-MM-dd"
            // This local dateFormat shadows the class property inside the listener.
            val dateFormat = SimpleDateFormat(myFormat, Locale.ENGLISH)
            val myCalendarFormat = SimpleDateFormat(myFormat1, Locale.ENGLISH)
            c.setText(dateFormat.format(myCalendar.time))

            expiryDate = myCalendarFormat.format(myCalendar.time)
        }
        val d = DatePickerDialog(
            this, date,
            myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        )
        val cal = Calendar.getInstance()
        d.datePicker.minDate = cal.timeInMillis
        d.show()
    }


    private fun loadImageConfig(isShow: Boolean) {
        val builder = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
        val call: Call<BaseModel> =
            RestClient.getApiInterface(this@EditListingActivity).getListingImageConfig(builder.map)
        call.enqueue(object : ResponseResolver<BaseModel?>(this, false, true) {
            override fun failure(error: APIError?) {
                Utils.showTypedToast(
                    this@EditListingActivity, error!!.message,
                    this@EditListingActivity.findViewById<RelativeLayout>(id.llBack), 0
                )
            }

            override fun success(baseModel: BaseModel?) {
                // Whatever the server returns is stored, null included; uploadImage reads it back
                // through Dependencies.getImageConfig.
                val imageConfig: ImageConfig? = baseModel?.toResponseModel(ImageConfig::class.java)
                Log.d("Image config", "$imageConfig");
                Dependencies.saveImageConfig(this@EditListingActivity, imageConfig);
            }
        })
    }

    private fun submitEditedListing(data: PostListingResponse) {

        val listingObject = JSONObject()
        val listingUnitObject = JSONObject()
        val originAttributeObject = JSONObject()
        val dateTimeObject = JSONObject()
        val images = JSONArray()

        // With no unit selected, the unit object gets no type or kind, and quantity_selector is
        // put with a null value.
        if (listingUnit != null) {
            listingUnitObject.put("unit_type", listingUnit!!.unitType)
            listingUnitObject.put("kind", listingUnit!!.kind)
            if (listingUnit!!.unitType == "custom") {
                listingUnitObject.put("name_tr_key", listingUnit!!.nameTrKey)
                listingUnitObject.put("selector_tr_key", listingUnit!!.selectorTrKey)
            }
        }
        listingUnitObject.put("quantity_selector", listingUnit?.quantitySelector)
        listingObject.put("inventory_enabled", findViewById<Switch>(id.inventoryToggle).isChecked)
        // The count is sent as typed; the switch being off sets it to empty or "0" elsewhere.
        listingObject.put("available_quantity", findViewById<AppCompatEditText>(id.inventoryET).text.toString())

        listingObject.put("title", data.listing.title)
        listingObject.put("price", data.listing.price)
        listingObject.put("unit", listingUnitObject)
        listingObject.put("description", data.listing.description)
        listingObject.put("origin", data.listing.origin)
        // Example: an expiry stored as year-month-day splits into three parts sent under
        // valid_until(1i), (2i) and (3i).
        if (!expiryDate.isNullOrEmpty() && !canSelectUnit) {
            val date = expiryDate?.trim()!!.split("-")
            listingObject.put("valid_until(1i)", date[0])
            listingObject.put("valid_until(2i)", date[1])
            listingObject.put("valid_until(3i)", date[2])
        }


        // A custom unit gets its translation keys again from the collected data. For a dateTime
        // unit, every price row must be filled or the request is not sent.
        if (data.listing.unit!!.unitType!!.startsWith("custom")) {
            listingUnitObject.put("name_tr_key", data.listing.unit?.nameTrKey)
            listingUnitObject.put("selector_tr_key", data.listing.unit?.selectorTrKey)

        } else if (listingUnit?.unitType == "dateTime") {
            val priceET = findViewById<EditText>(id.datTimeETE)
            if (priceET.text.toString().isEmpty()) {
                Utils.showMessage(this, getString(R.string.please_shoos_unit_price), findViewById<RelativeLayout>(id.llBack))
                return
            }
            dateTimeObject.put("datetime_combination_pricing_unit", findViewById<EditText>(id.datTimeETE).text.toString())

            val dateTimeLLE = findViewById<LinearLayout>(id.dateTimeLLE)

            for (i in 0 until dateTimeLLE.childCount) {
                val vv = dateTimeLLE.getChildAt(i)
                val priceET = vv.findViewById<EditText>(id.priceET)
                if (priceET.text.toString().isEmpty()) {
                    val textUT = vv.findViewById<TextView>(id.textUT)
                    // The message uses the row label minus any "$" character, followed by the
                    // price_greater_then_zero text.
                    val messageWord = textUT.text.toString().replace("\$", "")
                    Utils.showMessage(this, messageWord + getString(R.string.price_greater_then_zero), findViewById<RelativeLayout>(id.llBack))
                    return
                }
                dateTimeObject.put("datetime_combination_pricing_unit", findViewById<EditText>(id.datTimeETE).text.toString())
                val textUT = vv.findViewById<TextView>(id.textUT)
                val tag = textUT.tag as String
                val timePrice = vv.findViewById<EditText>(id.priceET)
                // Each row adds its unit tag and price, for example tag "hour" and price "15" put
                // "hour": "15" into datetime_price.
                dateTimeObject.put(tag, timePrice.text.toString())
            }
        }
        originAttributeObject.put("address",data.listing.originLocAttributes?.address)
        originAttributeObject.put("google_address", data.listing.originLocAttributes?.googleAddress)
        originAttributeObject.put("latitude",data.listing.originLocAttributes?.latitude)
        originAttributeObject.put("longitude", data.listing.originLocAttributes?.longitude)
        listingObject.put("origin_loc_attributes", originAttributeObject)

        listingObject.put("category_id", data.listing.categoryId)
        listingObject.put("listing_shape_id", data.listing.listingShapeId)
        listingObject.put("blocked_dates", getBlockDatesJson())

        // Add delivery methods field
        val deliveryMethods = JSONArray()
        if (inventoryTracked) {
            if (findViewById<CheckBox>(id.cbPickUp).isChecked) {
                deliveryMethods.put("pickup")
            }
            if (findViewById<CheckBox>(id.cbShipping).isChecked) {
                deliveryMethods.put("shipping")
                // Add shipping prices when shipping is enabled
                if (findViewById<EditText>(id.etShippingFee).text.trim().isEmpty()) {
                    listingObject.put("shipping_price", "0")
                } else {
                    listingObject.put("shipping_price", findViewById<EditText>(id.etShippingFee).text.toString())
                }
                if (findViewById<EditText>(id.etAdditionalItem).text.trim().isEmpty()) {
                    listingObject.put("shipping_price_additional", "0")
                } else {
                    listingObject.put("shipping_price_additional", findViewById<EditText>(id.etAdditionalItem).text.trim())
                }

            }
        }
        listingObject.put("delivery_methods", deliveryMethods)



        // The last entry of the image list is not sent
        if (!imageItems.isNullOrEmpty()) {
            val lastIndex = imageItems!!.size - 1
            for (i in 0 until lastIndex) {
                val item = JSONObject()
                item.put("path", imageItems!![i].imageUrl)
                item.put("filename", imageItems!![i].fileName)
                if (imageItems!![i].id != 0) {
                    item.put("id", imageItems!![i].id)
                    item.put("position", imageItems!![i].position)
                }
                images.put(item)
            }
        }

        val securityET = findViewById<AppCompatEditText>(id.securityETE)
        val securityInput = securityET.text.toString().trim()

        // Set security deposit to "0" if empty, otherwise use the input value
        val finalSecurityDeposit = securityInput.ifEmpty { "0" }

        val builder = CommonParams.Builder()
            .addObj("community_id", data.communityId)
            .addObj("session_token", Dependencies.getSessionToken(this))
            .addObj("person_id", Dependencies.getPersonId(this))
            .addObj("listing", listingObject)
            .addObj("security_deposit", finalSecurityDeposit)
            .addObj("custom_fields", buildCustomFieldsJson()!!)
            .addObj("datetime_price", dateTimeObject)
            .addObj("listing_images", images)
            .addObj("listing_id", productDescription.listingId!!)
        builder.buildObj()



        val call = RestClient.getApiInterface(this).editListing(builder.objMap)
        call.enqueue(object : ResponseResolver<BaseModel?>(this, true, true) {
            // Success hands the server message back to the caller through RESULT_OK and closes the
            // screen; a failure shows the error and keeps the form open.
            override fun success(posts: BaseModel?) {
                Log.d("Success", "$posts")
                val intent = Intent()
                intent.putExtra("message", posts!!.message)
                this@EditListingActivity.setResult(Activity.RESULT_OK, intent)
                this@EditListingActivity.finish()
            }

            override fun failure(error: APIError?) {
                Utils.showTypedToast(
                    this@EditListingActivity, error!!.message,
                    this@EditListingActivity.findViewById<RelativeLayout>(id.llBack), 0
                )
                Log.d("Success", error.toString())

            }
        })
    }






    var oldPic: String? = null






    fun applyListingShape(shape: ListingShape) {
        // Three layouts follow: a price with one fixed unit, a price with a choice of units, or a
        // price with no units. A shape without price hides price, blocked dates and inventory and
        // clears listingUnit.
        if (shape.priceEnabled) {
            if (!listingUnits.isNullOrEmpty()) {
                if (listingUnits!!.size == 1) {
                    llPriceAndPerDay.visibility = View.VISIBLE
                    tvPrice.visibility = View.VISIBLE
                    rlWarning.visibility = View.VISIBLE
                    rlPerDay.visibility = View.VISIBLE
                    ivDropDown.visibility = View.GONE
                    // With a single unit, the per-unit label is not clickable and the dropdown
                    // icon is hidden, since there is nothing to choose.
                    rlPerDay.isClickable = false

                    tvPer.visibility = View.VISIBLE
                    listingUnit = listingUnits!![0]
                    inventoryLL.visibility = View.VISIBLE

                    tvPer.text = getString(R.string.per) + " " + shape.listingUnits!![0].unitTypeText

                    // A dateTime unit hides inventory and shows the date-time price rows,
                    // labelling the price as effective price.
                    if (shape.listingUnits!![0].unitType == "dateTime") {
                        inventoryLL.visibility = View.GONE
                        dateTimeFieldsRLE.visibility = View.VISIBLE
                        tvPrice.text =
                            getString(R.string.effective_price) + " (" + Dependencies.getAppConfig(this).currencySymbol + ")"
                    } else {
                        tvPrice.text =
                            getString(R.string.price) + " (" + Dependencies.getAppConfig(this).currencySymbol + ")"
                        dateTimeFieldsRLE.visibility = View.GONE
                    }



                    // Booking availability hides inventory and resets the count to "0" whatever
                    // the unit type is.
                    if (shape.availability.equals("booking")) {
                        inventoryLL.visibility = View.GONE
                        inventoryToggle.isChecked = false
                        inventoryET.setText("0")
                        updateInventoryVisibility(shape.availability!!)
                    } else {
                        updateInventoryVisibility(shape.listingUnits!![0].unitType)
                    }

                    updateDateTimeFields()

                } else {
                    inventoryLL.visibility = View.VISIBLE
                    rlPerDay.isClickable = true
                    ivDropDown.visibility = View.VISIBLE
                    rlPerDay.visibility = View.VISIBLE
                    llPriceAndPerDay.visibility = View.VISIBLE
                    ivDropDown.visibility = View.VISIBLE
                    tvPrice.visibility = View.VISIBLE
                    rlPerDay.isClickable = true
                    tvPer.visibility = View.VISIBLE


                    // For the product's own shape, its saved unit is restored: a custom unit by
                    // matching unitName with the translated quantity name, any other unit by
                    // unitType. Example: unitName "Box" with quantity names "Piece" and "Box"
                    // selects the second unit. A different shape starts with its first unit.
                    if (productDescription.listingShapeId == shape.id) {
                        for (i in 0 until listingUnits!!.size) {
                            if (productDescription.unitType == "custom") {
                                if (productDescription.unitName.equals(listingUnits!![i].translationData!!.quantityName)) {
                                    listingUnit = listingUnits!![i]
                                    break
                                }
                            } else {
                                if (productDescription.unitType == listingUnits!![i].unitType) {
                                    listingUnit = listingUnits!![i]
                                    break
                                }
                            }
                        }
                    } else {
                        listingUnit = listingUnits!![0]
                    }
                    if (listingUnit != null && listingUnit!!.unitType!! == "custom") {
                        tvPer.text = getString(R.string.per) + " " + listingUnit!!.translationData!!.quantityName
                    } else {
                        tvPer.text = getString(R.string.per) + " " + listingUnit!!.unitTypeText
                    }

                    if (shape.availability.equals("booking")) {
                        updateInventoryVisibility(shape.availability!!)
                    } else {
                        updateInventoryVisibility(listingUnit!!.unitType)
                    }

                    updateDateTimeFields()
                }
            } else {
                // A priced shape with no units shows the price without a per-unit label and resets
                // inventory.
                rlPerDay.visibility = View.GONE
                llPriceAndPerDay.visibility = View.VISIBLE
                tvPrice.visibility = View.VISIBLE
                rlWarning.visibility = View.VISIBLE
                inventoryLL.visibility = View.GONE
                invertoryALLRL.visibility = View.VISIBLE
                inventoryToggle.isChecked = false
                inventoryET.setText("0")
                dateTimeFieldsRLE.visibility = View.GONE

                if (shape.availability.equals("booking")) {
                    updateInventoryVisibility(shape.availability!!)
                }
            }

            // The deposit row needs both a price and online payments on the shape, as well as the
            // configuration flag.
            updateSecurityDepositVisibility(shape.priceEnabled && shape.allowOnlinePayments!!)

        } else {
            llPriceAndPerDay.visibility = View.GONE
            tvPrice.visibility = View.GONE
            rlWarning.visibility = View.GONE
            llBlockedDates.visibility = View.GONE
            inventoryLL.visibility = View.GONE
            inventoryToggle.isChecked = false
            inventoryET.setText("0")
            updateSecurityDepositVisibility(false)
            listingUnit = null
        }
    }


    /**
     * Used by date custom fields. It opens at the field's current date when one is shown, and
     * stores the pick in yyyy-MM-dd under the field's tag in customFieldValues.
     */
    fun showDatePicker(c: EditText) {
        val myCalendar = Calendar.getInstance()
        if (!c.text.isNullOrEmpty()) {
            val sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            // The shown text is read back with the same dd MMM yyyy pattern that
            // addDateCustomField and this listener write.
            val parse = sdf.parse(c.text.toString())
            myCalendar.time = parse
        }

        val date =
            DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                myCalendar[Calendar.YEAR] = year
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                val myFormat = "dd MMM yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
                val sdfPros = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

                c.setText(sdf.format(myCalendar.time))
                val dateInServerFormat = sdfPros.format(myCalendar.time)
                customFieldValues[c.tag.toString()] = dateInServerFormat
            }
        val datePickerDialog: DatePickerDialog = DatePickerDialog(
            this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )

        // Days before today cannot be chosen.
        datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis

        datePickerDialog.show()

    }


    private var statusFlag: Boolean = false
    private var modeFlag: Boolean = false
    private var selectedDates: ArrayList<Calendar> = ArrayList()

    fun addCustomField(f: ListingCustomField) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_custom_field_checkbox, null)
        view.findViewById<TextView>(id.tvHeadName).text = f.name
        view.findViewById<RecyclerView>(id.rvCheckBoxContent).layoutManager = CustomGridLayoutManager(this)
        (view.findViewById<RecyclerView>(id.rvCheckBoxContent)!!.layoutManager as CustomGridLayoutManager).setScrollEnabled(false)
        if (f.required == true) {
            Utils.setRequiredLabel(view.findViewById<TextView>(id.tvHeadName), view.findViewById<TextView>(id.tvHeadName).text.toString())
        }

        // Mark the options whose ids are already selected and collect those ids
        when {
            // Marks each option whose id is among the saved ids and adds it to selectedIds.
            // Example: option 9 with saved [4, 9] is set false at j = 0, then true at j = 1, and
            // the loop stops; option 5 ends false.
            f.optionSelectedIds != null && f.optionSelectedIds!!.size > 0 ->
                for (i in 0 until f.customFieldOptions!!.size) {
                    for (j in 0 until f.optionSelectedIds!!.size) {
                        if (f.customFieldOptions!!.get(i).id == f.optionSelectedIds!!.get(j)) {
                            f.customFieldOptions!!.get(i).isSelected = true
                            selectedIds!!.add(f.customFieldOptions!!.get(i).id!!)
                            Log.d("check box==", "==" + f.customFieldOptions!!.get(i).id)
                            break
                        } else f.customFieldOptions!!.get(i).isSelected = false
                    }
                }
        }


        val checkBoxListAdapter = CustomFieldPostingCheckBoxAdapter(f.customFieldOptions, this, object : OnItemCheckedListener {
            override fun onItemCheckedDetailed(list: java.util.ArrayList<ListingUnit>?, position: Int, checkedItemText: String, isCheck: Boolean) {
                // In Kotlin, remove on an ArrayList of Int takes the id as an element, not an
                // index, and drops its first occurrence.
                if (isCheck)
                    // Toggles add or remove the option id in selectedIds, alongside the ids
                    // marked above.
                    f.customFieldOptions?.get(position)!!.id?.toInt()?.let { selectedIds!!.add(it) }
                else f.customFieldOptions?.get(position)!!.id?.toInt()?.let { selectedIds!!.remove(it) }
            }

            override fun onItemsChecked(listItems: java.util.ArrayList<ListingUnit>) {

            }

        }, false)

        view.findViewById<RecyclerView>(id.rvCheckBoxContent).adapter = checkBoxListAdapter
        findViewById<LinearLayout>(id.rlCustomFieldPosting).addView(view)
    }

    fun setSectionVisibility(isTitleVisible: Boolean, isCategoryVisible: Boolean) {

        // The first flag shows or hides the title and price sections together; the second flag
        // does the same for the subcategory row.
        if (isTitleVisible) {
            findViewById<LinearLayout>(id.llListingTitle).visibility = View.VISIBLE
            findViewById<LinearLayout>(id.llCategoryPrice).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(id.llListingTitle).visibility = View.GONE
            findViewById<LinearLayout>(id.llCategoryPrice).visibility = View.GONE
        }
        if (isCategoryVisible) {
            findViewById<LinearLayout>(id.llSubcategory).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(id.llSubcategory).visibility = View.GONE
        }
    }
}
