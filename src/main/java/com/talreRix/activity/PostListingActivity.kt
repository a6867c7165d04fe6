/*
 * Builds one listing from a single form and posts it, with each section of the form depending on
 * the one chosen before it. onCreate wires the clicks and starts two loads: loadCategories fills
 * the category list and the config, and loadImageConfig stores the image host settings. Picking a
 * category (request 4) or a sub-category (request 5) draws the custom field rows and loads that
 * category's listing shapes. Picking a shape (request 11) lays out the price, unit, inventory,
 * delivery and deposit sections through applyListingShape and setListingUnit. Picked images are
 * uploaded and placed ahead of the add tile in imageItems. Saving runs validateAndPost, then
 * buildCustomFieldsJson, then postListing.
 */
package com.talreRix.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bridenia.utility.Utils
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.product.raseel.R
import com.talreRix.CustomView.ProductPostingCustomView.CustomFieldCheckBoxPosting
import com.talreRix.CustomView.ProductPostingCustomView.CustomFieldPostingDateView
import com.talreRix.CustomView.ProductPostingCustomView.CustomFieldPostingNumericView
import com.talreRix.CustomView.ProductPostingCustomView.CustomFieldPostingTextView
import com.talreRix.CustomView.ProductPostingCustomView.CustomFiledPostingDropDownView
import com.talreRix.Utility.ImageChooser
import com.talreRix.Utility.Transition
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.Utility.placeapi.LatLngModel
import com.talreRix.adapters.PostingImageAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.builders.DatePickerBuilder
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.dialog.DialogWithListAndRadioButton
import com.talreRix.dialog.DottedProgressDialog
import com.talreRix.listeners.OnImageAddedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.BaseModel
import com.talreRix.models.ImageListItem
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ImageUpload
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_listing.*
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Posts a new listing (opened from the home page, the home list's menu and the side menu). It fills
 * the same form as EditListingActivity (activity_edit_listing): category, sub-category and listing
 * type picked in SelectCategoriesActivity, title, price and unit, date-time prices, inventory,
 * blocked dates, description, location from PlacesSearchActivity, expiry, security deposit,
 * delivery methods, images uploaded to the image host, and the custom fields of the chosen category
 * drawn by the ProductPostingCustomView rows. Saving sends api/v2/post_listing.
 */
class PostListingActivity : BaseActivity(), View.OnClickListener,
    ImageChooser.OnImageSelectListener, OnSelectDateListener, OnTextChangeListener {

    /**
     * Set by loadCategories and null until that call succeeds; until then the currency symbol
     * falls back to an empty string and the minimum price check is skipped.
     */
    private var appConfig: AppConfig? = null
    /**
     * Passed to the category picker; it stays empty until loadCategories succeeds.
     */
    private val categories = ArrayList<Category>()
    /**
     * Set from request 4. postListing sends the sub-category's id when there is one, otherwise
     * this one's.
     */
    private var category: Category? = null
    /**
     * Reset to null whenever a new category is picked, so a sub-category of an earlier category is
     * never posted.
     */
    private var subCategory: Category? = null
    /**
     * Replaced by each loadListingShapes response and cleared when a new category is picked; it is
     * the list the listing type picker offers.
     */
    private val listingShapes = ArrayList<ListingShape>()
    /**
     * Null until a listing type is picked, and reset by clearListingType. validateAndPost refuses
     * to post while it is null.
     */
    private var listingShape: ListingShape? = null
    /**
     * The unit in use for the chosen shape. applyListingShape sets the shape's first unit, or
     * leaves it null when the shape has no units.
     */
    private var listingUnit: ListingUnit? = null
    // Holds only the chosen category (or sub-category); the custom field rows write their values
    // into its fields at index 0.
    private val customFieldCategories = ArrayList<Category>()
    /**
     * Dates picked in the range picker, removed one by one with each row's remove icon, and sent
     * as yyyy-MM-dd strings. The list is emptied when the shape has no price or the unit is not
     * day, night or dateTime.
     */
    private val blockedDates = ArrayList<Calendar>()
    /**
     * The add tile (isFirstImage) is kept as the last entry. The field is a var because the
     * adapter's delete callback replaces the whole list.
     */
    private var imageItems = ArrayList<ImageListItem>()
    private var imageAdapter: PostingImageAdapter? = null
    /**
     * Created anew each time the add tile is tapped. onActivityResult forwards the chooser's
     * request codes to it, and the safe call skips them while it is still null.
     */
    private var imageChooser: ImageChooser? = null
    /**
     * Built with an empty provider; its latitude and longitude stay 0.0 until a place is picked,
     * and postListing sends them as they are.
     */
    private var location = Location("")
    /**
     * yyyy-MM-dd text from the expiry picker; postListing splits it on "-" into the three
     * valid_until parts.
     */
    private var expiryDate: String? = null
    // From the community config: when false, the expiry date is shown and required.
    private var hideExpirationDate = true
    /**
     * From the community config. Together with the shape's allowOnlinePayments flag it decides
     * whether the security deposit row shows.
     */
    private var securityDepositEnabled = false
    /**
     * Used for the values sent to the server. Locale.ENGLISH keeps the digits fixed whatever the
     * device language is.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Used for the dates shown on screen; the English locale keeps the month abbreviations in
     * English.
     */
    private val displayDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)

    /**
     * The layout is shared with the edit screen, so the heading and the button text are replaced
     * here. The title and price sections start hidden until a listing type is picked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_listing)
        tvHeading.text = getString(R.string.post_a_listing)
        btnSavePostListing.text = getString(R.string.post)
        Utils.setClickListeners(
            this, llBack, rlPerDay, llCategory, etCategory, llListingType, etListingType,
            llSubcategory, etSubCategory, btnSavePostListing, tvAddMore, datTimeETE,
            etLocationPosting, etExpiryDate
        )
        setSectionVisibility(false)
        // Turning inventory off empties the count, so postListing then sends an empty
        // available_quantity. Turning it on shows the count field.
        inventoryToggle.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) inventoryET.setText("")
            inventoryNumberLL.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // Runs for unchecks done in code too, as applyListingShape does, so the extra shipping
        // fields hide again with the checkbox.
        cbShipping.setOnCheckedChangeListener { _, isChecked ->
            llShippingAdditional.visibility = if (isChecked) View.VISIBLE else View.GONE
            // The additional-item fee applies only to listings priced per unit.
            val perUnit = listingUnit?.unitType == "unit"
            Utils.setVisibilityAll(if (perUnit) View.VISIBLE else View.GONE, tvAdditionalItem, etAdditionalItem)
        }
        setupImageList()
        loadCategories()
        loadImageConfig()
    }

    /**
     * The request codes 1, 4, 5 and 11 match the branches of onActivityResult. Each picker gets
     * the current selection's id when one exists.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack -> onBackPressed()
            R.id.llCategory, R.id.etCategory -> {
                val bundle = Bundle()
                bundle.putSerializable("catList", categories)
                category?.id?.let { bundle.putInt("category_id", it) }
                Transition.transitionForResult(this, SelectCategoriesActivity::class.java, 4, bundle)
            }
            R.id.llSubcategory, R.id.etSubCategory -> {
                val bundle = Bundle()
                // With no category picked yet, the sub-category picker gets an empty list.
                bundle.putSerializable("subCatList", category?.subcategory ?: ArrayList<Category>())
                subCategory?.id?.let { bundle.putInt("subcategory_id", it) }
                Transition.transitionForResult(this, SelectCategoriesActivity::class.java, 5, bundle)
            }
            R.id.llListingType, R.id.etListingType -> {
                val bundle = Bundle()
                bundle.putParcelableArrayList("ListingType", listingShapes)
                listingShape?.id?.let { bundle.putInt("listing_id", it) }
                Transition.transitionForResult(this, SelectCategoriesActivity::class.java, 11, bundle)
            }
            R.id.etLocationPosting ->
                Transition.transitionForResult(this, PlacesSearchActivity::class.java, 1, Bundle())
            R.id.rlPerDay -> showUnitDialog()
            R.id.datTimeETE -> showDateTimeUnitDialog()
            R.id.tvAddMore -> showBlockedDatesPicker()
            R.id.etExpiryDate -> showExpiryDatePicker()
            R.id.btnSavePostListing -> validateAndPost()
        }
    }

    /**
     * The image chooser's two request codes go to it whatever the result code is. Any other result
     * is dropped when it was cancelled or carries no extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3111 || requestCode == 4222) {
            imageChooser?.handleActivityResult(requestCode, resultCode, data)
            return
        }
        val extras = data?.extras
        if (resultCode != Activity.RESULT_OK || extras == null) return
        when (requestCode) {
            1 -> {
                extras.getString("address")?.let { etLocationPosting.setText(it) }
                // The coordinates come back serialized under LatLngModel's class name. When they
                // are missing, the address text is still set but the earlier coordinates stay.
                val latLng = extras.getSerializable(LatLngModel::class.java.name) as CustomPlacemodel.Location?
                if (latLng != null) {
                    location.latitude = latLng.lat
                    location.longitude = latLng.lng
                }
            }
            4 -> {
                // A new category makes the earlier sub-category, listing type and shapes
                // meaningless, so they are all reset before anything else.
                val chosen = extras.getSerializable("category_data") as Category? ?: return
                category = chosen
                subCategory = null
                etCategory.setText(extras.getString("category"))
                etSubCategory.setText("")
                clearListingType()
                listingShapes.clear()
                // A category without sub-categories carries its own fields and shapes, so both
                // load at once. A null id throws at the !!.
                if (chosen.subcategory.isEmpty()) {
                    llSubcategory.visibility = View.GONE
                    showCustomFields(chosen)
                    loadListingShapes(chosen.id!!)
                } else {
                    // The fields and listing types come with the sub-category.
                    llSubcategory.visibility = View.VISIBLE
                    customFieldCategories.clear()
                    rlCustomFieldPosting.removeAllViews()
                }
            }
            // A sub-category resets only the listing type; its fields replace the ones drawn
            // before, and its shapes are loaded.
            5 -> {
                val chosen = extras.getSerializable("sub_category_data") as Category? ?: return
                subCategory = chosen
                etSubCategory.setText(extras.getString("sub_category"))
                clearListingType()
                showCustomFields(chosen)
                loadListingShapes(chosen.id!!)
            }
            // Only a picked listing type reveals the title and price sections; applyListingShape
            // lays out the price block first.
            11 -> {
                val shape = extras.getParcelable<ListingShape>("listing_type_data") ?: return
                etListingType.setText(extras.getString("listing_type"))
                applyListingShape(shape)
                setSectionVisibility(true)
            }
        }
    }

    // The title and the price block are shown only once a listing type is chosen.
    private fun setSectionVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        llListingTitle.visibility = visibility
        llCategoryPrice.visibility = visibility
    }

    /**
     * Called on every category or sub-category change, so a shape or unit from the earlier choice
     * can't be posted.
     */
    private fun clearListingType() {
        etListingType.setText("")
        listingShape = null
        listingUnit = null
        setSectionVisibility(false)
    }

    /**
     * Besides the category list, the response sets the expiry and deposit switches. A required
     * expiry row gets its label marked as required here.
     */
    private fun loadCategories() {
        val map = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .build().map
        RestClient.getApiInterface(this).getAllCategory(map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel?) {
                    val config = baseModel!!.toResponseModel(AppConfig::class.java)
                    appConfig = config
                    categories.clear()
                    config.categories?.let { categories.addAll(it) }
                    hideExpirationDate = config.hideExpirationDate
                    securityDepositEnabled = config.securityDepositEnabled
                    if (hideExpirationDate) {
                        llExpiryDate.visibility = View.GONE
                    } else {
                        llExpiryDate.visibility = View.VISIBLE
                        Utils.setRequiredLabel(tvExpiryLabel, tvExpiryLabel.text.toString())
                    }
                }

                override fun failure(error: APIError?) {
                    Utils.showTypedToast(this@PostListingActivity, error!!.message, llBack, 0)
                }
            })
    }

    // Listing types (shapes) offered for the chosen category or sub-category.
    private fun loadListingShapes(categoryId: Int) {
        val map = CommonParams.Builder()
            .add("category_id", categoryId)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .build().map
        // The response is read as a Category, and only its listingShapes are kept; they replace
        // the current list.
        RestClient.getApiInterface(this).getSubCategory(map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel?) {
                    listingShapes.clear()
                    baseModel!!.toResponseModel(Category::class.java).listingShapes?.let { listingShapes.addAll(it) }
                }

                override fun failure(error: APIError?) {
                    Utils.showTypedToast(this@PostListingActivity, error!!.message, llBack, 0)
                }
            })
    }

    /**
     * The config is stored in Dependencies, and uploadImage reads it back from there at upload
     * time rather than from this response.
     */
    private fun loadImageConfig() {
        val map = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build().map
        RestClient.getApiInterface(this).getListingImageConfig(map)
            .enqueue(object : ResponseResolver<BaseModel>(this, false, true) {
                override fun success(baseModel: BaseModel?) {
                    Dependencies.saveImageConfig(this@PostListingActivity, baseModel?.toResponseModel(com.talreRix.models.AppConfig.ImageConfig::class.java))
                }

                override fun failure(error: APIError?) {
                    Utils.showTypedToast(this@PostListingActivity, error!!.message, llBack, 0)
                }
            })
    }

    // Lays out price, unit, inventory, delivery and deposit for the chosen listing type.
    private fun applyListingShape(shape: ListingShape) {
        listingShape = shape
        listingUnit = null
        cbPickUp.isChecked = false
        cbShipping.isChecked = false
        llDeliveryMethod.visibility = if (shape.shippingEnabled) View.VISIBLE else View.GONE
        inventoryToggle.isChecked = false
        if (!shape.priceEnabled) {
            Utils.setVisibilityAll(View.GONE, llPriceAndPerDay, tvPrice, rlWarning, invertoryALLRL, dateTimeFieldsRLE, llBlockedDates, securityLLE)
            blockedDates.clear()
            llBlockedDatesContent.removeAllViews()
            return
        }
        Utils.setVisibilityAll(View.VISIBLE, llPriceAndPerDay, tvPrice, rlWarning)
        // Comparing with == true treats a null allowOnlinePayments as false.
        securityLLE.visibility = if (securityDepositEnabled && shape.allowOnlinePayments == true) View.VISIBLE else View.GONE
        val units = shape.listingUnits
        // With no units, a plain price in the currency is asked for; date-time prices and blocked
        // dates don't apply, and inventory follows the shape's availability.
        if (units.isNullOrEmpty()) {
            rlPerDay.visibility = View.GONE
            tvPrice.text = getString(R.string.price) + " (" + appConfig?.currencySymbol.orEmpty() + ")"
            Utils.setVisibilityAll(View.GONE, dateTimeFieldsRLE, llBlockedDates)
            updateInventoryVisibility(shape.availability)
        } else {
            rlPerDay.visibility = View.VISIBLE
            // Several units make the unit row a picker; a single one is fixed.
            rlPerDay.isClickable = units.size > 1
            ivDropDown.visibility = if (units.size > 1) View.VISIBLE else View.GONE
            // The first unit is chosen at the start; with several units the user can change it
            // through showUnitDialog.
            setListingUnit(units[0])
        }
    }

    /**
     * A custom unit is labelled with its translated quantity name, any other unit with its
     * unitTypeText. Changing the unit clears the chosen date-time unit and its price rows.
     */
    private fun setListingUnit(unit: ListingUnit) {
        listingUnit = unit
        tvPer.text = getString(R.string.per) + " " +
            if (unit.unitType == "custom") unit.translationData?.quantityName else unit.unitTypeText
        val currency = appConfig?.currencySymbol.orEmpty()
        datTimeETE.setText("")
        dateTimeLLE.removeAllViews()
        if (unit.unitType == "dateTime") {
            tvPrice.text = getString(R.string.effective_price) + " (" + currency + ")"
            dateTimeFieldsRLE.visibility = View.VISIBLE
        } else {
            tvPrice.text = getString(R.string.price) + " (" + currency + ")"
            dateTimeFieldsRLE.visibility = View.GONE
        }
        // Blocked dates apply to listings booked by the day, the night or by date and time.
        if (unit.unitType == "day" || unit.unitType == "night" || unit.unitType == "dateTime") {
            llBlockedDates.visibility = View.VISIBLE
        } else {
            llBlockedDates.visibility = View.GONE
            blockedDates.clear()
            llBlockedDatesContent.removeAllViews()
        }
        // A shape booked by availability hides inventory whatever its unit is; otherwise the unit
        // type decides.
        updateInventoryVisibility(if (listingShape?.availability == "booking") "booking" else unit.unitType)
    }

    /**
     * Hiding unchecks the toggle, whose listener then empties the inventory count.
     */
    private fun updateInventoryVisibility(unitType: String?) {
        if (unitType == "booking" || unitType == "dateTime") {
            invertoryALLRL.visibility = View.GONE
            inventoryToggle.isChecked = false
        } else {
            invertoryALLRL.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when no shape is picked or the shape has no units. The picked position indexes
     * the shape's own unit list.
     */
    private fun showUnitDialog() {
        val units = listingShape?.listingUnits ?: return
        DialogWithListAndRadioButton(this).showListingUnits(getString(R.string.unit_new), units, object : OnItemCheckedListener {
            override fun onItemCheckedDetailed(list: ArrayList<ListingUnit>?, position: Int, unitID: String, stateName: Boolean) {
                setListingUnit(units[position])
            }

            override fun onItemsChecked(priceUnitList: ArrayList<ListingUnit>) {
            }
        })
    }

    /**
     * Does nothing without a shape or date-time units. The unitID the dialog reports is used as
     * the unit string that is split into price rows.
     */
    private fun showDateTimeUnitDialog() {
        val dateTimeUnits = listingShape?.dateTimeUnits ?: return
        DialogWithListAndRadioButton(this).showStringList(getString(R.string.please_shoos_unit_price), dateTimeUnits, object : OnItemCheckedListener {
            override fun onItemCheckedDetailed(list: ArrayList<ListingUnit>?, position: Int, unitID: String, stateName: Boolean) {
                showDateTimeSlots(unitID)
            }

            override fun onItemsChecked(priceUnitList: ArrayList<ListingUnit>) {
            }
        })
    }

    // One price row per "/"-separated part of the chosen unit, e.g. "hour/day" gives two rows.
    private fun showDateTimeSlots(selectedUnit: String) {
        datTimeETE.setText(selectedUnit)
        dateTimeLLE.removeAllViews()
        for (part in selectedUnit.split("/")) {
            val row = LayoutInflater.from(this).inflate(R.layout.day_time_layout, dateTimeLLE, false)
            // The tag keeps the bare unit part, because the row text has the currency and "per"
            // added. postListing uses the tag as the key in datetime_price. For example,
            // "hour/day" gives rows tagged "hour" and "day".
            row.findViewById<TextView>(R.id.textUT).tag = part
            row.findViewById<TextView>(R.id.textUT).text =
                appConfig?.currencySymbol.orEmpty() + " " + getString(R.string.per) + " " + part
            dateTimeLLE.addView(row)
        }
    }

    /**
     * Takes the focus off the price field before the dialog opens. Today is the earliest date, and
     * the dates already blocked are passed as disabled days.
     */
    private fun showBlockedDatesPicker() {
        etPriceValue.clearFocus()
        DatePickerBuilder(this, this)
            .setPickerType(2)
            .setDate(Calendar.getInstance())
            .setHeaderColor(R.color.colorAccent)
            .setHeaderLabelColor(R.color.white)
            .setSelectionColor(R.color.color_red)
            .setTodayLabelColor(R.color.color_red)
            .setDaysLabelsColor(R.color.green)
            .setDialogButtonsColor(R.color.colorAccent)
            .setMinimumDate(Calendar.getInstance())
            .setDisabledDays(blockedDates)
            .build().show()
    }

    /**
     * Appends to the dates already blocked, then redraws all the rows.
     */
    override fun onDatesSelected(selectedDates: List<Calendar>?) {
        if (selectedDates == null) return
        blockedDates.addAll(selectedDates)
        showBlockedDates()
    }

    /**
     * Redraws every row. Each remove listener captures its row's index, and that index stays
     * correct because every removal redraws the list with fresh indices.
     */
    private fun showBlockedDates() {
        llBlockedDatesContent.removeAllViews()
        llBlockedDatesContent.visibility = View.VISIBLE
        for (i in blockedDates.indices) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_blocked_dates, llBlockedDatesContent, false)
            row.findViewById<TextView>(R.id.tvBockedDates).text = displayDateFormat.format(blockedDates[i].time)
            row.findViewById<ImageView>(R.id.ivRemoveBlockDates).setOnClickListener {
                blockedDates.removeAt(i)
                showBlockedDates()
            }
            llBlockedDatesContent.addView(row)
        }
    }

    /**
     * Opens on today's date and allows no earlier day. One pick fills both the shown text and the
     * yyyy-MM-dd value.
     */
    private fun showExpiryDatePicker() {
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(this, { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            etExpiryDate.setText(displayDateFormat.format(calendar.time))
            expiryDate = dateFormat.format(calendar.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.minDate = Calendar.getInstance().timeInMillis
        dialog.show()
    }

    // Draws one row per custom field of the chosen category; the rows keep their values in it.
    private fun showCustomFields(chosen: Category) {
        rlCustomFieldPosting.removeAllViews()
        customFieldCategories.clear()
        // The list holds only the chosen category, so every row is rendered with category index 0
        // and its own field index i.
        customFieldCategories.add(chosen)
        val fields = chosen.listingCustomFields ?: return
        for (i in fields.indices) {
            val field = fields[i]
            // A field type outside these five gets no row, and buildCustomFieldsJson skips it as
            // well.
            val row: View? = when (field.type) {
                "TextField", "DescriptionField" ->
                    CustomFieldPostingTextView(this).render(0, field, customFieldCategories, i, this)
                "NumericField" ->
                    CustomFieldPostingNumericView(this).render(0, field, customFieldCategories, i, this, false, field.selectedValue ?: "")
                "DateField" ->
                    CustomFieldPostingDateView(this).render(0, field, customFieldCategories, i, this)
                "CheckboxField" ->
                    CustomFieldCheckBoxPosting(this).render(0, field, customFieldCategories, i, this, false)
                "DropdownField" ->
                    CustomFiledPostingDropDownView(this).render(0, field, customFieldCategories, i, this, false)
                else -> null
            }
            row?.let { rlCustomFieldPosting.addView(it) }
        }
    }

    // Nothing to redraw: the custom field rows store each change in customFieldCategories, and the
    // values are read from there when the listing is posted.
    override fun onTextChanged() {
    }

    /**
     * The add tile is the first entry and stays last, because uploads insert ahead of it.
     */
    private fun setupImageList() {
        val addItem = ImageListItem()
        addItem.isFirstImage = true
        imageItems.add(addItem)
        imageAdapter = PostingImageAdapter(object : OnImageDeletedListener {
            override fun onImagesDeleted(imageURlist: ArrayList<ImageListItem>) {
                // Keeping the adapter's list here means later uploads and postListing see the
                // deletions.
                imageItems = imageURlist
                imageAdapter?.updateImages(imageItems)
            }
        }, this, imageItems, object : OnImageAddedListener {
            override fun onImageAdded() {
                imageChooser = ImageChooser(this@PostListingActivity)
                imageChooser?.selectImage()
            }
        })
        rvImagePosting.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvImagePosting.adapter = imageAdapter
    }

    /**
     * Only the first chosen image is uploaded; an empty path shows a retry message instead.
     */
    override fun onImagesSelected(images: List<ChosenImage>) {
        val path = images.firstOrNull()?.originalPath
        if (path.isNullOrEmpty()) {
            Utils.showMessage(this, getString(R.string.please_try_again), llBack)
        } else {
            uploadImage(path)
        }
    }

    // Uploads the picked image to the image host named by the listing image config.
    private fun uploadImage(path: String) {
        // The millisecond timestamp gives each upload its own file name. The public URL is
        // bucketUrl + key + fileName; for example, bucket "B/" and key "K/" give
        // "B/K/listing<ms>.png".
        val imageConfig = Dependencies.getImageConfig(this)
        val fileName = "listing" + System.currentTimeMillis() + ".png"
        val params = ImageUpload.form(imageConfig, fileName, File(path), imageConfig.successActionStatus ?: "")
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        DottedProgressDialog.show(this)
        RestClient.getImageUploadInterface(imageConfig.bucketUrl).updateProfilePic(params.map)
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    // The progress dialog is dismissed on every outcome, so a failed upload
                    // doesn't leave it on screen.
                    DottedProgressDialog.dismiss()
                    if (!response.isSuccessful) {
                        Utils.showTypedToast(this@PostListingActivity, getString(R.string.something_went_wrong), llBack, 0)
                        return
                    }
                    val item = ImageListItem()
                    item.imageUrl = imageConfig.bucketUrl.orEmpty() + imageConfig.key.orEmpty() + fileName
                    item.fileName = fileName
                    // The item's position is the index it is inserted at: with only the add tile
                    // present, size - 1 is 0.
                    item.position = imageItems.size - 1
                    // New images go before the add tile, which stays last.
                    imageItems.add(imageItems.size - 1, item)
                    imageAdapter?.updateImages(imageItems)
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    DottedProgressDialog.dismiss()
                    Utils.showTypedToast(this@PostListingActivity, getString(R.string.something_went_wrong), llBack, 0)
                }
            })
    }

    /**
     * The checks run in order, and only the first failure is shown. For the minimum price, a
     * minPrice of "500" means 5.0, so a price of "4" is refused. A price that can't be parsed
     * counts as 0. A null message means the shape check passed, so shape is not null when
     * postListing is called.
     */
    private fun validateAndPost() {
        val shape = listingShape
        val minPrice = appConfig?.minPrice.orEmpty()
        val message: String? = when {
            etCategory.text.isNullOrEmpty() -> getString(R.string.please_select_category)
            llSubcategory.visibility == View.VISIBLE && etSubCategory.text.isNullOrEmpty() ->
                getString(R.string.please_select_subcategory)
            shape == null || etListingType.text.isNullOrEmpty() -> getString(R.string.please_select_listing_type)
            etListingTitle.text.isNullOrEmpty() -> getString(R.string.please_enter_title)
            shape.priceEnabled && etPriceValue.text.isNullOrEmpty() -> getString(R.string.please_enter_price)
            inventoryToggle.isChecked && inventoryET.text.toString().isEmpty() -> getString(R.string.please_enter_inventory)
            inventoryToggle.isChecked && inventoryET.text.toString() == "0" -> getString(R.string.please_enter_greter_then_)
            // The configured minimum price is in cents.
            shape.priceEnabled && shape.allowOnlinePayments == true && minPrice.isNotEmpty() &&
                (etPriceValue.text.toString().toDoubleOrNull() ?: 0.0) < minPrice.toDouble() / 100.0 ->
                getString(R.string.minimum_price_should) + Utils.formatCurrency(this, minPrice.toDouble() / 100.0)
            // A dateTime unit needs a chosen unit string first, then a price in each of its rows.
            listingUnit?.unitType == "dateTime" && datTimeETE.text.isNullOrEmpty() -> getString(R.string.please_shoos_unit_price)
            listingUnit?.unitType == "dateTime" && emptyDateTimePriceRow() != null ->
                emptyDateTimePriceRow()!!.replace("\$", "") + getString(R.string.price_greater_then_zero)
            shape.shippingEnabled && !(cbShipping.isChecked || cbPickUp.isChecked) -> getString(R.string.please_select_delivery_method)
            // Expiry is required only when the config shows the expiry row.
            !hideExpirationDate && expiryDate.isNullOrEmpty() -> getString(R.string.expiry_date_is_required)
            else -> null
        }
        if (message != null) {
            Utils.showTypedToast(this, message, llBack, 0)
            return
        }
        // A null result means a custom field was refused and its message is already shown, so
        // nothing is posted.
        val customFields = buildCustomFieldsJson() ?: return
        postListing(shape!!, customFields)
    }

    // The label of the first date-time price row left empty, or null when all rows hold a price.
    private fun emptyDateTimePriceRow(): String? {
        for (i in 0 until dateTimeLLE.childCount) {
            val row = dateTimeLLE.getChildAt(i)
            if (row.findViewById<EditText>(R.id.priceET).text.toString().isEmpty()) {
                return row.findViewById<TextView>(R.id.textUT).text.toString()
            }
        }
        return null
    }

    // Builds {field id: value} from the values the custom field rows stored. A required field left
    // empty, or a number outside its range, shows the app's message and gives null.
    private fun buildCustomFieldsJson(): JSONObject? {
        val json = JSONObject()
        // With no chosen category, or a category without custom fields, an empty object is posted.
        val fields = customFieldCategories.firstOrNull()?.listingCustomFields ?: return json
        for (field in fields) {
            val key = field.id.toString()
            val required = field.name + " " + getString(R.string.is_required)
            when (field.type) {
                "TextField", "DescriptionField", "NumericField" -> {
                    val value = field.selectedValue.orEmpty().trim()
                    if (value.isEmpty()) {
                        if (field.required) return refuse(required)
                        continue
                    }
                    if (field.type == "NumericField") {
                        val number = value.toDoubleOrNull()
                        if (number == null || (field.min != null && number < field.min!!) || (field.max != null && number > field.max!!)) {
                            return refuse(field.name + " " + getString(R.string.should_be_between) + " " + field.min + " - " + field.max)
                        }
                    }
                    json.put(key, value)
                }
                "DateField" -> {
                    val value = field.selectedValue.orEmpty()
                    if (value.isEmpty()) {
                        if (field.required) return refuse(required)
                        continue
                    }
                    // yyyy-MM-dd goes out as {"(1i)": year, "(2i)": month, "(3i)": day}.
                    val date = JSONObject()
                    val parts = value.split("-")
                    // For example, a value with three parts gives the keys "(1i)", "(2i)" and
                    // "(3i)", in that order.
                    for (i in parts.indices) date.put("(" + (i + 1) + "i)", parts[i])
                    json.put(key, date)
                }
                "CheckboxField" -> {
                    val ids = JSONArray()
                    // Only selected options that have an id count; when there are none, the field
                    // counts as empty.
                    field.customFieldOptions?.filter { it.isSelected && it.id != null }?.forEach { ids.put(it.id) }
                    if (ids.length() == 0) {
                        if (field.required) return refuse(required)
                        continue
                    }
                    json.put(key, ids)
                }
                "DropdownField" -> {
                    // The drop-down row puts a "select one" entry without an id at the top.
                    val option = field.customFieldOptions?.firstOrNull { it.isSelected && it.id != null }
                    if (option == null) {
                        if (field.required) return refuse(required)
                        continue
                    }
                    json.put(key, option.id.toString())
                }
            }
        }
        return json
    }

    /**
     * Shows the message and returns null, which stops validateAndPost before anything is posted.
     */
    private fun refuse(message: String): JSONObject? {
        Utils.showMessage(this, message, llBack)
        return null
    }

    /**
     * Collects the form into one listing object plus separate custom field, date-time price and
     * image parts, then sends them all in one request.
     */
    private fun postListing(shape: ListingShape, customFields: JSONObject) {
        val listing = JSONObject()
        listing.put("title", etListingTitle.text.toString())
        listing.put("price", etPriceValue.text.toString())
        listing.put("description", etDescriptionContent.text.toString())
        listing.put("origin", etLocationPosting.text.toString())
        // A chosen sub-category is the listing's category; its parent follows from it.
        listing.put("category_id", (subCategory ?: category)!!.id.toString())
        listing.put("listing_shape_id", shape.id.toString())
        val unit = JSONObject()
        // Without a unit, an empty unit object is sent. Only custom units add their translation
        // keys.
        listingUnit?.let {
            unit.put("unit_type", it.unitType)
            unit.put("kind", it.kind)
            unit.put("quantity_selector", it.quantitySelector)
            if (it.unitType == "custom") {
                unit.put("name_tr_key", it.nameTrKey)
                unit.put("selector_tr_key", it.selectorTrKey)
            }
        }
        listing.put("unit", unit)
        // Sent only when the expiry row is shown and a date was picked.
        if (!hideExpirationDate && !expiryDate.isNullOrEmpty()) {
            val date = expiryDate!!.split("-")
            listing.put("valid_until(1i)", date[0])
            listing.put("valid_until(2i)", date[1])
            listing.put("valid_until(3i)", date[2])
        }
        val origin = JSONObject()
        origin.put("address", etLocationPosting.text.toString())
        origin.put("google_address", etLocationPosting.text.toString())
        // 0.0 when no place was picked, since location starts empty.
        origin.put("latitude", location.latitude.toString())
        origin.put("longitude", location.longitude.toString())
        listing.put("origin_loc_attributes", origin)
        val blocked = JSONArray()
        for (day in blockedDates) blocked.put(dateFormat.format(day.time))
        listing.put("blocked_dates", blocked)
        listing.put("inventory_enabled", inventoryToggle.isChecked)
        // Sent even with inventory off, where the listener has left it empty.
        listing.put("available_quantity", inventoryET.text.toString())
        val deliveryMethods = JSONArray()
        if (shape.shippingEnabled) {
            if (cbPickUp.isChecked) deliveryMethods.put("pickup")
            if (cbShipping.isChecked) {
                deliveryMethods.put("shipping")
                // Empty fee fields are sent as "0".
                listing.put("shipping_price", etShippingFee.text.toString().trim().ifEmpty { "0" })
                listing.put("shipping_price_additional", etAdditionalItem.text.toString().trim().ifEmpty { "0" })
            }
        }
        listing.put("delivery_methods", deliveryMethods)

        // Stays empty unless the unit is dateTime; its keys are the row tags set in
        // showDateTimeSlots.
        val dateTimePrice = JSONObject()
        if (listingUnit?.unitType == "dateTime") {
            dateTimePrice.put("datetime_combination_pricing_unit", datTimeETE.text.toString())
            for (i in 0 until dateTimeLLE.childCount) {
                val row = dateTimeLLE.getChildAt(i)
                dateTimePrice.put(row.findViewById<TextView>(R.id.textUT).tag as String, row.findViewById<EditText>(R.id.priceET).text.toString())
            }
        }
        // Every entry but the add tile, which is last.
        val images = JSONArray()
        for (item in imageItems) {
            if (item.isFirstImage) continue
            val image = JSONObject()
            image.put("path", item.imageUrl)
            image.put("filename", item.fileName)
            images.put(image)
        }

        val map = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("listing", listing)
            .add("security_deposit", securityETE.text.toString().trim().ifEmpty { "0" })
            .add("custom_fields", customFields)
            .add("datetime_price", dateTimePrice)
            .add("listing_images", images)
            .build().map
        RestClient.getApiInterface(this).postListing(map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                // Passes the server's message back to the caller along with RESULT_OK, then closes
                // the screen.
                override fun success(baseModel: BaseModel?) {
                    Utils.showToast(this@PostListingActivity, baseModel!!.message, 1)
                    setResult(Activity.RESULT_OK, Intent().putExtra("message", baseModel.message))
                    finish()
                }

                override fun failure(error: APIError?) {
                    Utils.showTypedToast(this@PostListingActivity, error!!.message, llBack, 0)
                }
            })
    }
}
