package com.talreRix.activity

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R.id
import com.talreRix.Utility.ImageChooser.OnImageSelectListener
import com.talreRix.adapters.PostingImageAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.calendarDateRangePicker.listeners.OnSelectDateListener
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.dialog.DialogWithListAndRadioButton
import com.talreRix.listeners.OnImageAddedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.listeners.OnItemCheckedListener
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.AppConfig.ListingUnit
import com.talreRix.models.ImageListItem
import com.talreRix.models.product.ListingBlockdate
import com.talreRix.models.product.ProductDescription
import com.talreRix.structure.BaseActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class EditListingActivity : BaseActivity(),
    View.OnClickListener,
    OnImageSelectListener, OnSelectDateListener {

    var totalImages = 0
    var selectedPositions = ArrayList<Int>()


    var categoryPickerOpened = false


    var isDirty = false

    var expiryDate: String? = null
    var isEditing = false
    lateinit var productDescription: ProductDescription
    var listingShape: ListingShape? = null

    var listingUnit: ListingUnit? = null

    var imageItems: ArrayList<ImageListItem>? = null
    var imageAdapter: PostingImageAdapter? = null
    var canSelectUnit = true
    var blockedDates: ArrayList<Calendar>? = ArrayList()
    /**
     * Locale.ENGLISH keeps the yyyy-MM-dd digits parseable whatever the device locale is.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    fun updateDateTimeFields() {
        val llDateTimeFields = findViewById<RelativeLayout>(id.dateTimeFieldsRLE)
        // Resets the label, the unit field and the price rows first so that repeated calls rebuild
        // the section instead of stacking duplicate rows.
        llDateTimeFields.visibility = View.GONE
        findViewById<TextView>(id.tvPrice).text = "${getString(R.string.price)} (${Dependencies.getAppConfig(this).currencySymbol})"
        findViewById<EditText>(id.datTimeETE).setText("")
        findViewById<LinearLayout>(id.dateTimeLLE).removeAllViews()

        // listingUnit must be set before this runs; the !! throws otherwise.
        if (listingUnit!!.unitType == "dateTime") {

            findViewById<TextView>(id.tvPrice).text = "${getString(R.string.effective_price)} (${Dependencies.getAppConfig(this).currencySymbol})"
            findViewById<LinearLayout>(id.llBlockedDates).visibility = View.VISIBLE
            llDateTimeFields.visibility = View.VISIBLE

            // productDescription and listingDatetimePices should always be present if datetime
            if (productDescription.unitType == "dateTime") {
                findViewById<EditText>(id.datTimeETE).setText(productDescription.datetimeCombinationUnit)
                // Builds one price row per saved date-time price, and throws if the list is null.
                for (i in 0 until (productDescription.listingDatetimePices!!.size)) {
                    val dateTimeLayoutView = LayoutInflater.from(this).inflate(R.layout.day_time_layout, null)
                    // The row's unit label carries the unit as its tag alongside the displayed
                    // text.
                    dateTimeLayoutView.findViewById<TextView>(id.textUT).tag = productDescription.listingDatetimePices!![i].unit
                    dateTimeLayoutView.findViewById<TextView>(id.textUT).text = "${Dependencies.getAppConfig(this).currencySymbol} ${getString(R.string.per)} ${productDescription.listingDatetimePices!![i].unit}"
                    dateTimeLayoutView.findViewById<EditText>(id.priceET).setText(productDescription.listingDatetimePices!![i].price.toString())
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
                    // Counts digits after the first dot, e.g. "12.345" gives 6 - 2 - 1 = 3, so one
                    // character is trimmed to "12.34".
                    val decimalPlaces = stringVal.length - stringVal.indexOf(".") - 1
                    if (decimalPlaces > 2) {
                        // setText re-enters afterTextChanged, so a pasted "1.23456" is trimmed one
                        // character per pass until only two decimal places remain and the check
                        // stops firing.
                        findViewById<androidx.appcompat.widget.AppCompatEditText>(id.etPriceValue)
                            .setText(stringVal.substring(0, stringVal.length - 1))
                        // setText resets the cursor to the start, so it is moved back to the end
                        // to let typing continue.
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
        // When units cannot be selected, the expiry field is always shown and marked required, and
        // it is prefilled only if validUntil is non-empty.
        if (!canSelectUnit && !productDescription.validUntil.isNullOrEmpty()) {
            findViewById<LinearLayout>(id.llExpiryDate).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(id.etExpiryDate).setText(com.talreRix.Utility.DateUtils.isoToDisplayDate(productDescription.validUntil))
            // The field shows the display form, while expiryDate keeps the value produced by
            // isoToDate.
            expiryDate = com.talreRix.Utility.DateUtils.isoToDate(productDescription.validUntil)
            com.bridenia.utility.Utils.setRequiredLabel(findViewById<AppCompatTextView>(id.tvExpiryLabel), findViewById<AppCompatTextView>(id.tvExpiryLabel).text.toString())
        } else {
            if (!canSelectUnit) {
                findViewById<LinearLayout>(id.llExpiryDate).visibility = View.VISIBLE
                com.bridenia.utility.Utils.setRequiredLabel(findViewById<AppCompatTextView>(id.tvExpiryLabel), findViewById<AppCompatTextView>(id.tvExpiryLabel).text.toString())
            } else {
                findViewById<LinearLayout>(id.llExpiryDate).visibility = View.GONE
            }
        }
    }


    fun setupImageList() {
        imageItems = ArrayList()
        if (productDescription.listingImages != null) {
            totalImages = productDescription.listingImages!!.size
            for (i in 0 until productDescription.listingImages!!.size) {
                val item = ImageListItem()
                item.imageUrl = productDescription.listingImages!![i].getImageUrl
                // Every loaded image gets the same position value, the index of the last loaded
                // image.
                item.position = totalImages - 1
                item.fileName = productDescription.listingImages!![i].fileName
                item.id = productDescription.listingImages!![i].id
                imageItems?.add(item)
            }
        }
        // The entry with an empty URL and firstImage set is appended after all loaded images.
        val selectBtnItem = ImageListItem()
        selectBtnItem.imageUrl = ""
        selectBtnItem.firstImage = true
        imageItems?.add(selectBtnItem)
        imageAdapter = PostingImageAdapter(object :
            OnImageDeletedListener {
            override fun onImagesDeleted(remainingItems: ArrayList<ImageListItem>) {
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
                // Adding an image triggers saveListing straight away rather than waiting for the
                // save button.
                saveListing()
            }
        })
        findViewById<RecyclerView>(id.rvImagePosting).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(id.rvImagePosting).adapter = imageAdapter
    }


    fun updateCommissionWarning() {
        val config = Dependencies.getAppConfig(this)
        // With commission text configured, the label gets a tappable policy link that opens it in
        // a dialog. Otherwise a fixed sentence is built around the community name.
        if (config.listingCommissionText.isNotEmpty()) {
            // The text is reset here before the link is appended below, so calling this again does
            // not repeat the link.
            findViewById<TextView>(id.tvWarning).text = config.communityCustomizationsByLocale?.name
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // The text is parsed as HTML only when it contains markup, and is otherwise
                    // shown as plain text.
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
                    // Draws the link in the accent colour and without the default underline.
                    ds.isUnderlineText = false
                }
            }
            val spanText = SpannableString(getString(R.string.commission_policy))
            // The span covers the whole policy label, so any tap on it opens the dialog.
            spanText.setSpan(clickableSpan, 0, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(id.tvWarning).append(" ")
            findViewById<TextView>(id.tvWarning).append(spanText)
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            findViewById<TextView>(id.tvWarning).movementMethod = LinkMovementMethod.getInstance()
        } else {
            findViewById<TextView>(id.tvWarning).text =
                getString(R.string.once_someone_makes_and_order_you_will_receive_this_amount_minus_gear_haus_rental_fee_and_a_payments_processing_fee) + " " +
                        config.communityCustomizationsByLocale?.name + " " +
                        getString(R.string.rental_fee_and_a_payments_processing)
        }
    }


    fun collectFormViews() {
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
        if (listingShape != null) {
            val dialog = DialogWithListAndRadioButton(this)
            // Only the chosen title is passed on, and the list and checked state are ignored.
            dialog.showStringList("Day Time", listingShape!!.dateTimeUnits, object : OnItemCheckedListener {
                override fun onItemChecked(list: ArrayList<ListingUnit>?, position: Int, titile: String, isChecked: Boolean) {
                    onDateTimeUnitSelected(titile)
                }

                override fun onItemsChecked(listItems: ArrayList<ListingUnit>) {
                    // Not used here
                }
            })
        }

    }

    fun setBlockedDates2(listingBlockdates: ArrayList<ListingBlockdate>?) {
        findViewById<LinearLayout>(id.llBlockedDatesContent).removeAllViews()
        // The list is cleared first so blocked dates are replaced, not appended; a null argument
        // throws at the !! below.
        blockedDates!!.clear()
        for (i in 0 until listingBlockdates!!.size) {
            val cal = Calendar.getInstance()
            // Each date string must match yyyy-MM-dd, or parse throws a ParseException.
            cal.time = dateFormat.parse(listingBlockdates[i].date)
            blockedDates!!.add(cal)

        }
        showBlockedDates(blockedDates)
    }

}
