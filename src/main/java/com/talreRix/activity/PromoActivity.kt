/*
 * Lets the user pick or type a promo code for a product and returns the choice to the calling
 * activity as a result. onCreate reads the ProductDescription extra, and its unitType picks one of
 * two request builders. Both builders post to getPromosAvailable and, on success, fill the
 * RecyclerView with a Promo_cdAdapter that reports taps back through onPromoSelected. Tapping a
 * row or pressing apply sets a RESULT_OK intent carrying "promo" and "promohidden", which holds
 * the search box text, and then finishes. The apply button is visible only while the search box
 * holds text.
 */
package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R.id
import com.talreRix.Utility.DateUtils
import com.talreRix.Utility.Log
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys.DeviceConst
import com.talreRix.appdata.Promo_cdAdapter
import com.talreRix.listeners.Onpromo_Selcted
import com.talreRix.listeners.RightDrawableOnTouchListener
import com.talreRix.models.BaseModel
import com.talreRix.models.product.ProductDescription
import com.talreRix.models.promoModles.GetPromoListModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

class PromoActivity : BaseActivity(), View.OnClickListener, Onpromo_Selcted {
    /**
     * Set once in initViews from the intent extra; both loaders and the adapter read it, so it
     * must be assigned before either loader runs.
     */
    private lateinit var productDescription: ProductDescription
    lateinit var recyclerView: RecyclerView
    /**
     * Holds the latest search box text, rewritten by the text watcher on every change.
     */
    private var searchText: String? = null
    /**
     * Becomes true on an IME search action when the box is non-empty, and false when it is empty.
     */
    private var hasSearchText = false

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack -> {
                onBackPressed()
            }
            // Apply sends an empty string as "promo", so the caller gets only the typed code, in
            // "promohidden".
            R.id.tv_apply -> {
                val resultIntent = Intent()
                resultIntent.putExtra("promo", "")
                val promoCode = findViewById<EditText>(id.etPromoSearch)
                resultIntent.putExtra("promohidden", promoCode.text.toString())
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo)

        // initViews also starts the promo request, so the layout manager is in place before a
        // response can attach an adapter; the listeners are wired only after the request is
        // queued.
        initViews()
        setupClickListeners()
        Utils.hideKeyboard(this@PromoActivity)
        setupSearchListeners()
        setupTextWatcher()
    }

    private fun initViews() {
        findViewById<TextView>(id.tvHeading).setText(getString(R.string.promo_title))
        Utils.setVisibilityAll(View.VISIBLE, findViewById<EditText>(id.etPromoSearch))
        recyclerView = findViewById(R.id.rvAll_promocode)
        recyclerView.setLayoutManager(LinearLayoutManager(this))

        // The cast throws if the extra is absent, because the target type is non-null.
        productDescription =
            intent.getSerializableExtra(ProductDescription::class.java.name) as ProductDescription
        // Only "day" and "night" take the date path; every other unitType, including "dateTime",
        // takes loadDateTimePromos.
        if (productDescription.unitType == "day" || productDescription.unitType == "night") {
            loadDatePromos()
        } else {
            loadDateTimePromos()
        }
    }

    /**
     * Sends listing, session and community params, plus a start/end range whose format depends on
     * whether the unit is a day or a night.
     */
    private fun loadDatePromos() {
        val params = CommonParams.Builder()
        params.add("listing_id", productDescription.listingId.toString())
            .add("session_token", Dependencies.getSessionToken(this))
            .add("community_id", DeviceConst.deviceCode)

        if ((productDescription.unitType == "day" || productDescription.unitType == "night")) {
            if (productDescription.unitType == "day") {
                // Daily rentals only send a date range when an end date was chosen
                if (!productDescription._enddate.equals("") && productDescription._enddate != null) {
                    params.add("start_on", productDescription._startdate.toString())
                    params.add(
                        "end_on", DateUtils.reformatDate(
                            DateUtils.getNextDay(
                                productDescription._enddate.toString(), "dd MMM yyyy"
                            ), "dd MMM yyyy", "yyyy-MM-dd"
                        )
                    )
                }
            } else {
                // For "night", both dates are sent exactly as stored, with no shift or
                // reformatting.
                params.add("start_on", productDescription._startdate.toString())
                params.add("end_on", productDescription._enddate.toString())
            }
        }
        // build() runs on the builder before its map is read for the request below.
        params.build()

        RestClient.getApiInterface(this@PromoActivity).getPromosAvailable(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun failure(apiError: APIError) {
                    Utils.showToast(this@PromoActivity, apiError.message, 0)
                    Log.debug("datespromo", apiError.toString())
                }

                override fun success(baseModels: BaseModel) {
                    Log.debug("datespromo", baseModels.toString())
                    // An empty array shows the no-promo message and the search box and leaves any
                    // earlier adapter in place; a non-empty array converts the response again and
                    // installs a fresh adapter.
                    if (baseModels.toResponseModel<Array<GetPromoListModel>>(Array<GetPromoListModel>::class.java).size == 0) {
                        Utils.setVisibilityAll(
                            View.VISIBLE,
                            findViewById(id.tv_Nopromocode),
                            findViewById<EditText>(id.etPromoSearch)
                        )
                    } else {
                        //displaying promo list and hiding i have no promo code
                        Utils.setVisibilityAll(View.GONE, findViewById(id.tv_Nopromocode))
                        Utils.setVisibilityAll(
                            View.VISIBLE, findViewById<EditText>(id.etPromoSearch)
                        )

                        val data =
                            baseModels.toResponseModel<Array<GetPromoListModel>>(Array<GetPromoListModel>::class.java)
                        recyclerView.setAdapter(
                            Promo_cdAdapter(
                                this@PromoActivity, data, productDescription, this@PromoActivity
                            )
                        )
                    }
                }
            })
    }


    /**
     * Unlike the date path, this request also sends the quantity and carries no start_on/end_on
     * keys.
     */
    private fun loadDateTimePromos() {
        val params = CommonParams.Builder()
            .add("listing_id", java.lang.String.valueOf(productDescription.listingId))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("quantity", java.lang.String.valueOf(productDescription._quantityUnit))
            .add("community_id", DeviceConst.deviceCode).build()
        // The range is added only when unitType is exactly "dateTime", and it is copied from the
        // "dateTimeData" intent extra.
        if (productDescription.unitType == "dateTime") {
            params.map["dateRangeForDateTime"] = intent.getStringExtra("dateTimeData")

        }
        RestClient.getApiInterface(this@PromoActivity).getPromosAvailable(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun failure(apiError: APIError) {
                    Utils.showToast(this@PromoActivity, apiError.message, 0)
                    Log.debug("datespromo", apiError.toString())
                }

                override fun success(baseModels: BaseModel) {
                    // The no-promo message is hidden first and shown again only if the list turns
                    // out to be empty, so a new response never leaves a stale message up.
                    Utils.setVisibilityAll(View.GONE, findViewById(id.tv_Nopromocode))
                    Utils.setVisibilityAll(View.VISIBLE, findViewById<EditText>(id.etPromoSearch))


                    if (baseModels.toResponseModel<Array<GetPromoListModel>>(Array<GetPromoListModel>::class.java).size == 0) {
                        Utils.setVisibilityAll(View.VISIBLE, findViewById(id.tv_Nopromocode))
                        Utils.setVisibilityAll(View.VISIBLE, findViewById<EditText>(id.etPromoSearch))
                    } else {
                        Utils.setVisibilityAll(
                            View.VISIBLE,
                            findViewById(id.etPromoSearch)
                        )
                        val data =
                            baseModels.toResponseModel<Array<GetPromoListModel>>(Array<GetPromoListModel>::class.java)

                        recyclerView.adapter = Promo_cdAdapter(
                            this@PromoActivity, data, productDescription, this@PromoActivity
                        )
                    }
                }
            })
    }


    /**
     * An IME search action records whether the box has text and passes that text to
     * onSearchTextChanged; returning true consumes only the search action, and other actions fall
     * through.
     */
    private fun setupSearchListeners() {
        findViewById<EditText>(id.etPromoSearch)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hasSearchText =
                            findViewById<EditText>(id.etPromoSearch).getText().toString().length > 0
                        onSearchTextChanged(findViewById<EditText>(id.etPromoSearch).getText().toString())
                        return true
                    }
                    return false
                }
            })

        // Handle drawable click
        val etPromoSearch = findViewById<EditText>(id.etPromoSearch)
        // Touching the right-hand drawable clears the search box through clearSearchOnTouch.
        etPromoSearch.setOnTouchListener(
            object : RightDrawableOnTouchListener(findViewById<EditText>(id.etPromoSearch)) {
                override fun onDrawableTouch(event: MotionEvent): Boolean {
                    return clearSearchOnTouch(event)
                }
            })
    }

    private fun setupClickListeners() {
        // Back button
        Utils.setClickListeners(this, findViewById(id.llBack))
        Utils.setClickListeners(this, findViewById(id.tv_apply))
    }

    /**
     * Keeps the apply button in step with the box: shown when the text is non-empty and hidden
     * when it is empty.
     */
    private fun setupTextWatcher() {
        findViewById<EditText>(id.etPromoSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not needed for this implementation
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchText = s.toString()
                // Apply shows only while text is present.
                if (s!!.length != 0) {
                    Utils.setVisibilityAll(View.VISIBLE, findViewById(id.tv_apply))
                } else {
                    Utils.setVisibilityAll(View.GONE, findViewById(id.tv_apply))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Not needed for this implementation
            }
        })
    }

    /**
     * Called on each IME search with the current box text; the body is empty, so nothing filters
     * the list.
     */
    private fun onSearchTextChanged(text: String) {
    }

    private fun clearSearchOnTouch(event: MotionEvent): Boolean {
        // Clearing the text fires the text watcher, which hides the apply button.
        findViewById<EditText>(id.etPromoSearch).setText("")
        // The touch event is rewritten to ACTION_CANCEL before false is returned to
        // RightDrawableOnTouchListener.
        event.setAction(MotionEvent.ACTION_CANCEL)
        return false
    }

    /**
     * Called by Promo_cdAdapter when a row is chosen; the selected item goes out as "promo"
     * alongside whatever is typed in the search box.
     */
    override fun onPromoSelected(item: GetPromoListModel) {
        val resultIntent = Intent()
        resultIntent.putExtra("promo", item);
        val promoCode = findViewById<EditText>(id.etPromoSearch)
        resultIntent.putExtra("promohidden", promoCode.text.toString());
        setResult(RESULT_OK, resultIntent);
        finish();
    }


}
