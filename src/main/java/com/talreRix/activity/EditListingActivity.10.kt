package com.talreRix.activity

import android.app.DatePickerDialog
import android.location.Location
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import com.product.raseel.R
import com.talreRix.Utility.ImageChooser
import com.talreRix.appdata.Dependencies
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.product.ProductDescription
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_listing.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EditListingActivity : BaseActivity(), View.OnClickListener,
    ImageChooser.OnImageSelectListener, OnSelectDateListener {


    var listingUnits: ArrayList<ListingUnit>? = null
    var listingUnit: ListingUnit? = null
    var isEditing: Boolean = false

    var oldPic: String? = null

    lateinit var productDescription: ProductDescription


    var location = Location("")

    var selectedIds = arrayListOf<Int>()


    /**
     * Lays out the price, unit and inventory fields for a shape: price off hides them all, no
     * units shows the price alone, one unit fixes it, and several units make the unit row a
     * picker.
     */
    fun applyListingShape(shape: ListingShape) {
        if (shape.priceEnabled) {
            if (!listingUnits.isNullOrEmpty()) {
                if (listingUnits!!.size == 1) {
                    llPriceAndPerDay.visibility = View.VISIBLE
                    tvPrice.visibility = View.VISIBLE
                    rlWarning.visibility = View.VISIBLE
                    rlPerDay.visibility = View.VISIBLE
                    ivDropDown.visibility = View.GONE
                    rlPerDay.isClickable = false

                    tvPer.visibility = View.VISIBLE
                    listingUnit = listingUnits!![0]
                    inventoryLL.visibility = View.VISIBLE

                    tvPer.text = getString(R.string.per) + " " + shape.listingUnits!![0].unitTypeText

                    // A dateTime unit hides inventory, shows the date-time fields and labels the
                    // price as the effective price.
                    if (shape.listingUnits!![0].unitType == "dateTime") {
                        inventoryLL.visibility = View.GONE
                        dateTimeFieldsRLE.visibility = View.VISIBLE
                        tvPrice.text =
                            getString(R.string.effective_price) + " (" + Dependencies.getCurrency(this).currencySymbol + ")"
                    } else {
                        tvPrice.text =
                            getString(R.string.price) + " (" + Dependencies.getCurrency(this).currencySymbol + ")"
                        dateTimeFieldsRLE.visibility = View.GONE
                    }



                    // For a booking shape, inventory visibility follows the availability rather
                    // than the unit type, and the stock is reset to unchecked with a count of 0.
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


                    // When the product already uses this shape, its saved unit is restored. Custom
                    // units are matched by quantity name, because several units can share the type
                    // "custom". Other shapes default to the first unit.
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
                // With no units there is no per-unit row, so inventory is hidden and reset to 0.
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

            // A security deposit is offered only when the shape has a price and allows online
            // payments; allowOnlinePayments must not be null here.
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
            // A shape without a price keeps no unit.
            listingUnit = null
        }
    }


    fun showDatePicker(c: EditText) {
        val myCalendar = Calendar.getInstance()
        // The field holds the display format written below, so reopening the picker starts on the
        // last chosen day. Text in any other format makes parse throw.
        if (!c.text.isNullOrEmpty()) {
            val sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            val parse = sdf.parse(c.text.toString())
            myCalendar.time = parse
        }

        val date =
            DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                myCalendar[Calendar.YEAR] = year
                // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
                // unchanged.
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                val myFormat = "dd MMM yyyy"
                val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
                val sdfPros = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

                // The field shows day, short English month name and year, while the map keeps
                // yyyy-MM-dd under the field's tag, so each tagged field keeps its own value.
                c.setText(sdf.format(myCalendar.time))
                val dateInServerFormat = sdfPros.format(myCalendar.time)
                dateFields[c.tag.toString()] = dateInServerFormat
            }
        val datePickerDialog: DatePickerDialog = DatePickerDialog(
            this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )

        // Days before the current moment cannot be picked.
        datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis

        datePickerDialog.show()

    }
}
