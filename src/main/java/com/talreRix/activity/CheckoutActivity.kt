/*
 * Runs one booking checkout on a single screen. onCreate reads the product, builds each section
 * and prices it once. After that, most input handlers (dates, quantity, delivery pick, delivery
 * address, promo, dropdown pick) update shared fields and end, directly or through a server reply,
 * in updateBreakdown, which redraws every price row from those fields alone. The shared state is
 * quantity, dateTimeCombine, subTotal, isPriceValid, appliedPromo, tookanCharge and
 * conversationId, plus the checkout field list that setupCustomFields stores through Dependencies
 * and the field views edit. Placing an order runs validate, then bookingParams, and picks an
 * endpoint by payment method id; promo, payment and file-pick results all come back through
 * onActivityResult under the companion's request codes.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridenia.utility.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.bridenia.appdata.AppManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.product.raseel.R
import com.talreRix.CustomView.CheckoutBookingBreakDownCustomView
import com.talreRix.CustomView.CheckoutCustomView.CheckoutCustomFieldDropDownView
import com.talreRix.CustomView.CheckoutCustomView.CheckoutCutsomFieldTextView
import com.talreRix.Utility.DateUtils
import com.talreRix.Utility.DocumentUtils
import com.talreRix.Utility.Transition
import com.talreRix.adapters.CustomFieldAdapter
import com.talreRix.adapters.DeliveryMethodAdapter
import com.talreRix.adapters.PaymentMethodAdapter
import com.talreRix.appdata.Codes
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.CalenderFragment
import com.talreRix.listeners.AWSUploadListener
import com.talreRix.listeners.OnCustomFieldDropDownSelected
import com.talreRix.listeners.OnCustomeFieldTextChangedListener
import com.talreRix.listeners.OnDeliveryMethodSelected
import com.talreRix.listeners.OnPaymentMethodSelected
import com.talreRix.models.BaseModel
import com.talreRix.models.DateTimePriceModel
import com.talreRix.models.AppConfig.CheckoutField
import com.talreRix.models.localModels.DeliveryMethodModel
import com.talreRix.models.localModels.PaymentMethodModel
import com.talreRix.models.orderSummaryModel.TransactionCheckoutField
import com.talreRix.models.orderSummaryModel.TransactionCheckoutFieldSelection
import com.talreRix.models.payment.PaymentDataModel
import com.talreRix.models.product.ProductDescription
import com.talreRix.models.product.Taxation
import com.talreRix.models.promoModles.ApplyPromoMdDatumlist
import com.talreRix.models.promoModles.GetPromoListModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Books a listing. Date-priced listings (unit type day, night or dateTime) pick their dates in
 * CalenderFragment and get their subtotal from api/v2/get_datetime_price_app; the other unit types
 * pick a quantity and are priced here as price times quantity. The screen adds the delivery method
 * and shipping address, the checkout custom fields, a promo code and the payment method, shows the
 * price breakdown and places the order: cash on delivery and offline bookings directly, online
 * payments through the gateway page in WebViewActivity, whose result completes the booking. A
 * placed booking opens CustomSummaryActivity.
 *
 * Reads the ProductDescription under its class name (or "product_detail").
 */
class CheckoutActivity : BaseActivity(), View.OnClickListener, OnDeliveryMethodSelected,
    OnPaymentMethodSelected, OnCustomFieldDropDownSelected, OnCustomeFieldTextChangedListener {

    /**
     * Set once in onCreate and read by almost every method. Its underscore fields and
     * checkPromovaue are written here so the product handed to PromoActivity and
     * CustomSummaryActivity carries the current quantity, dates and promo.
     */
    private lateinit var productDescription: ProductDescription
    /**
     * Starts at 1 and is kept between 1 and the inventory limit by changeQuantity; it goes with
     * every pricing, promo and booking request.
     */
    private var quantity = 1

    /** Server form of the chosen range, "yyyy-MM-dd[ HH:mm] - yyyy-MM-dd[ HH:mm]", from CalenderFragment. */
    private var dateTimeCombine: String? = null
    /**
     * Readable form of the same range, shown in the date row and as the first breakdown row.
     */
    private var dateTimeDisplay: String? = null
    /**
     * Price before promo, taxes and charges: the server's price for date-priced listings,
     * priceFloat times quantity otherwise; 0.0 until priced.
     */
    private var subTotal = 0.0
    /**
     * Server text shown as the subtotal breakdown row for date-priced listings; the row is skipped
     * when it is null or empty.
     */
    private var formulaString: String? = null
    /**
     * False until a price is known and set back to false by an invalid or failed date price; it
     * gates the breakdown card, the button's alpha and validate.
     */
    private var isPriceValid = false
    /**
     * Cleared whenever the dates or quantity change, since its discount belonged to the old
     * amount; set again by the server's own promo or by applyPromo.
     */
    private var appliedPromo: ApplyPromoMdDatumlist? = null

    /**
     * Rebuilt by setupDeliveryMethods and replaced by the adapter's list on each pick; the chosen
     * method is the first entry with isSelected.
     */
    private var deliveryMethods = ArrayList<DeliveryMethodModel>()
    /**
     * Filled once by setupPaymentMethods; selection is tracked by index in
     * selectedPaymentPosition.
     */
    private var paymentMethods = ArrayList<PaymentMethodModel>()
    /**
     * Index into paymentMethods; -1 means nothing chosen, which makes selectedPaymentMethod return
     * null.
     */
    private var selectedPaymentPosition = -1
    /**
     * Charge returned by the server for the typed address; 0.0 before a fetch and after a failed
     * one, and counted only when delivery is chosen on the isShowViewForTookan branch.
     */
    private var tookanCharge = 0.0

    private var checkoutFields = ArrayList<CheckoutField>()
    /**
     * Holds the same CheckoutField objects as checkoutFields, only the FileUpload ones, so changes
     * made through this list also show in checkoutFields; its indices are the positions the file
     * adapter reports.
     */
    private var fileFields = ArrayList<CheckoutField>()
    private var customFieldAdapter: CustomFieldAdapter? = null
    /**
     * Index into fileFields of the row that opened the file chooser, kept while the chooser is
     * open so uploadPickedFile knows which field to fill.
     */
    private var selectedFilePosition = -1

    /** The booking made for an online payment, completed once the gateway reports it paid. */
    private var conversationId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        // One of the two extras must hold a ProductDescription; with neither, the cast to the
        // non-null type throws and the screen cannot open.
        productDescription = (intent.getSerializableExtra(ProductDescription::class.java.name)
            ?: intent.getSerializableExtra("product_detail")) as ProductDescription

        // Order matters: setupCustomFields stores the field list before the first updateBreakdown
        // reads it, and setupAgreement sets the visibility that validate later uses as the
        // agreement flag.
        bindProduct()
        setupDatesAndQuantity()
        setupDeliveryMethods()
        setupCustomFields()
        setupPaymentMethods()
        setupAgreement()
        Utils.setClickListeners(
            this, findViewById(R.id.llBack), findViewById(R.id.rlDates), findViewById(R.id.ivIncrement),
            findViewById(R.id.ivDecrement), findViewById(R.id.rl_applyPromo), findViewById(R.id.btnCheckout)
        )

        // A date-priced listing shows no breakdown until a range is picked; a unit-priced one is
        // priced at once for quantity 1.
        if (isDatePriced()) {
            updateBreakdown()
        } else {
            priceByQuantity()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack -> onBackPressed()
            R.id.rlDates -> openCalendar()
            R.id.ivIncrement -> changeQuantity(1)
            R.id.ivDecrement -> changeQuantity(-1)
            R.id.rl_applyPromo -> openPromos()
            // tvViewAgreement gets this listener only when setupAgreement found agreements in use.
            R.id.tvViewAgreement -> Transition.startActivity(this, AgreementActivity::class.java)
            R.id.btnCheckout -> placeOrder()
        }
    }

    private fun bindProduct() {
        findViewById<TextView>(R.id.tvProductNameCheckout).text = productDescription.title
        findViewById<TextView>(R.id.tvLocationCheckout).text = productDescription.location?.address ?: ""
        // Custom units show their own unitName, other types their unitTypeText; a null unit leaves
        // the price followed by an empty unit.
        val unit = if (productDescription.unitType == "custom") productDescription.unitName else productDescription.unitTypeText
        findViewById<TextView>(R.id.tvPricePerValue).text =
            Utils.formatCurrency(this, productDescription.priceInDecimals) + " / " + (unit ?: "")
        // Only the first listing image is loaded, with default_image as the placeholder.
        val image = productDescription.listingImages?.firstOrNull()?.getImageUrl
        Glide.with(this).load(image).apply(RequestOptions().placeholder(R.drawable.default_image))
            .into(findViewById<ImageView>(R.id.ivProductCheckout))
    }

    /** Day and night rentals and date-time priced listings book a range of dates. */
    private fun isDatePriced(): Boolean {
        return productDescription.unitType == "day" || productDescription.unitType == "night"
                || productDescription.unitType == "dateTime"
    }

    private fun setupDatesAndQuantity() {
        // The two rows are decided separately, so a listing may show the date row, the quantity
        // row, both or neither.
        findViewById<View>(R.id.rlDates).visibility = if (isDatePriced()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rlTotalNoOf).visibility =
            if (productDescription.showUIForInCrementAndDecrement()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvUnitValue).text = quantity.toString()
        // Mirrored as text on the product so screens that receive it see the count.
        productDescription._quantityUnit = quantity.toString()
    }

    /**
     * The calendar's category decides its checks: "Hour" adds start and end times, "Week" and
     * "Month" ask for multiples of 7 and 30 days. Date-time listings use their pricing unit.
     */
    private fun openCalendar() {
        // Example: a dateTime listing with datetimeCombinationUnit "Hour" opens the calendar in
        // hour mode; a null unit, and any unit type other than dateTime and night, gives "Day".
        val category = when (productDescription.unitType) {
            "dateTime" -> productDescription.datetimeCombinationUnit ?: "Day"
            "night" -> "Night"
            else -> "Day"
        }
        val bundle = Bundle()
        // A null listingId is sent as 0.
        bundle.putInt("product_id", productDescription.listingId ?: 0)
        bundle.putString("category_data", category)
        val calenderFragment = CalenderFragment()
        calenderFragment.arguments = bundle
        calenderFragment.show(supportFragmentManager, CalenderFragment::class.java.name)
    }

    /**
     * Called by CalenderFragment once the range passed its checks. The dates are shown, kept on
     * the product for the promo and summary screens ("dd MMM yyyy"), and priced by the server.
     */
    fun onDateRangeSelected(dateTimeCombine: String, display: String, fragment: CalenderFragment) {
        // The calendar closes before any state changes, so a failed price request leaves it
        // closed.
        fragment.dismiss()
        this.dateTimeCombine = dateTimeCombine
        this.dateTimeDisplay = display
        findViewById<TextView>(R.id.tvSelectBookingDate).text = display
        // startDay and endDay give the yyyy-MM-dd part of each end, which reformatDate turns into
        // the form stored on the product.
        productDescription._startdate = DateUtils.reformatDate(startDay(), "yyyy-MM-dd", "dd MMM yyyy")
        productDescription._enddate = DateUtils.reformatDate(endDay(), "yyyy-MM-dd", "dd MMM yyyy")
        // A promo was worked out for the old dates.
        appliedPromo = null
        fetchDateTimePrice()
    }

    /**
     * Takes the part before " - ", trims it and drops any time after the first space: for "D1
     * 10:00 - D2 12:00" startDay gives D1 and endDay gives D2. Callers must have set
     * dateTimeCombine, as every caller here checks or ensures.
     */
    private fun startDay(): String = dateTimeCombine!!.split(" - ")[0].trim().split(" ")[0]

    private fun endDay(): String = dateTimeCombine!!.split(" - ")[1].trim().split(" ")[0]

    private fun fetchDateTimePrice() {
        // Sends both the full range and its two days, with the current quantity, so the server has
        // what it needs for hour-based and day-based units.
        val params = CommonParams.Builder()
            .add("listing_id", productDescription.listingId ?: 0)
            .add("quantity", quantity)
            .add("dateRangeForDateTime", dateTimeCombine!!)
            .add("start_on", startDay())
            .add("end_on", endDay())
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        RestClient.getApiInterface(this).getDateTimePrice(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val answer: DateTimePriceModel? = baseModel.toResponseModel(DateTimePriceModel::class.java)
                    // A missing payload becomes an empty model, which counts as invalid and priced
                    // at 0.
                    val price = answer ?: DateTimePriceModel()
                    // Comparing with true makes a null flag count as invalid.
                    isPriceValid = price.valid == true
                    subTotal = (price.price ?: 0).toDouble()
                    formulaString = price.formulaString
                    // Replaces any earlier promo; an answer without a code leaves appliedPromo
                    // null.
                    appliedPromo = price.applyPromo?.takeIf { !it.promoCode.isNullOrEmpty() }
                    rememberAutoPromo()
                    if (!isPriceValid) {
                        Utils.showToast(this@CheckoutActivity, getString(R.string.dates_not_available), 0)
                    }
                    updateBreakdown()
                }

                // Any error hides the breakdown and blocks checkout until another range or
                // quantity is priced.
                override fun failure(error: APIError) {
                    isPriceValid = false
                    updateBreakdown()
                }
            })
    }

    private fun changeQuantity(step: Int) {
        // Example: with inventory on and availableQuantity 3, a step from 3 to 4 is ignored; a
        // null availableQuantity caps the count at 1, and without inventory only the lower bound
        // of 1 applies.
        val max = if (productDescription.inventoryEnabled == true) productDescription.availableQuantity ?: 1 else Int.MAX_VALUE
        val newQuantity = quantity + step
        if (newQuantity < 1 || newQuantity > max) return
        quantity = newQuantity
        findViewById<TextView>(R.id.tvUnitValue).text = quantity.toString()
        productDescription._quantityUnit = quantity.toString()
        // The shipping price in the method labels depends on the count.
        setupDeliveryMethods()
        appliedPromo = null
        if (isDatePriced()) {
            // Before a range is picked there is nothing to reprice and the breakdown stays hidden.
            if (dateTimeCombine != null) fetchDateTimePrice()
        } else {
            priceByQuantity()
        }
    }

    /** Unit-priced listings: price times quantity, then any promo the server applies by itself. */
    private fun priceByQuantity() {
        // Example: priceFloat 25.0 and quantity 3 give a subtotal of 75.0.
        subTotal = productDescription.priceFloat * quantity
        isPriceValid = true
        // The breakdown is drawn at once without a promo; the reply below can only add one.
        updateBreakdown()
        val params = CommonParams.Builder()
            .add("listing_id", productDescription.listingId ?: 0)
            .add("quantity", quantity)
            .add("amount", formatAmount(subTotal))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        RestClient.getApiInterface(this).preApplyPromo(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, false, false) {
                override fun success(baseModel: BaseModel) {
                    // No data means no automatic promo; the computed subtotal stays.
                    if (baseModel.data == null) return
                    val promo = baseModel.toResponseModel(ApplyPromoMdDatumlist::class.java)
                    // A reply whose code is null or empty is ignored, leaving appliedPromo as
                    // changeQuantity or onCreate left it.
                    if (!promo.promoCode.isNullOrEmpty()) {
                        appliedPromo = promo
                        rememberAutoPromo()
                        updateBreakdown()
                    }
                }

                override fun failure(error: APIError) {
                }
            })
    }

    private fun rememberPromo() {
        // With no promo the product gets an empty code and checkPromovaue false.
        productDescription._promocode = appliedPromo?.promoCode ?: ""
        productDescription.checkPromovaue = appliedPromo != null
    }

    /** A promo the server applied by itself, without a code from the user. */
    private fun rememberAutoPromo() {
        rememberPromo()
        // The code is saved only when one exists, so a cleared promo saves nothing here.
        appliedPromo?.promoCode?.let { Dependencies.savePrePromoValue(this, it) }
    }

    // ---- delivery ----

    private fun setupDeliveryMethods() {
        // The old pick is read before the list is replaced.
        val previous = deliveryMethods.firstOrNull { it.isSelected }?.id
        deliveryMethods = productDescription.getDeliveryMethodList(this, quantity)
        // The old pick is restored only when a method with that id is still offered; otherwise the
        // new list keeps whatever selection getDeliveryMethodList gave it.
        if (previous != null && deliveryMethods.any { it.id == previous }) {
            for (method in deliveryMethods) method.isSelected = method.id == previous
        }
        findViewById<View>(R.id.rlDeliveryMethod).visibility = if (deliveryMethods.isEmpty()) View.GONE else View.VISIBLE
        val rvDeliveryMethod = findViewById<RecyclerView>(R.id.rvDeliveryMethod)
        // A new layout manager and adapter are set on every call, replacing the previous ones.
        rvDeliveryMethod.layoutManager = LinearLayoutManager(this)
        rvDeliveryMethod.adapter = DeliveryMethodAdapter(this, deliveryMethods, this)
        showAddressFields()

        // Only the keyboard's Done action prices the address; returning false leaves the default
        // handling of that action in place.
        findViewById<EditText>(R.id.etDeliveryAddress).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) fetchTookanCharge()
            false
        }
    }

    override fun onDeliveryMethodsSelected(isMultipleSelectionAllowed: Boolean, list: ArrayList<DeliveryMethodModel>) {
        // The adapter hands back its list with the new selection flags, which becomes the list
        // every later read uses.
        deliveryMethods = list
        showAddressFields()
        updateBreakdown()
    }

    private fun selectedDeliveryMethod(): DeliveryMethodModel? = deliveryMethods.firstOrNull { it.isSelected }

    private fun isDelivery(): Boolean {
        // With no method chosen there is no delivery, so the address sections stay hidden and
        // shipping is 0.0.
        val method = selectedDeliveryMethod() ?: return false
        return productDescription.showShippingView(method)
    }

    private fun showAddressFields() {
        // At most one address section shows: the single address field on the isShowViewForTookan
        // branch, the full shipping form otherwise, and neither when delivery is not chosen.
        val tookan = productDescription.isShowViewForTookan()
        findViewById<View>(R.id.llDeliveryAddress).visibility = if (isDelivery() && !tookan) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rlTookanFields).visibility = if (isDelivery() && tookan) View.VISIBLE else View.GONE
    }

    /** Tookan delivery is priced by the server for the typed address. */
    private fun fetchTookanCharge() {
        val address = findViewById<EditText>(R.id.etDeliveryAddress).text.toString().trim()
        // A blank address sends nothing and keeps the last charge.
        if (address.isEmpty()) return
        val params = CommonParams.Builder()
            .add("listing_id", productDescription.listingId ?: 0)
            .add("delivery_address", address)
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        RestClient.getApiInterface(this).getTookanDeliveryCharge(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    // A missing or non-numeric data value counts as 0.0.
                    tookanCharge = (baseModel.data as? Number)?.toDouble() ?: 0.0
                    updateBreakdown()
                }

                override fun failure(error: APIError) {
                    tookanCharge = 0.0
                    updateBreakdown()
                }
            })
    }

    private fun shippingCharge(): Double {
        // Example: a non-delivery pick gives 0.0; delivery on the isShowViewForTookan branch gives
        // tookanCharge; other delivery gives getShippingCharge for the current quantity.
        if (!isDelivery()) return 0.0
        return if (productDescription.isShowViewForTookan()) tookanCharge
        else productDescription.getShippingCharge(quantity, false)
    }

    // ---- checkout custom fields ----

    /**
     * A fresh copy of the app config's checkout fields is stored for this checkout; the field
     * views write the entered text and the chosen options into that stored list.
     */
    private fun setupCustomFields() {
        // Deleted fields are dropped, and a null options list becomes empty so later loops over
        // options never meet null.
        checkoutFields = ArrayList(Dependencies.getAppConfig(this).checkoutFields?.filter { it.isDeleted != true } ?: listOf())
        for (field in checkoutFields) {
            if (field.checkoutFieldOptions == null) field.checkoutFieldOptions = ArrayList()
        }
        // Saved before the empty check, so later reads of getCheckoutCustomFields see this
        // checkout's list even when it has no fields.
        Dependencies.saveCheckoutFields(this, checkoutFields)
        if (checkoutFields.isEmpty()) return

        findViewById<View>(R.id.llCustomFieldCheckout).visibility = View.VISIBLE
        val body = findViewById<LinearLayout>(R.id.llCustomFieldBody)
        fileFields = ArrayList()
        // Text and dropdown views get the field's index in checkoutFields; file fields go to their
        // own list; other field types get no view but still pass through validation and the order
        // JSON through selectedText.
        for (i in checkoutFields.indices) {
            when (checkoutFields[i].fieldType) {
                "TextField" -> body.addView(CheckoutCutsomFieldTextView(this).render(i, checkoutFields[i]))
                "DropdownField" -> body.addView(CheckoutCustomFieldDropDownView(this).render(i, checkoutFields[i], this))
                "FileUpload" -> fileFields.add(checkoutFields[i])
            }
        }
        if (fileFields.isNotEmpty()) {
            val rvFileUpload = findViewById<RecyclerView>(R.id.rvFileUpload)
            rvFileUpload.layoutManager = LinearLayoutManager(this)
            customFieldAdapter = CustomFieldAdapter(this, fileFields, this)
            rvFileUpload.adapter = customFieldAdapter
        }
    }

    override fun onDropDownSelected() {
        // A dropdown pick changes the selected options, whose prices are listed as breakdown rows.
        updateBreakdown()
    }

    /** A file row was tapped: pick any file for it. */
    override fun onFieldTextChanged(position: Int) {
        // A negative position from the adapter opens nothing.
        if (position < 0) return
        selectedFilePosition = position
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Any MIME type is accepted; viewTypeFor later maps the extension to an icon.
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), REQUEST_FILE)
    }

    private fun uploadPickedFile(data: Intent) {
        val uri = data.data ?: return
        val field = fileFields.getOrNull(selectedFilePosition) ?: return
        // Example: "image/png" gives "png"; with no type from the resolver and a last segment
        // "scan.PDF" the extension becomes "pdf". English lowercasing keeps the result matching
        // the lowercase constants in viewTypeFor on any device locale.
        val mime = contentResolver.getType(uri)
        val extension = (MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
            ?: uri.lastPathSegment?.substringAfterLast('.', "") ?: "").lowercase(Locale.ENGLISH)
        // When the copy yields no path the pick ends here with the field unchanged.
        val path = DocumentUtils.copyFileFromUri(this, uri, extension) ?: return
        field.filenName = uri.lastPathSegment?.substringAfterLast('/') ?: path.substringAfterLast('/')
        field.viewType = viewTypeFor(extension)
        // Clearing the link makes fieldValue empty, so a required file field fails validation
        // until an upload succeeds.
        field.uploadedLink = ""
        field.evnet = Codes.Event.CHECKOUT_PROGRESS_FIELD
        customFieldAdapter?.setCheckoutFields(fileFields)

        val config = Dependencies.getAppConfig(this).fileUploadConfig ?: return
        AppManager.getInstance().uploadFile(this, config, path, config.key, object : AWSUploadListener {
            override fun onUploadSuccess(url: String) {
                // The upload callbacks hop to the main thread before touching the field and the
                // adapter.
                runOnUiThread {
                    field.uploadedLink = url
                    field.evnet = Codes.Event.CHECKOUT_UPLOAD_FIELD
                    // field is an object in checkoutFields, so saving that list stores the link
                    // where the breakdown, validation and order JSON read it.
                    Dependencies.saveCheckoutFields(this@CheckoutActivity, checkoutFields)
                    customFieldAdapter?.setCheckoutFields(fileFields)
                }
            }

            override fun onUploadFailure(errorMessage: String) {
                runOnUiThread {
                    // The link stays empty, so the field still counts as unfilled.
                    field.evnet = Codes.Event.failed
                    customFieldAdapter?.setCheckoutFields(fileFields)
                    Utils.showToast(this@CheckoutActivity, getString(R.string.upload_failed), 0)
                }
            }
        })
    }

    /** The icon codes CustomFieldAdapter draws. */
    private fun viewTypeFor(extension: String): Int {
        // Example: "jpeg" maps to image, "pdf" to documentFirst, an unlisted or empty extension to
        // other.
        return when (extension) {
            Codes.FileExtension.JPG, Codes.FileExtension.JPEG, Codes.FileExtension.PNG, Codes.FileExtension.GIF -> Codes.ViewType.image
            Codes.FileExtension.PDF -> Codes.ViewType.documentFirst
            Codes.FileExtension.DOC, Codes.FileExtension.DOCX, Codes.FileExtension.XLS, Codes.FileExtension.XLSX,
            Codes.FileExtension.TXT -> Codes.ViewType.document
            Codes.FileExtension.MP4, Codes.FileExtension.MOV, Codes.FileExtension.AVI -> Codes.ViewType.video
            Codes.FileExtension.MP3 -> Codes.ViewType.audio
            Codes.FileExtension.CSV -> Codes.ViewType.documentFifth
            Codes.FileExtension.ZIP -> Codes.ViewType.documentSixth
            Codes.FileExtension.PPT, Codes.FileExtension.PPTX -> Codes.ViewType.documentEleventh
            else -> Codes.ViewType.other
        }
    }

    /** The value a field carries into the order: typed text, chosen option label or file link. */
    private fun fieldValue(field: CheckoutField): String {
        // Example: with options "Red" and "Large" selected the value is "Red, Large"; with none
        // selected it is "" and the field counts as empty.
        return when (field.fieldType) {
            "DropdownField" -> field.checkoutFieldOptions?.filter { it.isSelected }?.joinToString(", ") { it.label ?: "" } ?: ""
            "FileUpload" -> field.uploadedLink
            else -> field.selectedText
        }
    }

    private fun checkoutFieldsJson(): String {
        val fields = ArrayList<TransactionCheckoutField>()
        // The stored list is read first because the field views write into it; checkoutFields is
        // the fallback when nothing is stored.
        for (field in Dependencies.getCheckoutCustomFields() ?: checkoutFields) {
            val value = fieldValue(field)
            // Empty fields are left out of the order entirely.
            if (value.isEmpty()) continue
            val transactionField = TransactionCheckoutField()
            transactionField.title = field.title
            transactionField.fieldType = field.fieldType
            transactionField.value = value
            val selections = ArrayList<TransactionCheckoutFieldSelection>()
            for (option in field.checkoutFieldOptions ?: ArrayList()) {
                if (!option.isSelected) continue
                val selection = TransactionCheckoutFieldSelection()
                // Option ids are strings; a non-numeric id becomes null, and a missing price
                // becomes 0.0.
                selection.id = option.id?.toIntOrNull()
                selection.label = option.label
                selection.value = option.price ?: 0.0
                selection.description = option.description
                selections.add(selection)
            }
            // Text and file fields carry an empty selection list.
            transactionField.transactionCheckoutFieldSelections = selections
            fields.add(transactionField)
        }
        // With no filled field the result is the empty JSON array "[]".
        return Gson().toJson(fields)
    }

    // ---- payment ----

    private fun setupPaymentMethods() {
        paymentMethods = productDescription.getPaymentMethodList(this)
        findViewById<View>(R.id.rlPaymentMethod).visibility = if (paymentMethods.isEmpty()) View.GONE else View.VISIBLE
        val rvPaymentMethod = findViewById<RecyclerView>(R.id.rvPaymentMethod)
        rvPaymentMethod.layoutManager = LinearLayoutManager(this)
        // The adapter gets the current selectedPaymentPosition, which is -1 on this first setup.
        rvPaymentMethod.adapter = PaymentMethodAdapter(this, paymentMethods, this, selectedPaymentPosition)
    }

    override fun onPaymentMethodSelected(list: ArrayList<PaymentMethodModel>, position: Int) {
        selectedPaymentPosition = position
        // Only paymentMethods is updated and the list argument is not read; exactly one entry ends
        // up selected.
        for (i in paymentMethods.indices) paymentMethods[i].isSelected = i == position
    }

    private fun selectedPaymentMethod(): PaymentMethodModel? = paymentMethods.getOrNull(selectedPaymentPosition)

    private fun setupAgreement() {
        // When agreements are off, the section's visibility is not touched here; validate treats
        // that visibility as the agreement switch.
        if (!Dependencies.getAppConfig(this).transactionAgreementInUse) return
        findViewById<View>(R.id.llAgreement).visibility = View.VISIBLE
        Utils.setClickListeners(this, findViewById(R.id.tvViewAgreement))
    }

    // ---- promo ----

    private fun openPromos() {
        val bundle = Bundle()
        bundle.putSerializable(ProductDescription::class.java.name, productDescription)
        // The range goes along only once one is picked, so PromoActivity can price date-based
        // promos.
        if (dateTimeCombine != null) bundle.putString("dateTimeData", dateTimeCombine)
        Transition.startActivityForResult(this, PromoActivity::class.java, REQUEST_PROMO, bundle, true)
    }

    /** The code comes as the chosen list entry ("promo") or, for Apply, as typed ("promohidden"). */
    private fun onPromoResult(data: Intent) {
        val chosen = data.getSerializableExtra("promo") as? GetPromoListModel
        // A chosen list entry wins over typed text; a blank result is ignored.
        val code = chosen?.promo_code ?: data.getStringExtra("promohidden") ?: ""
        if (code.isBlank()) return
        applyPromo(code.trim())
    }

    private fun applyPromo(code: String) {
        // Left unbuilt so the date parameters can be added when a range exists.
        val params = CommonParams.Builder()
            .add("listing_id", productDescription.listingId ?: 0)
            .add("promo_code", code)
            .add("quantity", quantity)
            .add("amount", formatAmount(subTotal))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
        if (dateTimeCombine != null) {
            params.add("dateRangeForDateTime", dateTimeCombine!!)
                .add("start_on", startDay())
                .add("end_on", endDay())
        }
        RestClient.getApiInterface(this).applyPromo(params.build().map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val answer: ApplyPromoMdDatumlist? = baseModel.toResponseModel(ApplyPromoMdDatumlist::class.java)
                    val promo = answer ?: ApplyPromoMdDatumlist()
                    // If the answer has no code, the typed code is used so the label and the
                    // booking still carry it.
                    if (promo.promoCode.isNullOrEmpty()) promo.promoCode = code
                    appliedPromo = promo
                    rememberPromo()
                    Dependencies.savePromoCode(this@CheckoutActivity, code)
                    updateBreakdown()
                }

                // A rejected code leaves any earlier promo in place.
                override fun failure(error: APIError) {
                }
            })
    }

    // ---- price breakdown ----

    private fun discount(): Double = (appliedPromo?.discountApplied ?: 0.0) / 100.0

    private fun taxes(): List<Taxation> {
        // With taxation off there are no tax rows and nothing is added to the total.
        if (!Dependencies.getAppConfig(this).enableTaxation) return listOf()
        val all = ArrayList<Taxation>()
        productDescription.marketplaceTaxes?.let { all.addAll(it) }
        productDescription.merchantTaxes?.let { all.addAll(it) }
        // A null active flag counts as active; only an explicit false drops a tax.
        return all.filter { it.active != false }
    }

    /** tax_type 1 is a percentage of the subtotal after the promo; any other type is a flat amount. */
    private fun taxAmount(tax: Taxation): Double {
        val value = tax.value ?: 0.0
        // Example: subTotal 200 with a discount of 20 and a type-1 tax of 5 gives 180 * 5 / 100 =
        // 9.0; a tax of any other type with value 3 adds 3.0.
        return if (tax.taxType == 1) productDescription.convertUptoTwo((subTotal - discount()) * value / 100.0) else value
    }

    private fun total(): Double {
        // discount() divides discountApplied by 100, so discountApplied 2000 on a subtotal of 200
        // gives 180; a 9.0 tax, no custom charge, shipping of 15 and a deposit of 50 bring it to
        // 254.0 before convertUptoTwo.
        var total = subTotal - discount()
        for (tax in taxes()) total += taxAmount(tax)
        total += productDescription.customCharge
        total += shippingCharge()
        total += (productDescription.securityDeposit ?: 0).toDouble()
        return productDescription.convertUptoTwo(total)
    }

    private fun updateBreakdown() {
        val rows = findViewById<LinearLayout>(R.id.llBookingBreakDownCustomField)
        // Rows are rebuilt from scratch so repeated calls never stack duplicates.
        rows.removeAllViews()
        val promoText = findViewById<TextView>(R.id.tv_applyPromo)
        promoText.text = if (appliedPromo != null) getString(R.string.promo_code_applied, appliedPromo!!.promoCode)
        else getString(R.string.apply_promo_code)

        // Unit-priced listings are valid after priceByQuantity; date-priced ones also need a
        // picked range.
        val hasPrice = isPriceValid && (!isDatePriced() || dateTimeCombine != null)
        findViewById<View>(R.id.cvBookingBreakdown).visibility = if (hasPrice) View.VISIBLE else View.GONE
        // The button is only dimmed, not disabled; a tap still goes through validate, which
        // refuses.
        findViewById<Button>(R.id.btnCheckout).alpha = if (hasPrice) 1f else 0.5f
        if (!hasPrice) return

        if (isDatePriced()) {
            addRow(rows, getString(R.string.booking_dates), dateTimeDisplay ?: "")
            if (!formulaString.isNullOrEmpty()) addRow(rows, getString(R.string.subtotal_breakdown), formulaString!!)
        } else {
            val unit = if (productDescription.unitType == "custom") productDescription.unitName else productDescription.unitTypeText
            addRow(rows, getString(R.string.price_per) + " " + (unit ?: ""), money(productDescription.priceFloat))
            addRow(rows, getString(R.string.number_of) + " " + (unit ?: ""), quantity.toString())
        }
        addRow(rows, getString(R.string.subtotal), money(subTotal))
        if (appliedPromo != null) {
            // The discount is shown negated, e.g. discountApplied 2000 shows as minus 20.00.
            addRow(rows, getString(R.string.promo_) + " (" + appliedPromo!!.promoCode + ")", "-" + money(discount()))
        }
        for (tax in taxes()) addRow(rows, tax.name ?: "", money(taxAmount(tax)))
        // Selected dropdown options are listed with their prices as separate rows.
        for (field in Dependencies.getCheckoutCustomFields() ?: checkoutFields) {
            for (option in field.checkoutFieldOptions ?: ArrayList()) {
                if (option.isSelected) addRow(rows, option.label ?: "", money(option.price ?: 0.0))
            }
        }
        if (isDelivery()) addRow(rows, getString(R.string.shipping_fee), money(shippingCharge()))
        // A null or zero deposit shows no row and adds nothing.
        if ((productDescription.securityDeposit ?: 0) > 0) {
            addRow(rows, getString(R.string.security_deposit), money((productDescription.securityDeposit ?: 0).toDouble()))
        }
        findViewById<TextView>(R.id.tvBillBreakDownTotalPrice).text = money(total())
    }

    private fun addRow(rows: LinearLayout, name: String, value: String) {
        rows.addView(CheckoutBookingBreakDownCustomView(this).bind(name, value))
    }

    private fun formatAmount(value: Double): String =
        DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value)

    /**
     * The two-decimal text is passed on to Utils.formatCurrency for display.
     */
    private fun money(value: Double): String = Utils.formatCurrency(this, formatAmount(value))

    // ---- placing the order ----

    /** The first check that fails shows its message; true when the booking can be placed. */
    private fun validate(): Boolean {
        // Checks run in screen order and stop at the first failure: dates, price, delivery method,
        // address, custom fields, payment method, agreement.
        if (isDatePriced() && dateTimeCombine == null) {
            return refuse(getString(R.string.please_select_booking_dates))
        }
        if (!isPriceValid) return refuse(getString(R.string.dates_not_available))
        if (deliveryMethods.isNotEmpty() && selectedDeliveryMethod() == null) {
            return refuse(getString(R.string.please_select_delivery_method))
        }
        if (isDelivery()) {
            // The second address line and the state field are optional; the other form fields must
            // hold non-blank text.
            val required = if (productDescription.isShowViewForTookan()) listOf(R.id.etDeliveryAddress)
            else listOf(R.id.etFirstAndLastName, R.id.etPhone, R.id.etStreetAddressLine1, R.id.etCity, R.id.etZipAndPostalCode, R.id.etCountry)
            if (required.any { findViewById<EditText>(it).text.toString().isBlank() }) {
                return refuse(getString(R.string.please_enter_shipping_address))
            }
        }
        for (field in Dependencies.getCheckoutCustomFields() ?: checkoutFields) {
            // A required field fails when its value is empty: no text, no selected option, or no
            // finished upload.
            if (field.isRequired == true && fieldValue(field).isEmpty()) {
                return refuse(getString(R.string.field_is_required, field.title ?: ""))
            }
        }
        // A product with no payment methods skips this check and is booked through checkOut.
        if (paymentMethods.isNotEmpty() && selectedPaymentMethod() == null) {
            return refuse(getString(R.string.please_select_payment_method))
        }
        // The agreement is enforced only when its section is visible.
        if (findViewById<View>(R.id.llAgreement).visibility == View.VISIBLE && !findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
            return refuse(getString(R.string.please_accept_agreement))
        }
        return true
    }

    private fun refuse(message: String): Boolean {
        Utils.showToast(this, message, 0)
        return false
    }

    private fun bookingParams(): CommonParams.Builder {
        // The amount sent is the full total, with promo, taxes, charges, shipping and deposit.
        val params = CommonParams.Builder()
            .add("listing_id", productDescription.listingId ?: 0)
            .add("quantity", quantity)
            .add("amount", formatAmount(total()))
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("checkout_fields", checkoutFieldsJson())
        if (dateTimeCombine != null) {
            params.add("dateRangeForDateTime", dateTimeCombine!!)
                .add("start_on", startDay())
                .add("end_on", endDay())
        }
        // Delivery method and payment gateway are added only when chosen, so products without them
        // send neither key.
        selectedDeliveryMethod()?.let { params.add("delivery_method", it.id) }
        if (isDelivery()) {
            if (productDescription.isShowViewForTookan()) {
                params.add("delivery_address", findViewById<EditText>(R.id.etDeliveryAddress).text.toString().trim())
                    .add("tookan_delivery_charge", formatAmount(tookanCharge))
            } else {
                // The form is sent as one JSON object; optional fields go as empty strings.
                val address = JsonObject()
                address.addProperty("name", text(R.id.etFirstAndLastName))
                address.addProperty("phone", text(R.id.etPhone))
                address.addProperty("street1", text(R.id.etStreetAddressLine1))
                address.addProperty("street2", text(R.id.etStreetAddressLine2))
                address.addProperty("city", text(R.id.etCity))
                address.addProperty("state_or_province", text(R.id.etStates))
                address.addProperty("postal_code", text(R.id.etZipAndPostalCode))
                address.addProperty("country", text(R.id.etCountry))
                params.add("shipping_address", address.toString())
            }
        }
        appliedPromo?.promoCode?.let { params.add("promo_code", it) }
        selectedPaymentMethod()?.let { params.add("payment_gateway", it.id) }
        // Returned unbuilt so completeBooking can append the payment fields before building.
        return params
    }

    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun placeOrder() {
        if (!validate()) return
        val api = RestClient.getApiInterface(this)
        val params = bookingParams().build().map
        // A null id means the product offers no payment methods; cash on delivery books at once,
        // and the other ids first get a gateway page through paymentLinkReady.
        when (selectedPaymentMethod()?.id) {
            // Without online payment the booking is placed as it is.
            null -> api.checkOut(params).enqueue(bookingPlaced())
            "cashon" -> api.checkoutCOD(params).enqueue(bookingPlaced())
            "razorpay" -> api.razorPayTransactions(params).enqueue(paymentLinkReady())
            "escrow" -> api.escrowTransactions(params).enqueue(paymentLinkReady())
            else -> api.generateToken(params).enqueue(paymentLinkReady())
        }
    }

    private fun bookingPlaced(): ResponseResolver<BaseModel> {
        return object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(baseModel: BaseModel) {
                val placed: PaymentDataModel? = baseModel.toResponseModel(PaymentDataModel::class.java)
                val placedId = placed?.conversationId
                // The server's id wins; when it is missing, the id stored by paymentLinkReady is
                // used, which is empty for direct bookings.
                openSummary(if (placedId.isNullOrEmpty()) conversationId else placedId)
            }

            override fun failure(error: APIError) {
            }
        }
    }

    /** The server made the booking unpaid and answers the gateway page for it. */
    private fun paymentLinkReady(): ResponseResolver<BaseModel> {
        return object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(baseModel: BaseModel) {
                val answer: PaymentDataModel? = baseModel.toResponseModel(PaymentDataModel::class.java)
                val payment = answer ?: PaymentDataModel()
                // Stored before the gateway opens so onPaymentResult and completeBooking can refer
                // to this booking.
                conversationId = payment.conversationId
                val bundle = Bundle()
                bundle.putString("url_webview", payment.tranxLink)
                bundle.putString("header_webview", getString(R.string.payment))
                bundle.putBoolean("is_checkout_screen", true)
                // The gateway page's result returns through onActivityResult under
                // REQUEST_PAYMENT.
                Transition.startActivityForResult(this@CheckoutActivity, WebViewActivity::class.java, REQUEST_PAYMENT, bundle, true)
            }

            override fun failure(error: APIError) {
            }
        }
    }

    /**
     * The gateway page finished. Paid: razorpay payments are first confirmed with their
     * signature, then the booking is completed. Anything else leaves the booking unplaced.
     */
    private fun onPaymentResult(resultCode: Int, data: Intent?) {
        // A cancelled page, a missing result or a result without the paid flag all show the
        // failure dialog.
        if (resultCode != Activity.RESULT_OK || data == null || !data.getBooleanExtra("is_payment_done", false)) {
            showPaymentFailed()
            return
        }
        if (selectedPaymentMethod()?.id == "razorpay") {
            // For "razorpay" the server first checks the payment, order and signature ids; only
            // when it accepts them is the booking completed, otherwise the failure dialog shows.
            val params = CommonParams.Builder()
                .add("conversation_id", conversationId)
                .add("razorpay_payment_id", data.getStringExtra("transaction_id") ?: "")
                .add("razorpay_order_id", data.getStringExtra("order_id") ?: "")
                .add("razorpay_signature", data.getStringExtra("signature") ?: "")
                .add("session_token", Dependencies.getSessionToken(this))
                .add("community_id", Keys.DeviceConst.deviceCode)
                .build()
            RestClient.getApiInterface(this).razorPayCompleteTransactions(params.map)
                .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                    override fun success(baseModel: BaseModel) {
                        completeBooking(data)
                    }

                    override fun failure(error: APIError) {
                        showPaymentFailed()
                    }
                })
        } else {
            completeBooking(data)
        }
    }

    private fun completeBooking(data: Intent) {
        // Parameters come from the current screen state, as in placeOrder, plus the stored
        // conversationId and the paid flag.
        val params = bookingParams()
            .add("conversation_id", conversationId)
            .add("is_payment_done", true)
        // Each gateway reference the page returned is copied under its own key; absent keys are
        // skipped.
        for (key in listOf("transaction_id", "order_id", "peach_order_id", "kanoo_order_id", "fac_order_id")) {
            data.getStringExtra(key)?.let { params.add(key, it) }
        }
        RestClient.getApiInterface(this).checkOut(params.build().map).enqueue(bookingPlaced())
    }

    private fun showPaymentFailed() {
        AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_failure)
            .setTitle(R.string.payment)
            .setMessage(R.string.payment_failed)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun openSummary(conversationId: String) {
        val bundle = Bundle()
        bundle.putSerializable(ProductDescription::class.java.name, productDescription)
        bundle.putString("conversation_id", conversationId)
        bundle.putBoolean("is_from_inbox", false)
        Transition.startActivityWithExtras(this, CustomSummaryActivity::class.java, bundle, true)
        // The checkout closes so going back from the summary does not return to it.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PROMO -> if (resultCode == Activity.RESULT_OK && data != null) onPromoResult(data)
            // Payment results are handled for any result code so a cancelled page still shows the
            // failure dialog; promo and file results need RESULT_OK and data.
            REQUEST_PAYMENT -> onPaymentResult(resultCode, data)
            REQUEST_FILE -> if (resultCode == Activity.RESULT_OK && data != null) uploadPickedFile(data)
        }
    }

    companion object {
        /**
         * Distinct codes let onActivityResult route each returning screen to its handler.
         */
        private const val REQUEST_PROMO = 301
        private const val REQUEST_PAYMENT = 302
        private const val REQUEST_FILE = 303
    }
}
