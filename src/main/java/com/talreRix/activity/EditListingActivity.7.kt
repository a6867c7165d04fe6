package com.talreRix.activity

import android.location.Location
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.bridenia.utility.Utils
import com.talreRix.R
import com.talreRix.Utility.DateUtils
import com.talreRix.Utility.ImageChooser
import com.talreRix.adapters.PostingImageAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.BaseModel
import com.talreRix.models.ImageListItem
import com.talreRix.models.product.ListingBlockdate
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

/**
 * Screen for editing an existing listing. It handles image selection and blocked-date picking
 * through its callbacks.
 */
class EditListingActivity : BaseActivity(), View.OnClickListener, ImageChooser.OnImageSelectListener, OnSelectDateListener {

    private var isValidating = false
    private var expiryDate: String? = null
    private lateinit var productDescription: ProductDescription
    private var appConfig: AppConfig? = null
    private var listingShape: ListingShape? = null
    private var category: Category? = null
    private var hasCustomFields = false
    private var isEditing = false
    private var subCategory: Category? = null
    private var listingUnits: ArrayList<ListingUnit>? = null
    private var listingUnit: ListingUnit? = null
    private var imageCount = 0
    private var imageItems: ArrayList<ImageListItem>? = null
    private var imageAdapter : PostingImageAdapter? = null
    private var inventoryTracked = false
    private var categories = ArrayList<Category>()
    private val allCategories = ArrayList<Category>()
    private val listingShapes = ArrayList<ListingShape>()
    private var location = Location("")
    private var selectedIds: ArrayList<Int> = arrayListOf()
    private var canSelectUnit = true
    /**
     * It starts non-null and is dereferenced with !! everywhere. Keep it assigned.
     */
    private var blockDateCalendars: ArrayList<Calendar>? = ArrayList()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private var customFieldValues2 = HashMap<String, String>()
    private var editIndex = -1

    // Blocked dates are only offered when the first unit is priced per day or per night.
    fun resetBlockedDates() {
        blockDateCalendars!!.clear()
        this.findViewById<LinearLayout>(R.id.llBlockedDatesContent).removeAllViews()
        val section = this.findViewById<LinearLayout>(R.id.llBlockedDates)
        section.visibility = View.GONE
        // Requires a selected listing shape. The list and rows are emptied first, so a shape
        // change never keeps earlier dates.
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
    private fun showDateTimeSlots(selectedUnit : String?)
    {
        this.findViewById<EditText>(R.id.datTimeETE).setText(selectedUnit)
        this.findViewById<LinearLayout>(R.id.dateTimeLLE).removeAllViews()
        // Each "/"-separated part becomes one row. For example, "hour/day" gives two rows, "per
        // hour" and "per day", each tagged with its raw part. selectedUnit must not be null.
        val times: List<String> = selectedUnit!!.split("/")
        for (i in times.indices)
        {
            val v1 =
                LayoutInflater.from(this).inflate(com.product.raseel.R.layout.day_time_layout, null)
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

        val defaultValue = field.finalValue
        if (defaultValue != null && defaultValue.isNotEmpty()) {
            // The text is set before the TextWatcher is attached, so a prefilled value does not
            // fire afterTextChanged. Only the first entry of finalValue is shown and stored.
            v.findViewById<AppCompatEditText>(R.id.etNumericValueset).setText(defaultValue[0])
            customFieldValues2[field.customFieldId.toString()] = defaultValue[0]
        } else {
            customFieldValues2[field.id.toString()] = ""
        }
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
                    // Edits are keyed by the view tag, which holds field.id, not by the
                    // customFieldId used for a prefilled value.
                    getNumericFieldValues()[v.findViewById<AppCompatEditText>(R.id.etNumericValueset).tag.toString()] = s.toString()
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
        // A null list throws. An empty list leaves the content area with no rows.
        for (i in 0 until blockDateListCalender!!.size) {
            val f = LayoutInflater.from(this).inflate(com.product.raseel.R.layout.item_blocked_dates, null)
            // Each date is formatted as yyyy-MM-dd and then converted to "dd MMM yyyy" for
            // display.
            val formattedDate: String = dateFormat.format(blockDateListCalender[i].time)
            val formattedDate2 = DateUtils.convertDateFormat(
                formattedDate,
                "yyyy-MM-dd",
                "dd MMM yyyy"
            )
            // The row index is the tag that removeBlockedDate passes to removeAt. The whole list
            // is rebuilt after every removal, so the tags stay equal to the current positions.
            f.tag = i
            f.findViewById<TextView>(R.id.tvBockedDates).text = formattedDate2
            f.findViewById<ImageView>(R.id.ivRemoveBlockDates)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@EditListingActivity.findViewById<AppCompatEditText>(R.id.etPriceValue).clearFocus()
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
        blockDateCalendars!!.removeAt(index)
        this.showBlockedDates(blockDateCalendars)
    }

    override fun onDatesSelected(selectedDates: List<Calendar>?) {
        this.findViewById<LinearLayout>(R.id.llBlockedDatesContent).visibility = View.VISIBLE
        // The new dates are appended without removing duplicates, so a date picked twice is listed
        // twice. A null selection throws.
        blockDateCalendars!!.addAll(selectedDates!!)
        this@EditListingActivity.showBlockedDates(blockDateCalendars)
    }

    private fun loadSubCategories(id: Int)
    {
        val commonParams = CommonParams.Builder()
            .add("category_id", id)
            .add("community_id", Keys.DeviceConst.getCommunityId())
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
                    // The list is cleared before it is refilled so repeated loads do not pile up.
                    // If the response has no listing shapes, the list stays empty.
                    getListingShapes3().clear()
                    baseModel!!.toResponseModel(Category::class.java).listingShapes?.let {
                        getListingShapes3().addAll(it)
                    }
                    // When the listing is neither published nor saved as a draft, the saved shape
                    // is restored by matching productDescription.listingShapeId. Otherwise the
                    // shape is cleared. productDescription must be initialised before this
                    // response arrives.
                    if(!isPublishedState() && !isDraftSaved())
                    {
                        var i = 0
                        while (i<getListingShapes3().size)
                        {
                            if(getListingShapes3()[i].id==this@EditListingActivity.productDescription.listingShapeId)
                            {
                                this@EditListingActivity.findViewById<EditText>(R.id.etListingType).setText(getListingShapes3()[i].name.toString())
                                getListingShapes3()[i].setSelected(true)
                                this@EditListingActivity.listingUnits = getListingShapes3()[i].listingUnits
                                // The condition comes down to size == 1. A unit is picked
                                // automatically only when the shape offers exactly one. A shape
                                // whose listingUnits is null throws here.
                                if (this@EditListingActivity.listingUnits!!.size == 1 && this@EditListingActivity.listingUnits!!.size > 0)
                                    this@EditListingActivity.setListingUnit(this@EditListingActivity.listingUnits!![0])
                                // The units are assigned before the shape is bound. break keeps
                                // only the first shape with a matching id.
                                this@EditListingActivity.selectListingShape(getListingShapes3()[i])
                                break
                            }
                            i++
                        }
                    }
                    else
                    {
                        setSectionVisibility(false, !getSubCategory2()?.subcategory.isNullOrEmpty())
                        this@EditListingActivity.findViewById<EditText>(R.id.etListingType).setText("")
                        this@EditListingActivity.setListingShape(null)
                    }
                }

            })
    }

    fun setAppConfig(n: AppConfig?) {
        appConfig = n
    }

    private fun selectListingShape(p: ListingShape?)
    {
        listingShape = p
        // p must be non-null. The delivery method section is shown only for shapes with shipping
        // enabled.
        this.bindListingShape(p!!)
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

    fun updateInventoryVisibility(unitType: String) {
        // Any unit type outside the two lists leaves the inventory section as it already is.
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
        blockDates: ArrayList<ListingBlockdate>?
    ) {
        // This check also shows blocked dates for "dateTime", while resetBlockedDates only
        // considers "day" and "night". A null type compares unequal and hides the section.
        // blockDates must be non-null when the section is shown.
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

}
