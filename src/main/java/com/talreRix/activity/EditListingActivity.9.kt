package com.talreRix.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.product.raseel.R
import com.talreRix.R.id
import com.bridenia.utility.Utils
import com.talreRix.Utility.ImageChooser
import com.talreRix.adapters.PostingImageAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ImageConfig
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.BaseModel
import com.talreRix.models.ImageListItem
import com.talreRix.models.PostListingLocalResponse.PostListingResponse
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

class EditListingActivity : BaseActivity(), View.OnClickListener, ImageChooser.OnImageSelectListener,
    OnSelectDateListener {
    private lateinit var productDescription: ProductDescription
    private var isEditing = false
    private var expiryDate: String? = null
    private var category: Category? = null
    private val listingShapes = ArrayList<ListingShape>()
    private var listingUnit: ListingUnit? = null
    private var inventoryTracked = false
    private var imageItems: ArrayList<ImageListItem>? = null
    private var imageAdapter: PostingImageAdapter? = null
    var selectedIds = ArrayList<Int>()
    private var canSelectUnit = true

    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private var customFieldValues = HashMap<String, String>()

    // The last entry of the list is kept in place, new images go before it
    private fun addImage(imageListItem: ImageListItem) {
        // imageItems must be set and hold at least one entry; on an empty list the index is -1 and
        // add throws.
        imageItems!!.add(imageItems!!.size - 1, imageListItem)
        imageItems?.let { imageAdapter!!.setImages(it) }
    }

    private fun addDateCustomField(mData: ListingCustomField) {
        val v = LayoutInflater.from(this)
            .inflate(R.layout.layout_custom_field_posting_date_view, null)
        v.findViewById<TextView>(id.tvHeadName).text = mData.name
        val etDateValue = v.findViewById<EditText>(id.etDateValue)
        // Not focusable, so no keyboard opens. Input comes only through the click handler below.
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
                // Only the first entry of finalValue is used. It must be yyyy-MM-dd, or parse
                // throws ParseException.
                val finalDate = outputFormat.format(inputFormat.parse(s[0].toString()))
                v.findViewById<EditText>(id.etDateValue).setText(finalDate)
                // The field's id, set as the tag above, is the key. The stored value keeps the
                // yyyy-MM-dd form, while the box shows dd MMM yyyy.
                customFieldValues[v.findViewById<EditText>(id.etDateValue).tag.toString()] = s[0]!!
            }
        }


        etDateValue.setOnClickListener {

            applyTextField(etDateValue)
        }
        // Each date field is appended in the order this method is called.
        findViewById<LinearLayout>(id.rlCustomFieldPosting).addView(v)
    }


    private fun showDatePicker(c: AppCompatEditText) {
        val myCalendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            // DatePicker months are 0-based like Calendar's, so the value is set unchanged.
            myCalendar[Calendar.MONTH] = month
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "dd MMM yyyy"
            val myFormat1 = "yyyy-MM-dd"
            val dateFormat = SimpleDateFormat(myFormat, Locale.ENGLISH)
            val myCalendarFormat = SimpleDateFormat(myFormat1, Locale.ENGLISH)
            // The box shows dd MMM yyyy, but setSelectedLabel receives yyyy-MM-dd.
            c.setText(dateFormat.format(myCalendar.time))

            setSelectedLabel(myCalendarFormat.format(myCalendar.time))
        }
        val d = DatePickerDialog(
            this, date,
            myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        )
        val cal = Calendar.getInstance()
        // Days before today cannot be picked.
        d.datePicker.minDate = cal.timeInMillis
        d.show()
    }


    private fun loadImageConfig(isShow: Boolean) {
        val builder = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.communityId)
        val call: Call<BaseModel> =
            RestClient.getApiInterface(this@EditListingActivity).getListingImageConfig(builder.getMap())
        call.enqueue(object : ResponseResolver<BaseModel?>(this, false, true) {
            override fun failure(error: APIError?) {
                // Assumes error is non-null.
                Utils.showTypedToast(
                    this@EditListingActivity, error!!.message,
                    this@EditListingActivity.findViewById<RelativeLayout>(id.llBack), 0
                )
            }

            override fun success(baseModel: BaseModel?) {
                val imageConfig: ImageConfig? = baseModel?.toResponseModel(ImageConfig::class.java)
                Log.d("Image config", "$imageConfig");
                // The config is stored for later use. Nothing on this screen reads it directly.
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

        if (listingUnit != null) {
            listingUnitObject.put("unit_type", listingUnit!!.unitType)
            listingUnitObject.put("kind", listingUnit!!.kind)
            if (listingUnit!!.unitType == "custom") {
                listingUnitObject.put("name_tr_key", listingUnit!!.nameTrKey)
                listingUnitObject.put("selector_tr_key", listingUnit!!.selectorTrKey)
            }
        }
        // When listingUnit is null, org.json drops a null value, so quantity_selector is left out
        // of the unit object.
        listingUnitObject.put("quantity_selector", listingUnit?.quantitySelector)
        listingObject.put("inventory_enabled", findViewById<Switch>(id.inventoryToggle).isChecked)
        // Sent as raw text, even when empty.
        listingObject.put("available_quantity", findViewById<AppCompatEditText>(id.inventoryET).text.toString())

        listingObject.put("title", data.listing.title)
        listingObject.put("price", data.listing.price)
        listingObject.put("unit", listingUnitObject)
        listingObject.put("description", data.listing.description)
        listingObject.put("origin", data.listing.origin)
        // Expiry goes out only when unit selection is locked. The value must split on "-" into at
        // least three parts, year, month and day from a yyyy-MM-dd string, or date[2] throws.
        if (!expiryDate.isNullOrEmpty() && !canSelectUnit) {
            val date = expiryDate?.trim()!!.split("-")
            listingObject.put("valid_until(1i)", date[0])
            listingObject.put("valid_until(2i)", date[1])
            listingObject.put("valid_until(3i)", date[2])
        }


        // data.listing.unit must not be null. The tr keys put here overwrite any that listingUnit
        // wrote above, so the posted listing's values win.
        if (data.listing.unit!!.unitType.startsWith("custom")) {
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
                    // The row label has "$" removed before it is used in the error message.
                    val messageWord = textUT.text.toString().replace("\$", "")
                    Utils.showMessage(this, messageWord + getString(R.string.price_greater_then_zero), findViewById<RelativeLayout>(id.llBack))
                    return
                }
                dateTimeObject.put("datetime_combination_pricing_unit", findViewById<EditText>(id.datTimeETE).text.toString())
                val textUT = vv.findViewById<TextView>(id.textUT)
                // Each row's tag must be a String. It becomes that row's key in datetime_price.
                val tag = textUT.tag as String
                val timePrice = vv.findViewById<EditText>(id.priceET)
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
        // Delivery methods are read only for inventory-tracked listings. Otherwise an empty array
        // is sent.
        if (inventoryTracked) {
            if (findViewById<CheckBox>(id.cbPickUp).isChecked) {
                deliveryMethods.put("pickup")
            }
            if (findViewById<CheckBox>(id.cbShipping).isChecked) {
                deliveryMethods.put("shipping")
                // Add shipping prices when shipping is enabled
                if (findViewById<EditText>(id.etShippingFee).text.trim().isEmpty()) {
                    // An empty shipping fee is sent as "0" rather than left out.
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
                // An id of 0 marks an image with no server id. Such entries carry only path and
                // filename; the others also send id and position.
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
        // Runs before objMap is read below.
        builder.buildObj()



        val call = RestClient.getApiInterface(this).editListing(builder.objMap)
        call.enqueue(object : ResponseResolver<BaseModel?>(this, true, true) {
            override fun success(posts: BaseModel?) {
                Log.d("Success", "$posts")
                val intent = Intent()
                // The server message is returned to the caller under the "message" extra, with
                // RESULT_OK.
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


}
