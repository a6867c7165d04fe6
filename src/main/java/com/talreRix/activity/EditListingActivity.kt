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

// Activity for editing a listing. Holds the form state and builds the JSON payloads
// for the blocked dates and the custom fields.
class EditListingActivity : BaseActivity(), View.OnClickListener,
    ImageChooser.OnImageSelectListener, OnSelectDateListener {
    lateinit var productDescription: ProductDescription
    lateinit var appConfig: AppConfig
    var listingShape: ListingShape? = null
    lateinit var category: Category
    var subCategory: Category? = null
    private var imagePath: String? = null
    lateinit var imageChooser: ImageChooser
    private var listingUnits: ArrayList<ListingUnit>? = null
    var listingUnit: ListingUnit? = null
    private var deleteImages = false
    var imageCount = 0
    var imageItems: ArrayList<ImageListItem>? = null
    var imageAdapter: PostingImageAdapter? = null
    private var mPickLocation = false
    private var inventoryTracked = false
    var categories: ArrayList<Category> = ArrayList()
    private val allCategories: ArrayList<Category> = ArrayList()
    private val listingShapes: ArrayList<ListingShape> = ArrayList()
    private var location = Location("")
    var selectedIds: ArrayList<Int>? = ArrayList()
    private var canSelectUnit = true


    var blockedDates: ArrayList<Calendar>? = ArrayList()

    // Formats the blocked dates as yyyy-MM-dd strings, skipping empty results.
    fun getBlockDatesJson(): JSONArray {
        val blockDatesJson = JSONArray()
        // blockedDates must be non-null. An empty list gives an empty array.
        for (i in blockedDates!!.indices) {
            // dateFormat2 has no explicit locale, so its digits follow the device default, unlike
            // dateFormat.
            val dateStr: String = dateFormat2.format(blockedDates!!.get(i).time)
            if (dateStr.length > 0) {
                blockDatesJson.put(dateStr)
            }
        }

        return blockDatesJson
    }


    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Built with the default locale, while dateFormat above is pinned to English.
     */
    val dateFormat2 = SimpleDateFormat("yyyy-MM-dd")

    var isEdited = false
    var isUpdated = false
    var isValidating = false
    var customFields: ArrayList<ListingCustomField>? = null

    var customFieldValues: HashMap<String, String> = HashMap()
    var customFieldTexts: HashMap<String, String> = HashMap()
    var editIndex = -1

    var customFieldOptions: HashMap<String, String> = HashMap()
    var customFieldSelections: HashMap<String, String> = HashMap()
    var defaultValues: HashMap<String, String> = HashMap()


    // This method builds the custom fields json object off the entered values.
    // If a field is missing or out of range, it lets the user know and returns null.
    fun buildCustomFieldsJson(): JSONObject? {
        val emptyObject = JSONObject()
        // Cleared here and set to true only after every field passes, so a failed run leaves it
        // false.
        isValidating = false
        // customFields must be set before this is called. Fields are checked in list order, and
        // the first failure shows one message and returns null, so later fields are never checked.
        for (i in customFields!!.indices) {
            // Any type not matched below is skipped and adds no key to the result.
            val type = customFields?.get(i)!!.type
            when (type) {
                "NumericField" -> {

                    // An empty text map fails every NumericField, even one that is not required.
                    if (!customFieldTexts.isEmpty()) {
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
                                emptyObject.put(customFields!![i].id.toString(), text)
                            }
                        } else {
                            val value: String =
                                customFields!![i].name + " " + this.getString(R.string.is_required)
                            Utils.showMessage(
                                this,
                                value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                            )
                            return null
                        }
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
                "TextField" -> {



                    if (!customFieldSelections.isEmpty()) {
                        // getValue throws if the map holds other fields' entries but not this
                        // field's id. Only NumericField checks with containsKey first.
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
                        // An optional text field is stored even when its selection is blank.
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


                    if (defaultValues.size != 0) {
                        // Uses the same getValue lookup, so it throws when this id is absent from
                        // a non-empty map.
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
                    // Every CheckboxField reads the same selectedIds list, so all of them get the
                    // same array of ids.
                    val chekboxIDs = JSONArray()
                    // This loop's i hides the field index only inside the loop. The name lookups
                    // after it use the outer i again.
                    for (i in selectedIds!!.indices) {
                        chekboxIDs.put(selectedIds!!.get(i))
                    }
                    if (chekboxIDs.length() == 0) {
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



                    if (customFieldOptions.isEmpty()) {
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
                        // placeholder, so it counts as unset.
                        if (value == this.getString(R.string.selectone)) {
                            val value2 =
                                customFields!![i].name + " " + this.getString(R.string.is_required)
                            Utils.showMessage(

                                this,
                                value2, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                            )
                            return null
                        }

                        emptyObject.put(customFields!![i].id.toString(), value)

                    }



                }
                "DateField" -> {


                    if (customFieldValues.size == 0) {
                        val value: String =
                            customFields!![i].name + " " + this.getString(R.string.is_required)
                        Utils.showMessage(

                            this,
                            value, findViewById<RelativeLayout>(com.talreRix.R.id.llBack)
                        )
                        return null
                    }

                    // Throws if customFieldValues is non-empty but has no entry for this id.
                    val date: String = customFieldValues.getValue(customFields!![i].id.toString())

                    // The stored value is split on "-". Three parts give the keys "(1i)", "(2i)"
                    // and "(3i)", each holding one part as a string.
                    val dateArray = date.split("-")
                    var jHttpDate = JSONObject()

                    for (i in dateArray.indices) {
                        jHttpDate.put("(" + (i + 1) + "i)", dateArray.get(i))
                    }

                    // The date goes in as a nested object rather than the original string.
                    emptyObject.put(customFields!![i].id.toString(), jHttpDate)

                }
            }
        }

        Log.d("emptyObject==", "" + emptyObject)
        // Reached only when every field passed.
        isValidating = true
        return emptyObject
    }
}
