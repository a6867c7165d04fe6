/*
 * Runs a listing search screen where the user filters by typed keyword, by a chosen place, or
 * both, and pages through the results in a RecyclerView. Each text edit re-posts a debounce
 * runnable on a main-thread Handler. When it runs, it resets page to 1, clears products and calls
 * fetchListings. Further pages come from the PaginationListener's loadMoreItems. fetchListings
 * appends each response to the shared products list and calls updateProductList, which builds the
 * adapter once over that list and refreshes it afterwards. Items opened with request code 7 come
 * back through onActivityResult, which edits or removes the entry at selectedPosition.
 */
package com.talreRix.homepage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.activity.ProductDetailActivity
import com.talreRix.appdata.Codes
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.models.LocationsData
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.listeners.OnLocationSelectionListener
import com.talreRix.listeners.PaginationListener
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), OnLocationSelectionListener, TextWatcher {
    // Read by the pagination listener; set true only in loadMoreItems and cleared by both request
    // callbacks.
    private var isLoading = false
    // Set true when a response holds zero items, which stops the pagination listener from asking
    // for more.
    private var isLastPage: Boolean = false
    private var appConfig: AppConfig? = null
    private var locationName: String? = null
    // Set and cleared together with locationName; fetchListings reads its lat and lng only while
    // locationName is non-null.
    private var geoLocation: CustomPlacemodel.Location? = null
    private var searchHandler: Handler? = null
    private var searchRunnable: Runnable? = null
    private var productAdapter: ProductListAdapter? = null
    private var isGridView = false
    // Index into products of the item last opened for detail; onActivityResult edits or removes
    // that entry.
    private var selectedPosition: Int = 0
    // Text form of the chosen place's viewport; it is sent only when limitSearchDistance is true
    // and it is not empty.
    private var viewport: String? = null
    // Time of the last non-empty edit, compared against by the debounce runnable.
    private var lastTypeTime: Long = 0
    // The adapter is built on this list, so fetches append to it and every new search or filter
    // change clears it first.
    val products: ArrayList<ProductDescription> = ArrayList()
    // One-based page number; raised before each extra page is loaded and lowered again if that
    // request fails.
    private var page = 1
    // Replaced on every layout toggle; the pagination listener holds the instance it was built
    // with.
    private var layoutManager = LinearLayoutManager(this)
    private var locationItem = LocationsData.LocationItem()
    // Delay in milliseconds between the last edit and the search.
    private var debounceDelay: Long = 1000
    private var paginationListener: PaginationListener? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        appConfig = Dependencies.getAppConfig(this)

        // When launched with a serialized LocationItem under "address", the location filter is
        // pre-filled and page 1 is fetched at once.
        if (intent.hasExtra("address")) {
            locationItem = intent.getSerializableExtra("address") as LocationsData.LocationItem
            locationName = locationItem.location
            locationName = locationItem.location
            // Latitude and longitude are converted to Double; a null in either one throws here.
            geoLocation = CustomPlacemodel.Location(
                locationItem.latitude!!.toDouble(),
                locationItem.longitude!!.toDouble()
            )
            geoLocation!!.lat = locationItem.latitude!!.toDouble()
            geoLocation!!.lng = locationItem.longitude!!.toDouble()
            tvFilterAddress.text = locationItem.location
            rl_Deletelocation.visibility = View.VISIBLE
            fetchListings(searchByName.text.toString(), page)
        }

        setupDebounce()

        // Hides the keyboard and opens the bottom sheet; this activity implements
        // OnLocationSelectionListener, and onLocationSelected applies a chosen place.
        locationSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.hideKeyboard(this@SearchActivity)
                val bottomSheetFragment = SearchBottomSheetFragment()
                bottomSheetFragment.show(
                    supportFragmentManager, bottomSheetFragment.getTag()
                )
            }
        })

        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.hideKeyboard(this@SearchActivity,searchByName)
                onBackPressed()
            }
        })

        grid.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The first visible position is read before the manager is swapped, so the same
                // item can be scrolled back into view afterwards.
                val position = layoutManager.findFirstVisibleItemPosition()
                // Each tap flips isGridView and installs a new manager: a two-column grid when the
                // flag becomes false, a single-column list when it becomes true.
                if (isGridView) {
                    isGridView = false
                    grid.setImageDrawable(ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_list))
                    layoutManager = GridLayoutManager(this@SearchActivity, 2)
                    searchRV.setLayoutManager(layoutManager)

                } else {
                    isGridView = true
                    grid.setImageDrawable(ContextCompat.getDrawable(this@SearchActivity, R.drawable.ic_grid))
                    layoutManager = LinearLayoutManager(this@SearchActivity)
                    searchRV.setLayoutManager(layoutManager)
                }
                // The old scroll listener is bound to the replaced manager, so a new one is built
                // for the current manager.
                addPaginationListener()
                if (productAdapter != null) {
                    productAdapter!!.updateProducts(products, isGridView)
                    searchRV.scrollToPosition(position)
                }

            }
        })

        // Clears the location filter and its viewport and restarts at page 1; with text present it
        // re-runs a keyword-only search, otherwise it shows the placeholder.
        rl_Deletelocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                rl_Deletelocation.visibility = View.GONE
                locationName = null
                geoLocation = null
                viewport = null
                tvFilterAddress.text = ""
                page = 1
                products.clear()
                if (searchByName.text.toString().length >= 1) {
                    fetchListings(searchByName.text.toString(), 1)
                } else {
                    dummyRL.visibility = View.VISIBLE
                    searchRV.visibility = View.GONE
                }
            }
        })

        deleteText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // setText("") goes through afterTextChanged when this activity is the registered
                // watcher, which clears products and shows the placeholder.
                searchByName.setText("")
                deleteText.visibility = View.GONE
                if (searchByName.text.length > 0 && tvFilterAddress.text.length > 0) {
                    page = 1
                    fetchListings(searchByName.text.toString(), page)

                }

            }
        })

        setupSearchList()

        // The mode is chosen by prefix. "keyword_and_location" must be tested before "keyword"
        // because it also starts with "keyword". The text watcher is registered only in the two
        // keyword modes.
        appConfig!!.marketplaceConfigurations!!.mainSearch.let {
            if (!it.isNullOrEmpty()) {
                if (it.startsWith("keyword_and_location")) {
                    locationSearch.visibility = View.VISIBLE
                    searchBar.visibility = View.VISIBLE
                    searchByName.addTextChangedListener(this)
                } else if (it.startsWith("keyword")) {
                    locationSearch.visibility = View.GONE
                    searchByName.addTextChangedListener(this)
                } else if (it.startsWith("location")) {
                    searchBar.visibility = View.GONE
                    locationSearch.performClick()
                    val layoutParams = RelativeLayout.LayoutParams(locationSearch.layoutParams)
                    layoutParams.setMargins(
                        (Utils.dpToPx(this, 5f)),
                        0,
                        0,
                        0
                    )
                    layoutParams.addRule(RelativeLayout.START_OF, grid.id)
                    layoutParams.addRule(RelativeLayout.END_OF, cancel.id)
                    locationSearch.layoutParams = layoutParams

                }
            }
        }


    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // Cancels any pending search as soon as the text starts changing; afterTextChanged decides
    // whether to post a new one.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (searchRunnable != null) {
            searchHandler?.removeCallbacks(searchRunnable!!)
        }
    }

    // Every non-empty edit cancels the pending runnable and posts it again after debounceDelay.
    // Only an edit followed by 1000 ms of quiet reaches fetchListings. Empty text drops the
    // results and shows the placeholder.
    override fun afterTextChanged(s: Editable?) {
        if (searchRunnable != null) {
            searchHandler?.removeCallbacks(searchRunnable!!)
        }
        if (s.toString().length >= 1) {
            lastTypeTime = System.currentTimeMillis()
            deleteText.visibility = View.VISIBLE
            if (searchRunnable != null) {
                searchHandler?.postDelayed(searchRunnable!!, debounceDelay)
            }

        } else {
             if (s.toString().length == 0){


                products.clear()
                dummyRL.visibility = View.VISIBLE
                searchRV.visibility = View.GONE
                deleteText.visibility = View.GONE
            }
        }
    }

    fun setupSearchList() {
        // The screen starts with a two-column grid while isGridView is false.
        layoutManager = GridLayoutManager(this, 2)
        searchRV.setLayoutManager(layoutManager)
        addPaginationListener()
    }

    private fun addPaginationListener() {
        // The previous listener is removed first, so only one pagination listener is ever attached
        // to searchRV.
        paginationListener?.let { searchRV.removeOnScrollListener(it) }
        paginationListener = object :
            PaginationListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // isLoading is set before the request so the scroll listener does not ask for the same
            // page again; the response clears it.
            override fun loadMoreItems() {
                isLoading = true
                // The page is raised before the request; the failure callback lowers it back if
                // the page still equals the number that was requested.
                page += 1
                fetchListings(searchByName.text.toString(), page)
            }
        }
        searchRV.addOnScrollListener(paginationListener!!)
    }


    fun setupDebounce() {
        // Searches only once typing has paused for about the debounce delay.
        searchRunnable =
            Runnable {

                // The runnable proceeds only if now is past lastTypeTime + 500 ms. Example: last
                // edit at 10000 ms, runnable at about 11000 ms, and 11000 > 10500, so the search
                // runs.
                if (System.currentTimeMillis() > (lastTypeTime + debounceDelay - 500)) {
                    val searchText = searchByName.text!!.toString()
                    page = 1
                    products.clear()
                    fetchListings(searchText, page)
                }
            }

        // A Handler built with no looper argument binds to the current thread's looper, here the
        // main thread, so the runnable may touch views.
        searchHandler = Handler()

    }

    /**
     * This function is responsible for displaying the list of available products.
     *
     * @param b Array list of product contains meta data of a product.
     */
    fun updateProductList(b: ArrayList<ProductDescription>) {
        // Only the first page changes visibility. An empty first page shows a toast and leaves the
        // placeholder up; any results swap the placeholder for the list.
        if (page == 1) {
            if (b.size == 0)
                Utils.showToast(this, getString(R.string.no_result_found), 1)
            else {
                dummyRL.visibility = View.GONE
                searchRV.visibility = View.VISIBLE
            }
        }
        var onListItemSelectedListeners: OnListItemSelectedListeners =
            object : OnListItemSelectedListeners {

                override fun onListItemSelected(eventType: String, list: java.util.ArrayList<Any>?, position: Int) {
                    var bundle = Bundle()
                    bundle.putString("chekntent", "0")
                    bundle.putString("product_id", b[position].listingId.toString())
                    Transition.startActivityForResult(
                        this@SearchActivity, ProductDetailActivity::class.java, 7,
                        bundle, false
                    )
                }


            }

        // The listener given to the adapter. It records the position and sends the listing id and
        // the serialized product, with request code 7, which onActivityResult matches.
        val dialog: OnListItemSelectedListeners =
            object : OnListItemSelectedListeners {
                override fun onListItemSelected(eventType: String, list: java.util.ArrayList<Any>?, position: Int) {
                    selectedPosition = position
                    var bundle = Bundle()
                    bundle.putString(
                        "product_id", products[position].listingId.toString()
                    )
                    bundle.putSerializable("product_detail", products[position])
                    bundle.putString("chekntent", "1")
                    Transition.startActivityForResult(
                        this@SearchActivity, ProductDetailActivity::class.java, 7,
                        bundle, false
                    )
                }

            }

        // The adapter is created once over the shared products list, so later appends only need
        // notifyDataSetChanged. Distance display is on only while a location is chosen.
        if (productAdapter == null) {
            productAdapter = ProductListAdapter(
                this, products,
                dialog,
              "",isGridView
            )
            productAdapter!!.setDistanceEnabled(locationName != null)
            searchRV.adapter = productAdapter
        } else {
            productAdapter!!.setDistanceEnabled(locationName != null)
            productAdapter!!.notifyDataSetChanged()
        }
    }

    fun fetchListings(searchText: String, pageNumber: Int) {
        // Request parameters always include community, person, session, page and search text; the
        // location filter then decides between ordering keys and coordinates.
        Utils.hideKeyboard(this)
        val commonParams = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("person_id", (Dependencies.getPersonId(this)))
            .add("session_token", (Dependencies.getSessionToken(this)))
            .add("page", (pageNumber))
            .add("search_text", searchText)
        // With no location, ordering parameters are added; with a location, its coordinates are
        // sent instead.
        if (locationName == null) {
            commonParams.add("order", "ASC")
            commonParams.add("order_by", "comment")
            commonParams.add("order", "DESC")
            commonParams.add("order_by", "title")
            commonParams.add("order", "ASC")
        } else {
            commonParams.add("latitude", geoLocation!!.lat)
            commonParams.add("longitude", geoLocation!!.lng)
        }
        // The viewport is sent only when the marketplace limits search distance and a non-empty
        // viewport is stored.
        if (appConfig!!.marketplaceConfigurations!!.limitSearchDistance == true) {
            if (viewport != null && viewport!!.isNotEmpty()) {
                commonParams.add("viewport", (viewport.toString()))
            }
        }
        commonParams.build()
        RestClient.getApiInterface(this).getListing(commonParams.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun failure(error: APIError) {
                // The page is rolled back only for a pagination load that is still current.
                // Example: page 3 fails while page is 3, so page returns to 2 and the next scroll
                // asks for 3 again.
                if (isLoading && page == pageNumber) {
                    page -= 1
                }
                isLoading = false
                Utils.showToast(this@SearchActivity, error.message, 0)
            }

            override fun success(baseModel: BaseModel) {
                isLoading = false
                val descriptions =
                    baseModel.toResponseModel<Array<ProductDescription>>(
                        Array<
                                ProductDescription
                                >::class.java
                    )
                // The response is appended rather than replacing the list; callers that start a
                // new search clear products before fetching.
                products.addAll(descriptions.toMutableList())
                // An empty response marks the end of the results.
                isLastPage = descriptions.size <= 0
                updateProductList(products)
            }
        })
    }

    // Stores the place name, coordinates and viewport text. It then restarts at page 1 with
    // whatever text is in the field, which may be empty.
    override fun onLocationSelected(location: String, latLong: CustomPlacemodel.Geometry) {
        locationName = location
        geoLocation = latLong.location
        viewport = latLong.viewport.toString()
        tvFilterAddress.text = location
        rl_Deletelocation.visibility = View.VISIBLE
        page = 1
        products.clear()
        fetchListings(searchByName.text.toString(), 1)
    }


    // Handles results for request code 7. An edited listing replaces the entry at selectedPosition
    // but keeps that entry's isFeatured and distance; a deleted one is removed with a single-item
    // notification. data!! throws if RESULT_OK arrives with no intent.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            val status = data!!.getIntExtra("status", 0)
            if (status == Codes.PostEditEvent.getEdited()) {
                val product: ProductDescription = data.getSerializableExtra("favlist") as ProductDescription
                product.isFeatured = products[selectedPosition].isFeatured
                product.distance = products[selectedPosition].distance
                products[selectedPosition] = product
                productAdapter!!.updateProductsAt(products, selectedPosition)
            } else {
                if (status == Codes.PostEditEvent.getDeleted()) {
                    products.removeAt(selectedPosition)
                    productAdapter!!.notifyItemRemoved(selectedPosition)
                } else if (status == Codes.PostEditEvent.getOtherEvent()) {

                }
            }
        }


    }

    // A touch that starts outside the focused EditText clears its focus and hides the keyboard;
    // the event is still passed on through super.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // After a 300 ms delay, if the search bar is visible, the keyboard is forced open and the
    // field takes focus with the cursor at the start.
    override fun onResume() {
        super.onResume()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (searchBar.visibility == View.VISIBLE) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                    searchByName.setFocusableInTouchMode(true);
                    searchByName.requestFocus();
                    searchByName.setSelection(0);
                }
            }
        }, 300)

    }
}
