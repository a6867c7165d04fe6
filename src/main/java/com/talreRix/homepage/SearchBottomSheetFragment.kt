/*
 * Runs a place search inside a bottom sheet. Text typed into etSearch is debounced and sent to a
 * place autocomplete endpoint, and the predictions are listed through PlaceSearchAdapter. Picking
 * a prediction comes back through onPredictionSelected, which fetches that place's geometry and
 * builds a display address from the prediction's structured text. It then saves that address
 * through LocationUtils, hands it to the host activity and dismisses the sheet. The predictions
 * field and the adapter are kept in step by updatePredictions, and onViewCreated creates the
 * handler and runnable that afterTextChanged and onDestroyView rely on.
 */
package com.talreRix.homepage

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.placeapi.AutoComplete
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.Utility.placeapi.Predictions
import com.talreRix.adapters.PlaceSearchAdapter
import com.talreRix.appdata.Constants.GoogleApiResultStatus
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnItemListener
import com.talreRix.listeners.OnLocationSelectionListener
import com.talreRix.locations.LocationUtils
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.RestClient
import kotlinx.android.synthetic.main.fragment_search_sheet.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Its activity receives the chosen address text and its geometry once place details load.
 */
class SearchBottomSheetFragment : BottomSheetDialogFragment(), TextWatcher, View.OnClickListener, OnItemListener {
    /**
     * Casts the host activity on every access, so the host activity must implement
     * OnLocationSelectionListener or the cast throws.
     */
    val locationCallBack get() = requireActivity() as OnLocationSelectionListener
    private var predictions: java.util.ArrayList<Predictions>? = null
    private var handler: Handler? = null
    private var searchRunnable: Runnable? = null
    /**
     * Picks where the chosen address is stored: true saves it as a searched address, false saves
     * it as the user address.
     */
    private var isPickupMode = false
    private var adapter: PlaceSearchAdapter? = null
    /**
     * Holds the text of the most recent search that the debounce runnable sent.
     */
    private var searchText = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passes getTheme so the dialog uses the bottom-sheet style defined below.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_sheet, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupSearchList()
        setHandlers()
    }

    private fun setupSearchList() {
        predictions = ArrayList()
        if (predictions!!.size > 0) {
            rlNoSearchResult.visibility = View.GONE
            llAddressListParent.visibility = View.VISIBLE
        } else {
            rlNoSearchResult.visibility = View.VISIBLE
        }
        // Passes this fragment as the item listener, so a tapped row comes back through
        // onPredictionSelected.
        adapter = PlaceSearchAdapter(this, context!!, predictions)
        rvSearchList!!.layoutManager = LinearLayoutManager(activity)
        rvSearchList!!.adapter = adapter

    }

    private fun setHandlers() {
        // Reads etSearch when it runs, not when it is posted, so it searches the text as it stands
        // after the last delay.
        searchRunnable = Runnable {
            searchText = etSearch.text!!.toString()
            apiSearchUpdate(searchText)
        }

        // Handler() binds to the calling thread's looper, which is the main thread here, so the
        // runnable can touch views.
        handler = Handler()

        val activity = context as Activity
        Utils.showSoftKeyboard(activity, etSearch)
    }

    private fun setupListeners() {
        etSearch.addTextChangedListener(this)
        Utils.setClickListeners(this, ivDelete, llBack)
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // Each edit cancels any pending search before deciding whether to schedule a new one.
        // Typing "caf" then "cafe" quickly gives a single request for "cafe", sent 800 ms after
        // the last key.
        handler!!.removeCallbacks(searchRunnable)
        // Only three or more characters start a search. One or two characters just cancel the
        // pending one and keep the current list, while empty text clears it.
        if (s.toString().length > 2) {
            if (handler != null && searchRunnable != null)
                handler!!.postDelayed(searchRunnable, 800)
        } else if (s.toString().isEmpty()) {
            updatePredictions(null)
        }
    }

    private fun apiGetPlaceDetails(predictions: Predictions) {
        if (checkInternetConnection()) return
        // Hides the keyboard 70 ms later on a new handler, and skips this if the fragment has
        // already left its activity by then.
        Handler().postDelayed({
            if (activity != null)
                Utils.hideKeyboard(
                    activity!!,
                    etSearch
                )
        }, 70)

        val appConfig = Dependencies.getAppConfig(context!!)

        // Asks only for the geometry field, since the address text is built from the prediction
        // itself.
        val commonParams = CommonParams.Builder()
            .add("placeid", predictions.placeId.toString())
            .add("fields", "geometry")
            .add("channel", Dependencies.getAppIdentifier(context!!))
            .add("language", Utils.getLanguageCode(context!!))

        val googleApiApiKey = appConfig!!.googleMapsKey
        // A missing key stops the request before the progress view is shown.
        if (googleApiApiKey == null || googleApiApiKey == "") {
            Utils.showToast(context as Activity, getString(R.string.google_map_key_is_empty))
            return
        }
        commonParams.add("key", googleApiApiKey)
        commonParams.build()

        // llSearch acts as the progress indicator, and both callbacks hide it again.
        llSearch!!.visibility = View.VISIBLE

        RestClient.getGoogleApiInterface().getPlaceDetailsFromPlaceID(commonParams.map)
            .enqueue(object :
                Callback<CustomPlacemodel.Response> {

                override fun onResponse(
                    call: Call<CustomPlacemodel.Response>,
                    response: Response<CustomPlacemodel.Response>
                ) {
                    // The response can arrive after the view is destroyed, when the synthetic view
                    // lookups would be null, so the callback stops early.
                    if (view == null) return
                    llSearch!!.visibility = View.INVISIBLE
                    try {
                        val placeResponse = response.body() ?: return

                        if (placeResponse.status == GoogleApiResultStatus.OK) {
                            val geometry =
                                placeResponse.result.geometry

                            val bundle = Bundle()

                            // With mainText "Main St" and secondaryText "Springfield" the result
                            // is "Main St, Springfield". A secondaryText of "Main St, Springfield"
                            // is kept as it is, and an empty or null secondaryText gives "Main
                            // St".
                            val address = predictions.structuredFormatting!!
                            var fullAddress = address.secondaryText
                            if (fullAddress != null && fullAddress.isNotEmpty()) {
                                // Prefix the main text unless the secondary text already contains it
                                if (!fullAddress.contains(address.mainText!!)) {
                                    fullAddress = address.mainText + ", " + fullAddress
                                }
                            } else {
                                fullAddress = address.mainText
                            }

                            if (isPickupMode) {
                                if (fullAddress != null) {

                                    LocationUtils.saveSearchedAddress(context!!, fullAddress!!)
                                }
                            } else {
                                if (fullAddress != null) {
                                    LocationUtils.saveUserAddress(context!!, fullAddress!!)
                                }
                            }

                            // Hands the address to the activity before dismissing, while
                            // requireActivity still succeeds.
                            locationCallBack.onLocationSelected(fullAddress!!, geometry)
                            dismiss()
                        } else {
                            // Any status other than OK is shown raw in a toast, and the sheet
                            // stays open.
                            Utils.showToast(activity!!, placeResponse.status, Toast.LENGTH_SHORT)
                        }
                    } catch (e: java.lang.Exception) {
                        // Parsing errors are only logged, so the sheet stays open without a
                        // message.
                        e.printStackTrace()
                    }

                }

                override fun onFailure(
                    call: Call<CustomPlacemodel.Response>,
                    t: Throwable
                ) {
                    if (view == null) return
                    llSearch!!.visibility = View.INVISIBLE
                    // A failed details request clears the list, so the user has to search again.
                    updatePredictions(null)
                }
            })
    }

    override fun onPredictionSelected(prediction: Predictions) {
        // Called from the adapter when a prediction row is tapped.
        apiGetPlaceDetails(prediction)
    }

    private fun apiSearchUpdate(textToSearch: String) {
        if (checkInternetConnection()) return
        val appConfig = Dependencies.getAppConfig(context!!)

        val commonParams = CommonParams.Builder()
            .add("input", textToSearch)
            .add("location", LocationUtils.latitude.toString() + "," + LocationUtils.longitude.toString())
            .add("radius", 25000)
            .add("channel", Dependencies.getAppIdentifier(context!!))
            .add("language", Utils.getLanguageCode(context!!))

        val googleApiApiKey = appConfig!!.googleMapsKey
        if (googleApiApiKey == null || googleApiApiKey == "") {
            Utils.showToast(context as Activity, getString(R.string.google_map_key_is_empty))
            return
        }
        commonParams.add("key", googleApiApiKey)
        commonParams.build()

        // Shows the spinner and the list area before the request goes out, and the ZERO_RESULTS
        // branch swaps them for the empty state.
        llSearch!!.visibility = View.VISIBLE
        rvSearchList!!.visibility = View.VISIBLE
        llAddressListParent!!.visibility = View.VISIBLE
        rlNoSearchResult!!.visibility = View.GONE

        RestClient.getGoogleApiInterface().getAddressFromGooglePlaceApi(commonParams.map)
            .enqueue(object : Callback<AutoComplete?> {
                override fun onResponse(
                    call: Call<AutoComplete?>,
                    response: Response<AutoComplete?>
                ) {
                    if (view == null) return
                    llSearch!!.visibility = View.GONE
                    try {
                        // Drops stale responses. If the request for "caf" returns after the field
                        // already reads "cafe", that response is ignored.
                        if (textToSearch != etSearch.text.toString()) return
                        val autoComplete = response.body() ?: return

                        if (autoComplete.status!!.equals(
                                GoogleApiResultStatus.OK, ignoreCase = true)) {
                            val predictions = autoComplete.predictions
                            // An OK status with no predictions leaves the previous list on screen.
                            if (predictions != null && !predictions.isEmpty()) {
                                updatePredictions(predictions)
                            }
                        } else if (autoComplete.status!!.equals(
                                GoogleApiResultStatus.ZERO_RESULTS,
                                ignoreCase = true)) {
                            rvSearchList!!.visibility = View.GONE
                            llAddressListParent!!.visibility = View.GONE
                            rlNoSearchResult!!.visibility = View.VISIBLE
                            tvNoSearchResults!!.text = getString(R.string.no_results_for) + " " + textToSearch
                            updatePredictions(null)
                        } else if (!autoComplete.status!!.equals(
                                GoogleApiResultStatus.INVALID_REQUEST, ignoreCase = true)) {
                            Utils.showToast(activity!!,autoComplete.status!!,Toast.LENGTH_SHORT)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(
                    call: Call<AutoComplete?>,
                    t: Throwable
                ) {
                    if (view == null) return
                    llSearch!!.visibility = View.GONE
                    rvSearchList!!.visibility = View.GONE
                    // Falls back to the throwable's toString when it has no message.
                    Utils.showToast(activity!!, t.message ?: t.toString(), Toast.LENGTH_SHORT)
                    updatePredictions(null)
                }
            })
    }

    /**
     * Stores the list, hides the delete icon when the list is null or empty, and refreshes the
     * adapter. INVISIBLE keeps the icon's layout space. The adapter is created here if it does not
     * exist yet, and otherwise updated in place.
     */
    private fun updatePredictions(predictions: java.util.ArrayList<Predictions>?) {
        this.predictions = predictions

        ivDelete!!.visibility = if (predictions != null && !predictions.isEmpty()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        if (adapter == null) {
            adapter = PlaceSearchAdapter(this, context!!, predictions)
            rvSearchList!!.adapter = adapter
        } else
            adapter!!.updatePredictions(this.predictions)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivDelete -> clearSearch()
            R.id.llBack -> dismiss()
        }
    }

    private fun clearSearch() {
        // setText also fires afterTextChanged with empty text, which cancels any pending search.
        etSearch.setText("")
        updatePredictions(null)
    }

    /**
     * Returns true when there is no network, and callers return early on true, after a toast has
     * been shown.
     */
    private fun checkInternetConnection(): Boolean {
        val isNotConnected = !Utils.isNetworkAvailable(context!!)
        if (isNotConnected) {
            Utils.showToast(activity!!, getString(R.string.not_connected_to_internet_text), Toast.LENGTH_SHORT)
        }
        return isNotConnected
    }

    override fun onDestroyView() {
        // Drops any pending debounced search so it cannot run against a destroyed view.
        handler?.removeCallbacks(searchRunnable)
        super.onDestroyView()
    }
}
