/*
 * Lets the user type a place name, shows autocomplete predictions from the Google Places web
 * service, and returns the chosen place to the calling screen. Each edit to etSearch goes through
 * afterTextChanged, which debounces it with handler and searchRunnable; the runnable then calls
 * searchPlaces, and showPredictions hands the results to the adapter. A tapped row comes back
 * through onPredictionSelected to selectPrediction, which fetches the place geometry, saves an
 * address label through LocationUtils, and finishes with RESULT_OK. Both network methods rely on
 * appConfig, handler and searchRunnable, which onCreate sets up before any typing can trigger a
 * search.
 */
package com.talreRix.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.bridenia.appdata.AppManager
import com.google.gson.Gson
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.Utility.placeapi.AutoComplete
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.Utility.placeapi.LatLngModel
import com.talreRix.Utility.placeapi.Predictions
import com.talreRix.adapters.PlaceSearchAdapter
import com.talreRix.appdata.Constants
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnItemListener
import com.talreRix.locations.LocationUtils
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

import kotlinx.android.synthetic.main.activity_places_search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own text watcher for etSearch, its own click listener for ivDelete and llBack, and
 * the row listener handed to PlaceSearchAdapter.
 */
class PlacesSearchActivity : BaseActivity(), TextWatcher, View.OnClickListener, OnItemListener {

    private var adapter: PlaceSearchAdapter? = null
    /**
     * showPredictions replaces this reference rather than editing it in place, so it may be null
     * after the list is cleared.
     */
    private var predictions: ArrayList<Predictions>? = null
    /**
     * Holds the pending debounced search; afterTextChanged dereferences it with !!, so
     * setupSearchHandlers must run before any text change.
     */
    private var handler: Handler? = null
    private var searchRunnable: Runnable? = null
    /**
     * Filled from the field when searchRunnable fires, so it holds the last text actually
     * searched.
     */
    private var query = ""
    /**
     * Read from the "is_from_home" extra, defaulting to false; it decides which LocationUtils save
     * method selectPrediction calls.
     */
    private var isFromHome = false

    override fun onPredictionSelected(prediction: Predictions) {
        selectPrediction(prediction)
    }

    /**
     * Both searchPlaces and selectPrediction dereference this with !!, so it must be loaded before
     * either runs.
     */
    private var appConfig: AppConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.product.raseel.R.layout.activity_places_search)

        initViews()
        appConfig = Dependencies.getAppConfig(this)

        isFromHome = intent.getBooleanExtra("is_from_home", false)
        setupListeners()
        setupList()

        setupSearchHandlers()
        // The keyboard is hidden here but reopened about 250 ms later by the delayed post in
        // setupSearchHandlers.
        Utils.hideKeyboard(this, etSearch)
    }

    /**
     * A tap outside the focused EditText clears its focus and closes the keyboard, and the event
     * is still passed to super so the tap reaches its target.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Compares the raw touch position with the field's global visible rectangle.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun setupSearchHandlers() {
        // The text is read when the runnable fires, not when it is posted, so after a burst of
        // typing only the latest text is searched.
        searchRunnable = Runnable {
            query = etSearch.text!!.toString()
            searchPlaces(query)
        }
        // A no-argument Handler uses the looper of the thread creating it, which here is the main
        // thread during onCreate.
        handler = Handler()
        Handler().postDelayed({
            runOnUiThread { Utils.showSoftKeyboard(this@PlacesSearchActivity, etSearch) }
        }, 250)
    }

    private fun setupListeners() {
        etSearch.addTextChangedListener(this)
        Utils.setClickListeners(this, ivDelete, llBack)
    }

    /**
     * Starts with the list visible, the empty-state view gone, and the loading view hidden until a
     * request is made.
     */
    private fun initViews() {
        rvSearchList.visibility = View.VISIBLE
        rlNoSearchResult.visibility = View.GONE
        llSearch.visibility = View.INVISIBLE

        // onLocationPermissionGranted is called only when askUserToGrantPermission reports true.
        if (requestLocationPermission()) {
            onLocationPermissionGranted()
        }
    }

    private fun requestLocationPermission(): Boolean {
        var permissions: Array<String>
        // From Android Q onward, background location is requested together with coarse and fine
        // location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

        return AppManager.getInstance().askUserToGrantPermission(
            this,
            permissions, getString(com.product.raseel.R.string.please_grant_permission_location_text),
            1
        )
    }

    fun onLocationPermissionGranted() {
    }

    /**
     * A back press or a tap on llBack returns RESULT_CANCELED with no data.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        Transition.finish(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.product.raseel.R.id.ivDelete -> clearSearch()
            com.product.raseel.R.id.llBack -> onBackPressed()
        }
    }

    /**
     * Setting empty text also triggers afterTextChanged with length 0, and the explicit call then
     * clears the list and hides the delete icon.
     */
    private fun clearSearch() {
        etSearch.setText("")
        showPredictions(null)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Every edit cancels the pending search, and only text longer than 2 characters schedules a
     * new one 800 ms later. For example, typing "par" and then "pari" quickly produces a single
     * search for "pari". With 1 or 2 characters the current list is left as it is, and with an
     * empty field it is cleared.
     */
    override fun afterTextChanged(s: Editable) {
        handler!!.removeCallbacks(searchRunnable)
        if (s.toString().length > 2) {
            if (handler != null && searchRunnable != null)
                handler!!.postDelayed(searchRunnable, 800)
        } else if (s.toString().length == 0) {
            showPredictions(null)
        }
    }

    /**
     * The list has just been created and is empty, so the empty-state view is shown at start.
     */
    private fun setupList() {
        predictions = ArrayList()
        if (predictions!!.size <= 0) {
            rlNoSearchResult.visibility = View.VISIBLE
        } else {
            rlNoSearchResult.visibility = View.GONE
            llAddressListParent.visibility = View.VISIBLE
        }
        adapter = PlaceSearchAdapter(this, this, predictions)
        rvSearchList.layoutManager = LinearLayoutManager(this)
        rvSearchList.adapter = adapter
    }

    private fun showPredictions(predictions: ArrayList<Predictions>?) {
        this.predictions = predictions
        // The delete icon stays visible only while there is at least one prediction; for null or
        // empty lists it becomes INVISIBLE.
        ivDelete.visibility = if (predictions != null && predictions.isNotEmpty()) View.VISIBLE else View.INVISIBLE

        if (adapter == null) {
            adapter = PlaceSearchAdapter(this, this, predictions)
            rvSearchList.adapter = adapter
        } else {
            adapter!!.updatePredictions(predictions)
        }
    }

    private fun selectPrediction(prediction: Predictions) {
        // checkInternetConnection returns true when offline, after showing a toast, so true means
        // stop here.
        if (checkInternetConnection()) return
        Handler().postDelayed({ Utils.hideKeyboard(this@PlacesSearchActivity, etSearch) }, 200)
        val params = CommonParams.Builder()
            .add("placeid", prediction.placeId.toString())
            .add("fields", "geometry")
            .add("language", Utils.getLanguageCode(this))

        // A null or empty key shows a toast and sends no request.
        val googleMapsApiKey: String? = appConfig!!.googleMapsKey?.toString()
        if (googleMapsApiKey == null || googleMapsApiKey == "") {
            Utils.showToast(this, getString(R.string.google_map_key_is_empty))
            return
        } else {
            params.add("key", googleMapsApiKey)
                .add("channel", Dependencies.getAppIdentifier(this))
                .build()
        }

        // Shown while the details request runs, and both callbacks hide it again.
        llSearch.visibility = View.VISIBLE
        RestClient.getGoogleApiInterface()
            .getPlaceDetailsFromPlaceID(params.map)
            .enqueue(object : Callback<CustomPlacemodel.Response> {
                override fun onFailure(call: Call<CustomPlacemodel.Response>, t: Throwable) {
                    llSearch.visibility = View.INVISIBLE
                    // On a failed request the prediction list is cleared and the screen stays
                    // open.
                    showPredictions(null)
                }

                override fun onResponse(
                    call: Call<CustomPlacemodel.Response>,
                    response: Response<CustomPlacemodel.Response>
                ) {
                    llSearch.visibility = View.INVISIBLE
                    try {
                        // A null body returns quietly, leaving the list and the screen as they
                        // are.
                        val googleResponse = response.body() ?: return
                        if (googleResponse.status == Constants.GoogleApiResultStatus.getOk()) {
                            val location = googleResponse.result.geometry.location
                            val viewport = googleResponse.result.geometry.viewport
                            val bundle = Bundle()
                            val structured_formatting = prediction.structuredFormatting!!

                            // The label is built from mainText and secondaryText. With "Main St"
                            // and "Springfield" it becomes "Main St, Springfield". If
                            // secondaryText already contains mainText, it is used alone, and if
                            // secondaryText is null or empty, mainText is used alone.
                            var addressLabel = structured_formatting.secondaryText
                            if (addressLabel != null && addressLabel.isNotEmpty()) {
                                if (!addressLabel.contains(structured_formatting.mainText!!)) {
                                    addressLabel =
                                        structured_formatting.mainText + ", " + addressLabel
                                }
                            } else {
                                addressLabel = structured_formatting.mainText
                            }
                            // When the screen was opened from home, the label is saved as the user
                            // address; otherwise it is saved as a searched address. A null label
                            // is not saved.
                            if (isFromHome) {
                                if (addressLabel != null)
                                    LocationUtils.saveUserAddress(
                                        this@PlacesSearchActivity,
                                        addressLabel
                                    )
                            } else {
                                if (addressLabel != null)
                                    LocationUtils.saveSearchedAddress(
                                        this@PlacesSearchActivity,
                                        addressLabel
                                    )
                            }

                            val gson = Gson()
                            // The caller reads the location under the LatLngModel class name key,
                            // the label under "address", and the viewport's string form under
                            // "Viewport".
                            bundle.putSerializable(LatLngModel::class.java.name, location)
                            bundle.putString("address", addressLabel)
                            bundle.putString("Viewport", viewport.toString())

                            val returnIntent = Intent()
                            returnIntent.putExtras(bundle)
                            setResult(RESULT_OK, returnIntent)
                            Transition.finish(this@PlacesSearchActivity)
                        } else {
                            // Any status other than OK is shown raw in a toast, and the screen
                            // stays open.
                            Utils.showToast(this@PlacesSearchActivity, googleResponse.status, 0)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun searchPlaces(input: String) {
        if (checkInternetConnection()) return

        // The search is centred on LocationUtils' current latitude and longitude, and a radius of
        // 25000 is added with the key.
        val params = CommonParams.Builder()
            .add("input", input)
            .add("location", LocationUtils.latitude.toString() + "," + LocationUtils.longitude.toString())
            .add("language", Utils.getLanguageCode(this))

        val googleMapsApiKey: String? = appConfig!!.googleMapsKey?.toString()
        if (googleMapsApiKey == null || googleMapsApiKey == "") {
            Utils.showToast(this, getString(R.string.google_map_key_is_empty))
            return
        } else {
            params.add("key", googleMapsApiKey)
                .add("radius", 25000)
                .add("channel", Dependencies.getAppIdentifier(this))
                .build()
        }

        // Before the request, the loading view and list are shown and the empty-state view is
        // hidden.
        llSearch.visibility = View.VISIBLE
        rvSearchList.visibility = View.VISIBLE
        llAddressListParent.visibility = View.VISIBLE
        rlNoSearchResult.visibility = View.GONE

        RestClient.getGoogleApiInterface()
            .getAddressFromGooglePlaceApi(params.map)
            .enqueue(object : Callback<AutoComplete> {
                // On failure the error message, or the throwable's text if there is none, is
                // shown, and both the list and the loader are hidden.
                override fun onFailure(call: Call<AutoComplete>, error: Throwable) {
                    llSearch.visibility = View.GONE
                    rvSearchList.visibility = View.GONE
                    Utils.showToast(this@PlacesSearchActivity, error.message ?: error.toString(), 0)
                    showPredictions(null)
                }

                override fun onResponse(
                    call: Call<AutoComplete>,
                    response: Response<AutoComplete>
                ) {
                    llSearch.visibility = View.GONE
                    try {
                        // Drops stale replies. If "pari" was searched but the field now reads
                        // "paris", this reply is ignored and the newer search supplies the list.
                        if (input != etSearch.text.toString()) return
                        val autoComplete = response.body() ?: return
                        val status = autoComplete.status!!
                        // Statuses are compared ignoring case. An OK reply with no predictions
                        // leaves the previous list on screen.
                        if (status.equals(Constants.GoogleApiResultStatus.getOk(), ignoreCase = true)) {
                            val predictionsResult = autoComplete.predictions

                            if (predictionsResult != null &&
                                predictionsResult.isNotEmpty()
                            ) {
                                showPredictions(predictionsResult)
                            }
                        } else if (status.equals(
                                Constants.GoogleApiResultStatus.getZeroResults(),
                                ignoreCase = true
                            )
                        ) {
                            // ZERO_RESULTS swaps the list for the empty-state view, whose text
                            // ends with the searched input.
                            rvSearchList.visibility = View.GONE
                            llAddressListParent.visibility = View.GONE
                            rlNoSearchResult.visibility = View.VISIBLE
                            tvNoSearchResults.text = getString(R.string.no_results_for) + " " + input
                            showPredictions(null)
                        } else if (status.equals(
                                Constants.GoogleApiResultStatus.getSilentStatus(),
                                ignoreCase = true
                            )
                        ) {
                            // The silent status only closes the keyboard and leaves the list
                            // unchanged.
                            Utils.hideKeyboard(this@PlacesSearchActivity, etSearch)
                        } else {
                            Utils.showToast(this@PlacesSearchActivity, status, 0)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Returns true when there is no network, after a toast, so callers stop when it is true.
     */
    private fun checkInternetConnection(): Boolean {
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showToast(this, getString(R.string.not_connected_to_internet_text), 0)
            return true
        }
        return false
    }
}
