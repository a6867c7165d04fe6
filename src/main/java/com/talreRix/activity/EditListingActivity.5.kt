package com.talreRix.activity

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.ImageChooser
import com.talreRix.Utility.ImageChooser.OnImageSelectListener
import com.talreRix.Utility.Transition
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.Utility.placeapi.LatLngModel
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.product.ProductDescription
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_listing.*

class EditListingActivity : BaseActivity(), View.OnClickListener , OnImageSelectListener,
    OnSelectDateListener {

    private var imageChooser: ImageChooser? = null
    private var category: Category? = null
    private var subCategory: Category? = null
    private var listingShape: ListingShape? = null
    // Set when the category picker is launched, even if it is cancelled, and never reset here.
    // Once true, every later subcategory pick fully resets the form.
    private var categoryPickerOpened = false
    private var subCategoryPickerOpened = false
    private var hasCustomFields = false
    // Assigned only by showCustomFields; reading it before any fields are shown throws.
    private lateinit var customFields: ArrayList<ListingCustomField>
    private lateinit var productDescription: ProductDescription
    private val categories: ArrayList<Category>? = ArrayList()
    private val listingShapes = ArrayList<ListingShape>()
    private var location: Location = Location("")
    private var listingUnits: ArrayList<ListingUnit>? = null
    private lateinit var listingUnit: ListingUnit
    private var isEditing = false
    private var selectedPosition = 0

    private var selectedIds = java.util.ArrayList<Int>()


    private var subCategories: ArrayList<Category>? = ArrayList()
    private var inventoryTracked = false
    // These four maps hold in-progress custom field input. They are cleared together whenever the
    // category or subcategory changes, because the fields belong to the previous choice.
    private var customFieldValues: HashMap<String, String> = HashMap()
    private var customFieldTexts: HashMap<String, String> = HashMap()
    private var customFieldOptions: HashMap<String, String> = HashMap()

    private var customFieldSelections: HashMap<String, String> = HashMap()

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
            // A type not listed here adds no view, and the field is silently left out of the form.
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
        updateSecurityDepositVisibility(hasCustomFields)
    }

    fun updateSelectedPosition(position: Int) {
        selectedPosition = position
    }

    // Copies the product's saved custom field values onto the matching fields of the
    // category at the given index, then shows those fields.
    fun restoreCustomFieldValues(categoryIndex: Int) {
        // Requires an edited listing, since productDescription is only set when is_edit_listing is
        // true. Every saved value is compared against every field, so a duplicate customFieldId
        // means the last match wins, and fields without a saved value keep what they held.
        for (fieldIndex in 0 until categories!![categoryIndex].listingCustomFields!!.size) {
            val fieldId = categories[categoryIndex].listingCustomFields!![fieldIndex].id
            Log.e("filedID==", fieldId.toString())
            for (valueIndex in 0 until productDescription.customFieldValues!!.size) {
                val value = productDescription.customFieldValues!![valueIndex]
                Log.e("productfiledID==", value.customFieldId.toString())
                if (fieldId == value.customFieldId) {
                    Log.e("filedID==", "$fieldId==${value.customFieldId}")
                    // Writes into the shared Category objects in categories, so the restored
                    // values stay if this category's fields are shown again.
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
        // Request codes match the launches in onClick: 1 location, 4 category, 5 subcategory, 11
        // listing type. The image chooser uses 3111 and 4222.
        when (requestCode) {
            1 -> if (resultCode == RESULT_OK) {
                // A RESULT_OK reply must carry extras; a null intent or bundle throws here.
                if (data?.extras!!.getString("address") != null) {
                    etLocationPosting.setText(data.extras!!.getString("address"))
                    etLocationPosting.isCursorVisible = false
                }
                if (data.extras!!.getSerializable(LatLngModel::class.java.name) != null) {
                    val latLng = data.extras!!.getSerializable(LatLngModel::class.java.name) as CustomPlacemodel.Location
                    location.longitude = latLng.lng
                    location.latitude = latLng.lat
                }
            }

            11 -> if (resultCode == RESULT_OK) {
                if (data?.extras!!.getString("listing_type") != null) {
                    etListingType.setText(data.extras!!.getString("listing_type"))
                    setSectionVisibility(true, !category?.subcategory.isNullOrEmpty())
                    // A new listing type starts untracked with a count of "0" before the new
                    // shape's units are shown.
                    inventoryTracked = false
                    listingShape = data.extras!!.getParcelable<ListingShape>("listing_type_data")
                    // Assumes listing_type_data always accompanies listing_type.
                    listingUnits = listingShape!!.listingUnits
                    inventoryToggle.isChecked = false
                    inventoryET.setText("0")
                    showListingUnits()
                    updateListingTypeViews()
                    applyListingShape(listingShape!!)
                    cbPickUp.isChecked = false
                    cbPickUp.isChecked = false
                }
            }

            // resultCode is passed through unchecked, so the chooser also receives cancellations.
            3111, 4222 -> imageChooser?.onActivityResult(requestCode, resultCode, data)

            4 -> if (resultCode == RESULT_OK) {
                if (data?.extras!!.getString("category") != null) {
                    etCategory.setText(data.extras!!.getString("category"))
                    // Changing the category invalidates the subcategory, the listing type and all
                    // custom field input chosen under the old one.
                    etSubCategory.setText("")
                    etListingType.setText("")
                    subCategory = null
                    // Cleared before addAll so the picker lists only the new category's
                    // subcategories.
                    subCategories?.clear()
                    inventoryTracked = false
                    category = data.extras!!.getSerializable("category_data") as Category
                    setSectionVisibility(false, !category?.subcategory.isNullOrEmpty())
                    customFieldTexts.clear()
                    customFieldValues.clear()
                    customFieldOptions.clear()
                    customFieldSelections.clear()
                    inventoryToggle.isChecked = false
                    inventoryET.setText("0")
                    // A category without subcategories shows its own fields at once. Otherwise the
                    // fields wait for a subcategory pick under request code 5.
                    if (category?.subcategory.isNullOrEmpty()) {
                        showCustomFields(category!!.listingCustomFields!!)
                        onCategoryChosen(data.extras!!.getInt("category_id"))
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
                        // Returning here skips clearing the custom field maps and rebuilding the
                        // fields, so input restored for editing survives the first subcategory
                        // pick.
                        return
                    }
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
                    onCategoryChosen(data.extras!!.getInt("subcategory_id"))
                    setSectionVisibility(false, true)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llCategory, R.id.etCategory -> {
                categoryPickerOpened = true
                val bundle = Bundle()
                bundle.putSerializable("catList", categories)
                if (category != null) {
                    // Passes the current pick so the picker can mark it.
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

            R.id.rlPerDay -> onPerDayClick()

            R.id.etLocationPosting -> {
                val bundle = Bundle()
                Transition.transitionForResult(this, PlacesSearchActivity::class.java, 1, bundle)
            }

            R.id.btnSavePostListing -> saveListing()

            R.id.tvAddMore -> addMore()

            R.id.datTimeETE -> onDateTimeClick()

            R.id.llBack -> onBackPressed()

            R.id.etExpiryDate -> showDatePicker(etExpiryDate)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_edit_listing)
        // productDescription is assigned only in this branch, so any read on a new listing throws
        // UninitializedPropertyAccessException.
        isEditing = intent.getBooleanExtra("is_edit_listing", false)
        if (isEditing) {
            productDescription =
                intent.getSerializableExtra("product_detail") as ProductDescription
            setSectionVisibility(true, productDescription.subcategoryId != null)
        }

        loadCategories()
        collectFormViews()
        populateFields()
        loadImageConfig(true)
    }
}
