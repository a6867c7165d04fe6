package com.talreRix.activity

import android.util.Log
import android.view.View
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.ImageChooser
import com.talreRix.adapters.PostingImageAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.BaseModel
import com.talreRix.models.ImageListItem
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_listing.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class EditListingActivity : BaseActivity(), View.OnClickListener, ImageChooser.OnImageSelectListener, OnSelectDateListener {
    var appConfig: AppConfig? = null
    var listingShape: ListingShape? = null
    var subCategory: Category? = null

    private var imageChooser: ImageChooser? = null
    private var imageList = arrayListOf<Int>()
    private lateinit var imageItems: ArrayList<ImageListItem>
    private var imageAdapter: PostingImageAdapter? = null

    private var expiryDate: String? = null


    private var isValidating = false

    private var isEditing = false


    private var canSelectUnit: Boolean = true

    private var inventoryTracked: Boolean = false

    /**
     * Locale.ENGLISH keeps digits and separators the same whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)


    private var numberOfTimesUploaded: Int = 0


    /**
     * Loads categories, marks the listing's saved category, subcategory and custom field values as
     * selected, then loads subcategories for the chosen id.
     */
    private fun loadCategories() {
        val map = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.communityId)
            .add("session_token", Dependencies.getSessionToken(this))
            .build().map


        RestClient.getApiInterface(this)
            .getAllCategory(map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel?) {
                    appConfig = baseModel!!.toResponseModel(AppConfig::class.java)

                    // Categories are appended to whatever mainCategories already holds.
                    if (appConfig?.categories != null) {
                        mainCategories.addAll(appConfig?.categories!!)
                    }
                    // Throws if the config has no hideExpirationDate.
                    canSelectUnit = appConfig?.hideExpirationDate!!

                    updateListing(this@EditListingActivity)


                    hasSubcategory = appConfig!!.securityDepositEnabled

                    // Only the first category whose id matches the listing is used; with no match
                    // nothing is selected.
                    for (i in 0..mainCategories.size - 1) {
                        if (mainCategories[i].id == productDescription?.categoryId) {
                            mainCategories[i].isSelected = true
                            etCategory.setText(mainCategories[i].name)
                            category = mainCategories[i]

                            if (!mainCategories[i].subcategory.isNullOrEmpty()) {
                                categories.addAll(mainCategories[i].subcategory)
                                var inCatAval = false

                                for (j in 0..mainCategories[i].subcategory.size-1) {

                                    if (mainCategories[i].subcategory[j].id == productDescription?.subcategoryId) {
                                        llSubcategory.visibility = View.VISIBLE
                                        subCategory = mainCategories[i].subcategory[j]
                                        mainCategories[i].subcategory[j].isSelected = true
                                        etSubCategory.setText(mainCategories[i].subcategory[j].name)
                                        subCategory = mainCategories[i].subcategory[j]

                                        // Copy the listing's saved values onto the matching custom fields
                                        for (k in 0..mainCategories[i].subcategory[j].listingCustomFields!!.size-1)
                                        {
                                            val filedID =
                                                mainCategories[i].subcategory[j].listingCustomFields!!.get(
                                                    k
                                                ).id
                                            Log.e("filedID==", filedID.toString())
                                            // Each saved value whose customFieldId matches this
                                            // field is copied; a later duplicate overwrites an
                                            // earlier one.
                                            for (l in 0..productDescription?.customFieldValues!!.size -1) {
                                                val productfiledID =
                                                    productDescription?.customFieldValues!!.get(l)
                                                Log.e("productfiledID==", productfiledID.customFieldId.toString())

                                                if(filedID  == productfiledID.customFieldId) {

                                                    Log.e("filedID==", filedID.toString() + "==" + productfiledID.customFieldId.toString())
                                                    mainCategories[i].subcategory[j].listingCustomFields?.get(
                                                        k
                                                    )?.finalValue =
                                                        productDescription?.customFieldValues!!.get(l).finalValue



                                                    mainCategories[i].subcategory[j].listingCustomFields?.get(
                                                        k
                                                    )?.customFieldId =
                                                        productDescription?.customFieldValues!!.get(l).customFieldId



                                                    mainCategories[i].subcategory[j].listingCustomFields?.get(
                                                        k
                                                    )?.optionSelectedIds  = productDescription?.customFieldValues!!.get(l).optionSelectedIds

                                                }
                                            }

                                        }

                                        // Applied only for the matched subcategory; the break
                                        // below keeps the first match.
                                        applyCustomFields(this@EditListingActivity, mainCategories[i].subcategory[j].listingCustomFields!!)

                                        inCatAval = true
                                        break

                                    }

                                }

                                 // With no matching subcategory the row stays visible so the user
                                 // must pick one, and units come from the main category.
                                 if(!inCatAval) {
                                     llSubcategory.visibility = View.VISIBLE
                                     applyUnitIndex(this@EditListingActivity, i)
                                 }
                            } else {
                                // Hiding the row also turns off the subcategory check in
                                // validateForm.
                                llSubcategory.visibility = View.GONE
                                applyUnitIndex(this@EditListingActivity, i)
                            }


                            break
                        }

                    }

                    // Prefers the subcategory id; throws if the listing has neither id.
                    var catId: Int = if (productDescription?.subcategoryId != null) {
                        productDescription?.subcategoryId!!
                    } else {
                        productDescription?.categoryId!!
                    }
                    loadSubCategoriesFor(this@EditListingActivity, catId)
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
        // Branches are checked top to bottom and only the first failing one shows a message, so
        // the order decides which problem the user sees.
        when {
            etCategory.text.isNullOrEmpty() -> {
                Utils.showTypedToast(
                    this,
                    getString(R.string.please_select_category),
                    this.llBack,
                    0
                )
            }
            // The subcategory is required only while its row is visible, which loadCategories
            // decides.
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

            // Only the exact text "0" is caught; empty input was handled by the branch above.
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
                    && etPriceValue.text.toString().toDouble() < (appConfig!!.minPrice.toDouble() / 100.0) -> {
                // With minPrice "250" the limit is 250 / 100.0 = 2.5, so an entered price of 2
                // lands here and the message shows the formatted 2.5.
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
            // An empty branch still stops the later checks and the else block when the custom
            // fields can't be built into JSON.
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
            // Expiry is required only when canSelectUnit is false, and loadCategories sets that
            // from hideExpirationDate.
            !canSelectUnit && expiryDate.isNullOrEmpty() -> {
                Utils.showMessage(
                    this,
                    getString(R.string.expiry_date_is_required),
                    this.llBack
                )
            }
            else -> {
                // The shipping branch above already rejected shipping-enabled shapes with neither
                // box checked, so here this equals shippingEnabled.
                inventoryTracked = listingShape!!.shippingEnabled && (cbShipping.isChecked || cbPickUp.isChecked)


                buildCustomFieldsJson()

                // The listing state is reloaded only when isValidating is set.
                if (isValidating)
                    reloadListingState()

            }
        }

    }

}
