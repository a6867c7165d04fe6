package com.talreRix.activity

import android.location.Location
import android.view.View
import com.product.raseel.R
import com.talreRix.Utility.ImageChooser
import com.talreRix.appdata.Keys
import com.talreRix.calendarDateRangePicker.builders.DatePickerBuilder
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.dialog.DialogWithListAndRadioButton
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.PostListingLocalResponse.Listing
import com.talreRix.models.PostListingLocalResponse.OriginLocAttributes
import com.talreRix.models.PostListingLocalResponse.PostListingResponse
import com.talreRix.models.PostListingLocalResponse.Unit
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_listing.*
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

// Screen for editing a listing.
class EditListingActivity :
    BaseActivity(),
    View.OnClickListener,
    ImageChooser.OnImageSelectListener,
    OnSelectDateListener {

    lateinit var customFields: ArrayList<ListingCustomField>

    var isEditing = false
    var listingShape: ListingShape? = null
    var category: Category? = null
    var subCategory: Category? = null
    var imageChooser: ImageChooser? = null
    private var listingUnits: ArrayList<ListingUnit>? = null
    private var location = Location("")
    var selectedIds = ArrayList<Int>()
    var canSelectUnit = true
    var blockedDates = ArrayList<Calendar>()
    var fieldValues = HashMap<String, String>()

    // Builds the listing request from the form fields and submits it.
    fun collectListing() {
        val listingResponse = PostListingResponse()
        listingResponse.communityId = Keys.DeviceConst.communityId()

        val listing = Listing()
        val originLocAttributes = OriginLocAttributes()
        val unit = Unit()
        // The nested objects are attached before any field is filled, so the later !! on
        // originLocAttributes and unit cannot fail.
        listing.originLocAttributes = originLocAttributes
        listing.unit = unit

        listingResponse.listing = listing
        listingResponse.listing.blockedDates = blockDatesJson
        listingResponse.listing.title = etListingTitle.text.toString()
        listingResponse.listing.price = etPriceValue.text.toString()
        listingResponse.listing.description = etDescriptionContent.text.toString()
        listingResponse.listing.origin = etLocationPosting.text.toString()
        // The one location text fills origin, address and googleAddress alike.
        listingResponse.listing.originLocAttributes!!.address = etLocationPosting.text.toString()
        listingResponse.listing.originLocAttributes!!.googleAddress = etLocationPosting.text.toString()
        // Coordinates are sent as strings, taken from whatever location currently holds.
        listingResponse.listing.originLocAttributes!!.latitude = location.latitude.toString()
        listingResponse.listing.originLocAttributes!!.longitude = location.longitude.toString()

        if (listingShape!!.listingUnits != null) {
            // If more than one unit is marked selected, the last one in list order overwrites the
            // earlier ones.
            for (i in listingShape!!.listingUnits!!.indices) {
                if (listingShape!!.listingUnits!![i].isSelected) {
                    listingResponse.listing.unit!!.unitType = listingShape!!.listingUnits!![i].unitType
                    listingResponse.listing.unit!!.kind = listingShape!!.listingUnits!![i].kind
                    listingResponse.listing.unit!!.quantitySelector = listingShape!!.listingUnits!![i].quantitySelector
                }
                // Checked after the copy above, so unitType already belongs to the selected unit;
                // only custom units carry their own translation keys.
                if (listingShape!!.listingUnits!![i].isSelected &&
                    listingResponse.listing.unit!!.unitType.equals("custom")
                ) {
                    listingResponse.listing.unit!!.nameTrKey = listingShape!!.listingUnits!![i].nameTrKey
                    listingResponse.listing.unit!!.selectorTrKey = listingShape!!.listingUnits!![i].selectorTrKey
                }
            }
        }
        // A set category wins over subCategory; if both are null this throws.
        listingResponse.listing.categoryId = (category ?: subCategory!!).id.toString()

        if (listingShape != null) {
            listingResponse.listing.listingShapeId = listingShape!!.id.toString()
        }

        submitEditedListing(listingResponse)
    }

    fun showDatePicker() {
        etPriceValue.clearFocus()
        val builder = DatePickerBuilder(this, this)
        builder.setPickerType(2)
        builder.setDate(Calendar.getInstance())
        builder.setHeaderColor(R.color.colorAccent)
        builder.setHeaderLabelColor(R.color.white)
        builder.setSelectionColor(R.color.color_red)
        builder.setTodayLabelColor(R.color.color_red)
        builder.setDaysLabelsColor(R.color.green)
        builder.setDialogButtonsColor(R.color.colorAccent)
        builder.setTodayLabelColor(R.color.color_red)
        // Today is the earliest selectable day, and days already in blockedDates are shown
        // disabled.
        builder.setMinimumDate(Calendar.getInstance())
        builder.setDisabledDays(blockedDates)
        builder.build().show()
    }

    fun openImageChooser() {
        // Kept in a field because the chosen image arrives later through onImageSelect, after this
        // method returns.
        imageChooser = ImageChooser(this)
        imageChooser?.showChooser()
    }

    fun showUnitDialog() {
        val dialog = DialogWithListAndRadioButton(this)
        dialog.show(getString(R.string.unit_new), listingUnits, object : OnItemCheckedListener {
            override fun onItemChecked(
                items: ArrayList<ListingUnit>?,
                position: Int,
                checkedItemText: String,
                isChecked: Boolean
            ) {
                setListingUnit(listingUnits!![position])
                // Custom units have no unitTypeText of their own, so the label uses the translated
                // quantity name, giving "per" followed by that name.
                if (checkedItemText == "custom") {
                    tvPer.text = getString(R.string.per) + " " +
                        listingUnits!![position].translationData!!.quantityName
                } else {
                    tvPer.text = getString(R.string.per) + " " + listingUnits!![position].unitTypeText
                }
                // Changing the unit clears both delivery choices, so the user must pick them again
                // for the new unit.
                cbPickUp.isChecked = false
                cbShipping.isChecked = false

                val shapeId = shape!!.id!!
                // Saved blocked dates are kept only while shape and unit type are unchanged.
                if (shapeId.equals(productDescription.listingShapeId) &&
                    selectedUnit != null &&
                    selectedUnit!!.unitType == productDescription.unitType
                ) {
                    applyBlockDates(productDescription.unitType, productDescription.listingBlockdates)
                } else {
                    // With another shape or unit type, the saved dates no longer apply, so
                    // blocking starts from an empty list.
                    applyBlockDates(selectedUnit!!.unitType, ArrayList())
                }
                submitListing()
                updateInventoryVisibility(selectedUnit!!.unitType!!)
            }

            override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {
            }
        })
    }

}
