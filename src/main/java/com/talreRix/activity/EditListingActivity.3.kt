package com.talreRix.activity

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R.id
import com.talreRix.Utility.ImageChooser
import com.talreRix.appdata.Dependencies
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.models.product.ProductDescription
import com.talreRix.structure.BaseActivity

/**
 * Edit screen for an existing listing. productDescription must be assigned before populateFields
 * runs.
 */
class EditListingActivity : BaseActivity(),
    View.OnClickListener, ImageChooser.OnImageSelectListener,
    OnSelectDateListener
{
    //region Variables
    //-------------------------------------------- Variables -----------------------------------------------------------
    lateinit var productDescription: ProductDescription
    var inventoryTracked=false
    // Only latitude and longitude are set, both taken from the listing in populateFields.
    var location=Location("")
    var selectedIds=ArrayList<Int>()
    var customFieldValues: HashMap<String, String> = HashMap()
    //endregion

    // Fills the edit form from the listing's product description and wires up the
    // shipping, inventory and date-time controls.
    fun populateFields() {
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
        // Precondition: the listing must have a location with both coordinates, or these `!!`
        // calls throw before the rest of the form is filled.
        location.latitude=productDescription.location?.latitude!!
        location.longitude=productDescription.location?.longitude!!

        val etLocationPosting:EditText=findViewById(id.etLocationPosting)
        etLocationPosting.visibility=View.VISIBLE

        updateExpiryDate()

        val unitType = productDescription.unitType

        updateBlockDatesVisibility(unitType,productDescription.listingBlockdatesOnly)

        // inventoryEnabled must be non-null. When it is true, availableQuantity must be non-null
        // too.
        if(productDescription.inventoryEnabled!!)
        {
            val inventoryET: Switch =findViewById(id.inventoryToggle)
            inventoryET.isChecked=true
            val inventoryLayout: LinearLayout =findViewById(id.inventoryNumberLL)
            inventoryLayout.visibility=View.VISIBLE
            val inventoryInput:AppCompatEditText=findViewById(id.inventoryET)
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
        updateInventoryVisibility(productDescription.unitType)

        // This listener is attached only after the toggle is set from the listing, so filling the
        // form does not fire it and does not clear the loaded quantity. Turning it off empties the
        // quantity before hiding the row.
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

        // inventoryTracked follows shippingEnabled here, not inventoryEnabled. If shipping is
        // enabled but no shipping address is required, cbShipping stays unchecked and the fee
        // views keep their layout state.
        if(productDescription.shippingEnabled!!) {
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
                    // Cents are shown as a decimal amount, so 1250 becomes "12.5".
                    etShippingFee.setText(((productDescription.shippingPriceCents!!.toDouble()/100).toString()))
                }
                // The additional-item fee applies only to listings whose unit type is "unit".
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
        // A null pickupEnabled counts as unchecked.
        cbPickUp.setChecked(productDescription.pickupEnabled == true)

        updateCommissionWarning()
        setupImageList()
        // The delivery-method section is shown only for listings with shipping enabled.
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
        // This listener is set after the checkbox state is loaded, so filling the form does not
        // trigger it. A currently selected unit takes priority. With no selection, only the
        // additional-item row follows the listing's own unit type.
        cbShipping.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                val llShippingAdditional:LinearLayout=findViewById(id.llShippingAdditional)
                llShippingAdditional.visibility=View.VISIBLE
                val units = getSelectedUnit()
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
                // Unchecking only hides the block. Any fee text already entered stays in the
                // fields.
                val llShippingAdditional:LinearLayout=findViewById(id.llShippingAdditional)
                llShippingAdditional.visibility=View.GONE
            }
        }
        if (productDescription.unitType.equals("dateTime")) {
            val etshowDatetimeRange: EditText = findViewById(id.datTimeETE)
            etshowDatetimeRange.setText(productDescription.datetimeCombinationUnit)
            // Rows are appended to dateTimeLLE without clearing it, so each call adds another full
            // set. The price list must be non-null, and an empty list adds no rows.
            for (i in 0 until productDescription.listingDatetimePices!!.size) {
                val dayTimeView = LayoutInflater.from(this).inflate(R.layout.day_time_layout, null)
                // The tag keeps the bare unit. The visible label also holds the currency symbol
                // and the localized "per" text.
                dayTimeView.findViewById<TextView>(id.textUT).tag =
                    productDescription.listingDatetimePices!![i].unit
                dayTimeView.findViewById<TextView>(id.textUT).text =
                    Dependencies.getAppConfig(this).currencySymbol + " " + getString(R.string.per)+" "+productDescription.listingDatetimePices!![i].unit
                dayTimeView.findViewById<EditText>(id.priceET).setText(productDescription.listingDatetimePices!![i].price.toString())

                findViewById<LinearLayout>(id.dateTimeLLE).addView(dayTimeView)
            }
        }else {
            // Listings without the "dateTime" unit type never show the date-time price section.
            val dateTimeFieldsRLE: RelativeLayout = findViewById(id.dateTimeFieldsRLE)
            dateTimeFieldsRLE.visibility=View.GONE
    }
    }

}
