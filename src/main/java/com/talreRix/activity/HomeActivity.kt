/*
 * Shows the home screen, which lists marketplace products as a list, a two-column grid or a map
 * with a swipeable card strip, loading them page by page from the listing API. Every load goes
 * through loadProducts. It builds request parameters from the page number, search text, sort
 * flags, saved coordinates, selected category and any filter map. Its callback then replaces or
 * appends to the shared productList, and showView hands that list to the list or map renderers.
 * Paging, swipe refresh, sorting, filtering, searching and activity results all change the same
 * fields (currentPage, canLoadMore, hasResults, searchText), so a fresh query resets currentPage
 * to 1 and clears the list before loading. Location runs from a permission check to
 * LocationFetcher, then onLocationUpdated, then the SetAddress background task, which starts a
 * product load.
 */
package com.talreRix.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.example.bridenia.appdata.AppManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.bridenia.utility.Utils
import com.product.raseel.R
import com.talreRix.Utility.SideMenuTransition
import com.talreRix.Utility.Transition
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.Utility.placeapi.LatLngModel
import com.talreRix.appdata.Codes
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.dialog.HomeMenuDialog
import com.talreRix.homepage.ProductListAdapter
import com.talreRix.homepage.SearchActivity
import com.talreRix.homepage.models.CategoriesData
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.listeners.OnLocationChangedListener
import com.talreRix.locations.LocationFetcher
import com.talreRix.locations.LocationUtils
import com.talreRix.mapfiles.MapUtils
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.notification.Notification
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_home.*

import java.util.ArrayList
import java.util.HashMap

/**
 * Receives clicks from every view registered in setOnClickAndDrawerListener through onClick, and
 * receives fixes through onLocationChanged, which forwards to onLocationUpdated.
 */
class HomeActivity : BaseActivity(), View.OnClickListener, OnLocationChangedListener {


    /**
     * Infinite scroll for the list screen: diff is how far the last child's bottom edge lies below
     * the visible bottom. Only an exact 0 counts as the end. Example: child bottom 3000, scroll
     * view height 1800, scrollY 1200 gives diff 0, so page currentPage+1 is requested in append
     * mode. canLoadMore is cleared first so further scroll events cannot queue the same page
     * again; loadProducts' callbacks set it back.
     */
    private fun setPaging() {
        scrollView?.viewTreeObserver?.addOnScrollChangedListener {
            if (canLoadMore) {
                val view = scrollView?.getChildAt(scrollView.childCount - 1)
                // Assumes scrollView has at least one child; with none, the !! on bottom throws.
                val diff = view?.bottom!! - (scrollView.height + scrollView.scrollY)
                rlScrollUp.visibility = if (diff < 1400) View.GONE else View.GONE
                Log.e("diff===", "$diff")
                if (diff == 0) {
                    canLoadMore = false
                    currentPage++
                    svHome.isRefreshing = true
                    // The lambda reads currentPage, searchText and pageSize when it runs, one
                    // second later, so changes made in that second are the ones sent.
                    Handler().postDelayed({
                        loadProducts(false, currentPage, true, searchText, false, pageSize = pageSize)
                    }, 1000)
                } else {
                    // While not at the bottom, every scroll event hides the refresh indicator.
                    svHome.isRefreshing = false
                }
            }
        }
    }

    /**
     * Must run after listView is set in onCreate, because it picks a vertical list or a two-column
     * grid from it. GridLayoutManager extends LinearLayoutManager, so both fit listLayoutManager.
     * initMap(false) only stores the map once it is ready; markers are drawn later by showView.
     */
    private fun setupRecyclerViews() {
        maplayoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        maprecyclerView.layoutManager = maplayoutManager
        initMap(false)
        setupMapScrollListener()

        if (listView) {
            listLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvAllProduct.layoutManager = listLayoutManager
        } else {
            listLayoutManager = GridLayoutManager(this, 2)
            rvAllProduct.layoutManager = listLayoutManager
        }

        setPaging()
    }

    /**
     * Pull to refresh restarts from page 1 with an empty search text. hasResults is reset so
     * paging can resume after an earlier empty page. It loads in append mode: because the list was
     * just cleared, the result refills it, and the existing adapter is updated instead of being
     * replaced.
     */
    private fun setupSwipeRefresh() {
        svHome.setOnRefreshListener {
            clearProducts()
            hasResults = true
            currentPage = 1
            loadProducts(false, currentPage, true, "", false, pageSize = pageSize)
        }
    }

    /**
     * When atRoot is false and the user is logged in, it unlocks the drawer and fills it from the
     * stored customer and app config. In every other case the drawer stays locked closed. It runs
     * from onResume and after some activity results, so the menu reflects the latest stored
     * customer.
     */
    private fun updateSideMenu() {
        if (atRoot.not()) {
            if (Dependencies.isLoggedIn(this)) {
                updateNotificationBadge()
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                // Requires a stored customer with data and a non-null flag; otherwise the !!
                // throws.
                val isPostListingAllowed = Dependencies.getCustomer(this)?.data?.isPostListingAllowed!!
                val customerData = Dependencies.getCustomer(this)
                val hasSubscriptions = Dependencies.getHasSubscriptions(this)
                if (isPostListingAllowed) {
                    llPostAListing.visibility = View.VISIBLE
                    tvPostListingSideMenu.text =
                        Dependencies.getAppConfig(this).postNewListingButton
                } else {
                    llPostAListing.visibility = View.GONE
                    vPost.visibility = View.GONE
                }

                if (customerData != null) {
                    slider_tv_name.text = customerData.data?.disPlayedName
                }

                if (!customerData?.data?.image.isNullOrEmpty()) {
                    setProfile(customerData?.data?.image!!)
                }
                // The subscription flag is stored as a string, so only the exact text "true" shows
                // the entry.
                if (hasSubscriptions == "true") {
                    Utils.setVisibilityAll(View.VISIBLE, llMerchantsubscription)
                } else {
                    Utils.setVisibilityAll(View.GONE, llMerchantsubscription)
                }
                // appConfig is assigned in onCreate, which always runs before onResume calls this.
                if (appConfig!!.securityDepositEnabled) {
                    Utils.setVisibilityAll(View.VISIBLE, llSecurity)
                } else {
                    Utils.setVisibilityAll(View.GONE, llSecurity)
                }
                logoutRL.visibility = View.VISIBLE
                // The listener is replaced on every refresh, and the logout dialog opens only
                // after the drawer is closed.
                logoutRL.setOnClickListener {
                    mDrawerLayout.closeDrawers()
                    AlertDialogSingleButton.doubleShow(this, getString(R.string.are_you_sure_you_want), true, null)
                }
                // The count must be non-null here, and the side-menu badge shows the raw number,
                // unlike the capped text set by updateNotificationBadge.
                if (Dependencies.getCustomer(this)?.data?.notificationCount!! > 0) {
                    tvNotificationCount.visibility = View.VISIBLE
                    tvNotificationCount.text =
                        Dependencies.getCustomer(this)?.data?.notificationCount.toString()
                } else {
                    tvNotificationCount.visibility = View.GONE
                }
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            Utils.hideKeyboard(this)
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }


    /**
     * Loaded once in onCreate. Many methods dereference it with !!, so none of them may run before
     * onCreate assigns it.
     */
    private var appConfig: AppConfig? = null
    var selectedCategory: CategoriesData.categoriesItem? = null
    /**
     * Becomes true on the first marker draw, so the camera jump and the marker click handler are
     * set up only once.
     */
    private var mapBoundsSet = false
    /**
     * Stays null until getMapAsync calls back; the map scroll listener and the map menu choice
     * check for that.
     */
    private var googleMap: GoogleMap? = null
    private var mapAdapter: ProductListAdapter? = null
    private lateinit var maplayoutManager: LinearLayoutManager
    private var listAdapter: ProductListAdapter? = null
    /**
     * Prevents a second reverse-geocoding task from starting while one has run and not been reset
     * by SetAddress.onPostExecute.
     */
    private var addressFetched = false
    private var locationFetcher: LocationFetcher? = null
    private var snackbar: Snackbar? = null
    /**
     * True for the list and map views and false for the grid. It is passed to the adapters, which
     * are told which layout to render.
     */
    private var listView: Boolean = false
    private var listLayoutManager: LinearLayoutManager? = null
    /**
     * Index of the product last opened in detail; the request-code 7 result replaces or removes
     * the row at this index.
     */
    var editPosition  = 0


    /**
     * Applies the configured default sort through setSortOption. Values outside 1–4 leave the
     * initial flags, which select newest first.
     */
    private fun applyDefaultSort() {
        if (appConfig!!.sortingEnabled!!) {
            setSortOption(appConfig!!.defaultSortType)
        }
    }

    /**
     * The sort bottom sheet starts hidden. When it becomes hidden again by any route, the dimming
     * layer shown by the sort button is removed. The back button's icon depends on atRoot: a back
     * arrow at root and a menu icon elsewhere.
     */
    private fun setupHeader() {

        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_search_new)
        etProductSearch.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        val llBottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(llBottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    vBlackLayer.visibility = View.GONE
                }
            }

            override fun onSlide(view: View, slideOffset: Float) {}
        })

        if (atRoot) {
            ivBack.setBackgroundResource(R.drawable.ic_back)
        } else {
            ivBack.setBackgroundResource(R.drawable.ic_burger_button_white)
        }

        updateSearchHint()
    }

    /**
     * Chooses the search hint from the configured main search type. "keyword_and_location" is
     * tested before "keyword" because the longer value also starts with the shorter one. For
     * location-only search the field is made non-focusable, so a tap reaches the click listener
     * and opens the search screen instead of typing. The community placeholder branches need at
     * least one community customization.
     */
    private fun updateSearchHint() {
        if (!appConfig!!.marketplaceConfigurations!!.mainSearch.isNullOrEmpty()) {

            mainSearchType = appConfig!!.marketplaceConfigurations!!.mainSearch
            if (mainSearchType.startsWith("keyword_and_location")) {
                if (atRoot) {
                    etProductSearch.hint = getString(R.string.filter_search)
                } else {
                    etProductSearch.hint =
                        appConfig!!.communityCustomizations!![0].searchPlaceholder
                }
            } else if (mainSearchType.startsWith("keyword")) {
                if (atRoot) {
                    etProductSearch.hint = getString(R.string.filter_search)
                } else {
                    etProductSearch.hint =
                        appConfig!!.communityCustomizations!![0].searchPlaceholder

                }
            } else if (mainSearchType.startsWith("location")) {
                etProductSearch.hint = getString(R.string.search_location_here_new)
                etProductSearch.isFocusable = false
            }
        }
        etProductSearch.maxLines = 2


    }

    /**
     * The order of the request comes from the sort flags, not from which of these functions runs.
     * onClick therefore calls setSortOption before each of them. Each restarts at page 1 with the
     * current search text and then closes the sort sheet.
     */
    private fun sortPriceLowToHigh() {
        clearProducts()
        currentPage = 1
        loadProducts(true, currentPage, false, searchText, false, pageSize = pageSize)
        val llBottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(llBottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun sortNewest() {
        clearProducts()
        currentPage = 1
        loadProducts(true, currentPage, false, searchText, false, pageSize = pageSize)
        val llBottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(llBottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

    }

    private fun sortPopular() {
        clearProducts()
        currentPage = 1
        loadProducts(true, currentPage, false, searchText, false, pageSize = pageSize)
        val llBottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(llBottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

    }

    /**
     * Price high to low has no flag of its own: setSortOption(2) clears all three, and
     * loadProducts' final else then sends price_cents DESC.
     */
    private fun sortPriceHighToLow() {
        clearProducts()
        currentPage = 1
        loadProducts(true, currentPage, false, searchText, false, pageSize = pageSize)
        val llBottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(llBottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }


    /**
     * Stops unless location permission is held. With a provider enabled, the first call creates
     * the fetcher and later calls restart its updates. With location off, products load at once
     * without waiting for a fix.
     */
    private fun requestLocationUpdates() {
        if (checkLocationPermission().not())
            return
        if (isLocationEnabled(this)) {
            if (locationFetcher == null) {
                locationFetcher = LocationFetcher(this, 1000, 2)
            } else {
                locationFetcher!!.startLocationUpdates()
            }
        } else {
            loadProducts(true, currentPage, false, "", true, pageSize)
        }
    }

    var pageSize = 0

    /**
     * When a tap lands outside the focused text field, focus is cleared and the keyboard hidden.
     * The raw event coordinates and getGlobalVisibleRect are both in screen space, so the test is
     * consistent. The event is still passed to super, so the tapped view also receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Loads the profile image as a centre-cropped bitmap with a placeholder and no fade. The
     * decoded result is cached on disk, and the custom target writes the bitmap straight into the
     * drawer's image view.
     */
    private fun setProfile(url: String) {
        val builder = Glide
            .with(this).asBitmap()
            .apply(
                RequestOptions().centerCrop().diskCacheStrategy(
                    DiskCacheStrategy.RESOURCE
                ).placeholder(R.drawable.ic_profile_placeholder).dontAnimate()
            )
        builder.load(url)
        builder.into(object : BitmapImageViewTarget(slider_img_profile) {
            override fun setResource(resource: Bitmap?) {
                slider_img_profile.setImageBitmap(resource)
            }
        })
    }

    /**
     * Dispatches results by request code. 1 is a picked address and coordinates, 2 is the filter
     * screen, 7 is product detail, and 9 and 11 close the drawer and reload. Results with any
     * other code, or that are not RESULT_OK, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                if (data!!.extras == null)
                    throw NullPointerException()
                if (data.extras!!.getString("address") != null) {
                    Dependencies.saveUpdatedAddress(
                        this,
                        data.extras!!.getString("address")
                    )
                    // The address is read back from storage after saving, so userAddress matches
                    // what later sessions will see.
                    userAddress = Dependencies.getUpdatedAddress(this)
                    snackbar?.dismiss()
                }
                // The coordinates arrive as strings and are converted to Double; a missing lat or
                // lng makes the !! throw.
                if (data.extras!!.getSerializable(LatLngModel::class.java.name) != null) {
                    val selectedGoogleLatLng: CustomPlacemodel.Location? =
                        data.extras!!.getSerializable(LatLngModel::class.java.name) as CustomPlacemodel.Location?
                    userLocation.longitude =
                        selectedGoogleLatLng?.lng?.toDouble()!!
                    userLocation.latitude = selectedGoogleLatLng.lat?.toDouble()!!

                    userAddress = Dependencies.getUpdatedAddress(this)
                    applyLocationSearch(userAddress)
                }
            }
            2 -> if (resultCode == Activity.RESULT_OK) {
                // An absent or empty filter map means the filters were cleared. Filter state is
                // dropped, the banner hidden, and page 1 reloaded with the current search text.
                if (data?.getSerializableExtra("filter_map_data") == null || data.getSerializableExtra(
                        "filter_map_data"
                    ) == ""
                ) {
                    currentPage = 1
                    filterApplied = false
                    filterParams = null
                    showBanner("", "")
                    loadProducts(true, currentPage, false, searchText, false, pageSize)
                } else {
                    // A real filter result must also carry banner_url and banner_redirecturl. They
                    // are assigned to non-null String, so a missing extra throws.
                    val map =
                        data.getSerializableExtra("filter_map_data") as HashMap<String, String>
                    currentPage = 1
                    val bannerurl: String = data.getStringExtra("banner_url")
                    val bannerredirecturl: String =
                        data.getStringExtra("banner_redirecturl")

                    showBanner(bannerurl, bannerredirecturl)
                    // applyFilter loads with currentPage, which was set to 1 just above.
                    applyFilter(map)
                }
            }
            7 -> if (resultCode == Activity.RESULT_OK && 7 == requestCode) {
                val status = data!!.getIntExtra("status", 0)
                // For EDIT or NEW, the returned product replaces the row the user opened. For
                // DELETE, that row is removed and the adapter told about only that position.
                if (status == Codes.PostEditEvent.EDIT || status == Codes.PostEditEvent.NEW) {
                    productList[editPosition] =
                        data.getSerializableExtra("favlist") as ProductDescription
                    listAdapter!!.updateProductsAt(productList, editPosition)
                } else if (status == Codes.PostEditEvent.DELETE) {
                    productList.removeAt(editPosition)
                    listAdapter!!.notifyItemRemoved(editPosition)
                } else if (status == Codes.PostEditEvent.NEW) {
                }
            }
            // searchProducts("") also clears the stored search text and reloads page 1 after the
            // menu refresh.
            9 -> if (resultCode == Activity.RESULT_OK) {
                findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.START)
                updateSideMenu()
                searchProducts("")
            }
            11 -> if (resultCode == Activity.RESULT_OK) {
                // The default of -1 means the list reloads only when the returning screen sets a
                // status of 0 or more.
                val status: Int = data!!.getIntExtra("status", -1)
                if (status >= 0) {
                    findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawer(GravityCompat.START)
                    searchProducts("")
                }
            }
        }
    }

    /**
     * Markers in the order they were added. Marker clicks map to card positions through this list,
     * and card positions map back to markers.
     */
    val markerList: ArrayList<Marker> = ArrayList()

    /**
     * Sort flags: at most one is true, and all false means price high to low. setSortOption sets
     * them and loadProducts reads them.
     */
    private var sortPopular = false
    private var sortNewest = true
    private var sortPriceLowToHigh = false

    /**
     * 1-based page number sent as "page". Paging increments it and fresh queries reset it to 1.
     */
    var currentPage = 1
    /**
     * Compared with the Keys.ScreenView constants in showView. It comes from config in onCreate
     * and changes when the home menu picks a view.
     */
    private var browseView = "list"

    var searchText = ""
    /**
     * Cleared when an appended page comes back empty, which stops updateListView from re-enabling
     * paging. Only swipe refresh sets it back to true.
     */
    private var hasResults = false

    private fun clearProducts() {
        productList.clear()
    }

    /**
     * The single product list shared by list loading, map rendering and detail results. It is
     * edited in place.
     */
    private val productList: ArrayList<ProductDescription> = ArrayList()

    /**
     * A non-empty address turns off sorting in the sort button handler.
     */
    private var userAddress: String? = ""
    /**
     * Set only by the request-code 1 result and sent to the filter screen. Product requests use
     * LocationUtils' saved coordinates instead.
     */
    private var userLocation = Location("")
    private var mainSearchType: String = ""

    /**
     * Redraws every marker for products that have a location. A null or empty list leaves the
     * current markers in place. The first call also adds 150 px of bottom padding and sets a
     * map-loaded callback, which zooms to level 12 on the first product and opens its info window.
     * It also sets a marker click handler that scrolls the card strip to the marker's index.
     * Returning false from that handler keeps the map's default click behaviour.
     */
    private fun updateMarkers(b: ArrayList<ProductDescription>?) {
        if (b == null || b.isEmpty())
            return


        googleMap!!.clear()
        markerList.clear()
        val builder = LatLngBounds.Builder()
        for (i in 0 until b.size) {
            // A product with a location must also have latitude, longitude and a Google address,
            // or the !! throws.
            if (b[i].location != null) {
                val marker = googleMap!!.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            b[i].location!!.latitude!!,
                            b[i].location!!.longitude!!
                        )
                    ).title(b[i].title)
                        .snippet(b[i].location!!.googleAddress!!)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                )
                builder.include(marker.position)
                markerList.add(marker)
            }
        }
        if (!mapBoundsSet) {
            mapBoundsSet = true
            googleMap!!.setPadding(0, 0, 0, 150)
            googleMap!!.setOnMapLoadedCallback {


                // Assumes the first product in b has a location, so that at least one marker
                // exists for markerList[0].
                googleMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            b[0].location!!.latitude!!,
                            b[0].location!!.longitude!!
                        ), 12.0f
                    )
                )
                val marker = markerList[0]
                marker.showInfoWindow()
            }


            googleMap!!.setOnMarkerClickListener { marker ->
                val pos = markerList.lastIndexOf(marker)

                maprecyclerView!!.scrollToPosition(pos)
                false
            }


        }
    }


    /**
     * Initialises the Google map; when [f] is set, the markers are drawn once the map is ready.
     */
    private fun initMap(f: Boolean) {
        MapFragment.newInstance()

        // Looks up the framework MapFragment declared in the layout; the cast fails if R.id.map
        // holds another type.
        val mapFragment = fragmentManager
            .findFragmentById(R.id.map) as MapFragment
        // The callback runs once the map is ready. Until then googleMap is null, and code that
        // uses it with !! must not run.
        mapFragment.getMapAsync { map ->
            this.googleMap = map
            if (f) {
                updateMarkers(productList)
            }
        }

    }

    /**
     * Reverse-geocodes the last saved location on a background thread and then starts a product
     * load on the main thread. As an inner class it keeps a reference to the activity while
     * running.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SetAddress : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg strings: String): String? {

            Log.i("doInBackground", "doInBackground")
            // Reads the location that onLocationUpdated saved just before starting this task.
            val location = LocationUtils.getSavedLocation(this@HomeActivity)
            return MapUtils.getAddress(
                this@HomeActivity,
                LatLng(location.latitude, location.longitude)
            )
        }

        override fun onPostExecute(address: String) {

            // Only when a main search type is configured is addressFetched reset and products
            // loaded. Without one, later fixes do not start another lookup.
            if (!appConfig!!.marketplaceConfigurations!!.mainSearch.isNullOrEmpty()) {
                mainSearchType = appConfig!!.marketplaceConfigurations!!.mainSearch
                checkSearchType(address)
                addressFetched = false
                loadProducts(true, currentPage, false, "", true, pageSize)
            }


        }
    }

    /**
     * Adds one to the stored unread count and saves the customer again. If the count is null it
     * stays unchanged, but the customer is still saved. The badge update is posted with
     * runOnUiThread so the views are touched on the main thread whichever thread calls this; any
     * exception it throws is swallowed.
     */
    fun onNotificationReceived(notification: Notification) {
        val customerModel: CustomerModel? = Dependencies.getCustomer(this)
        val customerData = customerModel?.data
        val oldtempCount = customerData?.notificationCount
        val newTempCount = oldtempCount?.plus(1)
        if (customerData != null) {
            if (newTempCount != null) {
                customerData.notificationCount = newTempCount
            }
            customerModel?.data = customerData
            Dependencies.saveCustomer(this, customerModel)
        }
        runOnUiThread(Runnable {
            try {
                updateNotificationBadge()
            } catch (e: Exception) {
            }
        })
    }

    private fun checkSearchType(type: String) {
        if (mainSearchType.startsWith("location")) {
        }
    }


    /**
     * With b true (append), the existing adapter gets the whole list and paging resumes unless an
     * empty page was seen. With b false, a new adapter is built with the current listView flag, so
     * switching between list and grid rebuilds the rows in the right layout. Both paths show the
     * empty-state view when the list is empty.
     */
    private fun updateListView(b: Boolean) {
        if (b) {
            rvAllProduct.recycledViewPool.clear()
            if (productList.size <= 0) {
                rlNoProduct.visibility = View.VISIBLE
            } else {
                rlNoProduct.visibility = View.GONE
            }

            listAdapter?.updateProducts(productList, listView)
            rvAllProduct.layoutManager?.scrollToPosition(productList.size)
            // Appended results re-enable paging only while pages are still coming back.
            if (hasResults) canLoadMore = true
        } else {
            if (productList.size <= 0) {
                rlNoProduct.visibility = View.VISIBLE
            } else {
                rlNoProduct.visibility = View.GONE
            }

            rvAllProduct.adapter = listAdapter
            listAdapter = ProductListAdapter(this,productList, object : OnListItemSelectedListeners {
                override fun onListItemSelected(item: String, list: ArrayList<Any>?, position: Int) {
                    openProductDetail(position)
                }
            }, "", this.listView)
            rvAllProduct.adapter = listAdapter
        }
    }

    /**
     * Does something only for location or keyword_and_location search. Location-only search shows
     * the address in the search field with a clear button; the combined mode clears the field. The
     * list is emptied and page 1 loaded with no search text. The clear button's listener set here
     * replaces the one from onClick, so tapping it afterwards also wipes the stored address.
     */
    private fun applyLocationSearch(s: String?) {
        if (mainSearchType.startsWith("location") || mainSearchType.startsWith(
                "keyword_and_location"
            )
        ) {
            clearProducts()
            if (mainSearchType.startsWith("location")) {
                etProductSearch.setText(s)
                Utils.setVisibilityAll(View.VISIBLE, rl_Cross)
                im_Crossdel.setImageResource(R.drawable.ic_close_grey)

            } else if (mainSearchType.startsWith("keyword_and_location")) {
                etProductSearch.setText("")
            }

            userAddress = s
            listAdapter?.notifyDataSetChanged()
            currentPage = 1
            loadProducts(true, currentPage, false, "", false, pageSize)
            rl_Cross.setOnClickListener {
                etProductSearch.setText("")
                clearProducts()
                Dependencies.saveUpdatedAddress(this, "")
                userAddress = Dependencies.getUpdatedAddress(this)
                currentPage = 1
                loadProducts(true, currentPage, false, "", false, pageSize)

            }

        }
    }


    /**
     * Builds the request for one page and calls the listing API. The currentPage and searchText
     * parameters shadow the fields of the same name. On success the page is appended when
     * showAppendLoading is true; otherwise it replaces the list. Either way the result is passed
     * to showView with the current browseView.
     */
    fun loadProducts(
        showLoader: Boolean,
        currentPage: Int,
        showAppendLoading: Boolean,
        searchText: String,
        fromLocation: Boolean,
        pageSize: Int
    ) {
        // Base parameters: community, person, session token, page and search text; a category id
        // is added when one was passed in.
        val builder = CommonParams.Builder().add(
            "community_id",
            Keys.DeviceConst.deviceCode
        )
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("page", currentPage)
            .add("search_text", searchText)


        // Both saved coordinates must be non-zero for location to be sent, and then no sort order
        // is sent. Example: latitude 0.0 with longitude 45.0 fails the test, so the sort flags
        // choose order_by and order instead.
        if (LocationUtils.latitude != 0.0 && LocationUtils.longitude != 0.0) {
            builder.add("latitude", LocationUtils.latitude)
                .add("longitude", LocationUtils.longitude)
        } else if (sortNewest) {
            builder.add("order_by", "created_at")
            builder.add("order", "DESC")

        } else if (sortPopular) {
            builder.add("order_by", "comment")
            builder.add("order", "DESC")

        } else if (sortPriceLowToHigh) {
            builder.add("order_by", "price_cents")
            builder.add("order", "ASC")
        } else {
            builder.add("order_by", "price_cents")
            builder.add("order", "DESC")

        }


        if (selectedCategory != null) {
            builder.add("category_ids", selectedCategory!!.id.toString())
        }
        builder.build()

        val map: HashMap<String, String>
        // With filters applied, the stored filterParams map itself is sent in place of the builder
        // map. Page, search text and location or order keys are written into it, so they stay
        // there for later loads.
        if (filterApplied && filterParams != null) {
            map = filterParams!!
            map["page"] = currentPage.toString()
            map["search_text"] = searchText
            if (LocationUtils.latitude != 0.0 && LocationUtils.longitude != 0.0) {
                map.put("latitude", LocationUtils.latitude.toString())
                map.put("longitude", LocationUtils.longitude.toString())
            } else if (sortNewest) {
                map.put("order_by", "created_at")
                map.put("order", "DESC")

            } else if (sortPopular) {
                map.put("order_by", "comment")
                map.put("order", "DESC")
            } else if (sortPriceLowToHigh) {
                map.put("order_by", "price_cents")

                map.put("order", "ASC")
            } else {
                map.put("order_by", "price_cents")
                map.put("order", "DESC")
            }
        } else {
            map = builder.map
        }

        RestClient.getApiInterface(this).getListing(map).enqueue(object :
            ResponseResolver<BaseModel>(this, showLoader, true) {
            // An empty appended page ends paging for good (hasResults false). Any other success
            // re-enables it. A non-append load clears the list first, so the page replaces the
            // previous results.
            override fun success(baseModel: BaseModel) {
                svHome.isRefreshing = false

                val response =
                    baseModel.toResponseModel(Array<ProductDescription>::class.java)
                if (showAppendLoading) {
                    if (response.isEmpty()) {
                        hasResults = false
                        canLoadMore = false
                    } else {
                        canLoadMore = true
                    }
                } else {
                    canLoadMore = true
                }
                if (!showAppendLoading) {
                    clearProducts()
                }
                productList.addAll(response)
                showView(showAppendLoading, browseView)
            }

            // After a failed append, paging is re-enabled so scrolling can try again; the error
            // message is shown as a toast.
            override fun failure(error: APIError) {
                if (showAppendLoading) canLoadMore = true
                Utils.showToast(this@HomeActivity, error.message, Toast.LENGTH_SHORT)
            }

        })
    }

    /**
     * Starts a new keyword search: it stores the text for later pages, clears the list and loads
     * page 1 with the loader shown.
     */
    fun searchProducts(s: String) {
        currentPage = 1
        searchText = s
        clearProducts()
        loadProducts(true, currentPage, false, searchText, false, pageSize = pageSize)
    }

    /**
     * Gate for both scroll pagers: cleared when a list page is requested or an appended page is
     * empty, and set again by load results.
     */
    private var canLoadMore = true
    /**
     * The map view forces listView to true, shows the map container, redraws the markers and
     * refreshes the card strip. List and grid share updateListView. Any other browseView value
     * changes nothing.
     */
    private fun showView(showAppendLoading: Boolean, browsingView: String) {
        if (browsingView == Keys.ScreenView.mapView) {
            listView = true
            mapViewRL.visibility = View.VISIBLE
            listingViewRL.visibility = View.GONE
            updateMarkers(productList)

            updateMapList(showAppendLoading)
        } else if (browsingView == Keys.ScreenView.listView) {
            mapViewRL.visibility = View.GONE
            listingViewRL.visibility = View.VISIBLE
            updateListView(showAppendLoading)
        } else if (browsingView == Keys.ScreenView.gridView) {
            mapViewRL.visibility = View.GONE
            listingViewRL.visibility = View.VISIBLE
            updateListView(showAppendLoading)
        }
    }

    /**
     * Armed by the first back press and cleared by a 2000 ms delayed reset, so only a second press
     * within that window exits.
     */
    private var backPressedOnce: Boolean? = false


    /**
     * Set to true in onCreate. It controls the back button's behaviour and icon, the drawer lock,
     * the search hint and the upper notification badge.
     */
    var atRoot = true
    /**
     * At root, back exits at once. Otherwise an open drawer is closed first, then a second press
     * within two seconds exits, and a first press shows a hint.
     */
    override fun onBackPressed() {
        if (atRoot) {
            super.onBackPressed()
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else if (backPressedOnce!!) {
            super.onBackPressed()
        } else {
            backPressedOnce = true
            Utils.showMessage(
                this,
                getString(R.string.please_click_again),
                menuIV
            )
            val handler = Handler()
            handler.postDelayed({ backPressedOnce = false }, 2000)
        }
    }

    /**
     * Records the position so the request-code 7 result can update or remove this row. The product
     * is passed serialized along with its id as a string.
     */
    private fun openProductDetail(pos: Int) {
        val bundle = Bundle()
            bundle.putString("chekntent","0")

            editPosition = pos
        bundle.putSerializable("product_detail", productList[pos])
                bundle.putString("product_id", productList[pos].listingId.toString())
            Transition.transitForResult(
                this@HomeActivity,
                ProductDetailActivity::class.java, 7, bundle, false
            )
    }

    /**
     * Dispatches clicks by view id. Every sort label calls setSortOption before the matching
     * reload, because loadProducts reads the flags that setSortOption sets.
     */
    @SuppressLint("RestrictedApi")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llCross -> {
                val llBottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
                val bottomSheetBehavior =
                    BottomSheetBehavior.from(llBottomSheet)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
            R.id.llBack ->
                if (atRoot) {
                    onBackPressed()
                } else {
                    // The drawer opens only for logged-in users. Its contents are rebuilt only
                    // when the name field is still empty; otherwise the splash screen opens.
                    if (Dependencies.isLoggedIn(this)) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                        mDrawerLayout.openDrawer(GravityCompat.START)
                        if (slider_tv_name.text.toString().isEmpty()) {
                            updateSideMenu()
                        }
                    } else {
                        openSplashScreen(this)
                    }
                }
            R.id.rlHeaderTextOption -> {
            }
            R.id.tvNew -> {
                setSortOption(4)
                sortNewest()
            }
            R.id.tvPopular -> {
                setSortOption(3)
                sortPopular()
            }
            R.id.priceHighToLow -> {
                setSortOption(2)
                sortPriceHighToLow()
            }
            R.id.priceLowToHigh -> {
                setSortOption(1)
                sortPriceLowToHigh()
            }

            R.id.rl_Cross -> {
                etProductSearch.setText("")
                clearProducts()
                currentPage = 1
                loadProducts(true, currentPage, false, "", false, pageSize)
            }

            R.id.llFilter, R.id.ivFilter -> {
                val bundle = Bundle()
                bundle.putBoolean("is_filter_applied", filterApplied)
                bundle.putString("lat", userLocation.latitude.toString())
                bundle.putString("lang", userLocation.longitude.toString())
                // Opens the filter screen with request code 2, passing whether filters are active
                // and the picked coordinates as strings.
                Transition.transitForResult(this, FilterActivity::class.java, 2, bundle)
            }

            R.id.llSort, R.id.ivSort -> {
                // Sorting is offered only when no address is set, because a location search sends
                // coordinates and loadProducts then sends no sort order.
                if (userAddress.isNullOrEmpty()) {
                    val llBottomSheet = findViewById<LinearLayout>(R.id.bottom_sheet)
                    val bottomSheetBehavior =
                        BottomSheetBehavior.from(llBottomSheet)
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    bottomSheetBehavior.isHideable = true
                    vBlackLayer.visibility = View.VISIBLE
                } else {
                    Utils.showToast(
                        this,
                        getString(R.string.please_remove_location_to_use_sorting)
                    )
                }
            }
            R.id.menuIV -> showHomeMenu()

            R.id.etProductSearch -> {
                openSearch(v)
            }

            R.id.rlScrollUp -> {
                rvAllProduct.layoutManager?.scrollToPosition(0)
            }

            // rlScrollUp jumps straight to the top, while this smooth-scrolls there through the
            // list's layout manager.
            R.id.ivScrollUp -> {
                listLayoutManager?.smoothScrollToPosition(rvAllProduct, null, 0)
            }
        }
    }


    /**
     * On API 29 and above, background location is requested along with coarse and fine location.
     * The helper is passed request code 1, which onRequestPermissionsResult checks before
     * retrying.
     */
    private fun checkLocationPermission(): Boolean {
        val permissions: Array<String>
        if (Build.VERSION.SDK_INT < 29) {
            permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            permissions = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        }

        return AppManager.getInstance().askUserToGrantPermission(
            this,
            permissions,
            getString(R.string.please_grant_permission_location_text),
            1
        )
    }

    /**
     * Order matters: appConfig is loaded first because the sort, header and view setup read it.
     * browseView and listView are set before the recyclers are built. Click listeners are
     * registered before location work can trigger a load. A category passed in the intent filters
     * every later request through category_ids.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        appConfig = Dependencies.getAppConfig(this)
        browseView = appConfig!!.defaultBrowseView!!
        listView = Dependencies.getAppConfig(this).defaultBrowseView!!.startsWith("list")
        appConfig?.landingPageEnabled!!
        atRoot = true
        applyDefaultSort()
        setupRecyclerViews()
        if (intent.hasExtra("category_data")) {
            selectedCategory =
                intent.getSerializableExtra("category_data") as CategoriesData.categoriesItem
            // A null banner URL becomes the text "null", which showBanner treats as no banner.
            val bannerimg = selectedCategory!!.bannerUrl.toString()
            val redirectionUrl = selectedCategory!!.redirectionUrl.toString()
            showBanner(bannerimg, redirectionUrl)
        } else {
            showBanner("", "")
        }
        setupHeader()
        Utils.hideKeyboard(this, etProductSearch)
        setupSwipeRefresh()
        setOnClickAndDrawerListener()
        if (checkLocationPermission()) {
            requestLocationUpdates()
        } else {
           requestLocationUpdates()
        }


    }

    /**
     * Only the first grant result is checked. If it was granted for request code 1, location
     * updates are started again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.e("TAG", "onRequestPermissionsResult: $requestCode")

        if (requestCode == 1 && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            requestLocationUpdates()
        }
    }


    /**
     * The side menu is rebuilt each time the screen returns, so login state and customer details
     * changed elsewhere are shown.
     */
    override fun onResume() {
        super.onResume()
        updateSideMenu()
    }


    /**
     * Hands the tapped menu view to SideMenuTransition and then closes the drawer.
     */
    fun sideMenuClick(v: View) {
        SideMenuTransition.openScreen(v, this)
        mDrawerLayout.closeDrawers()
    }

    /**
     * Reloads currentPage without append mode and with an empty search, so the list is replaced by
     * that one page. Example: with currentPage 3, only page 3's products remain.
     */
    fun reloadProducts() {
        loadProducts(false, currentPage, false, "", false, pageSize = pageSize)
    }

    /**
     * Opens the view-mode menu with the current list and map state. List and grid swap the layout
     * manager and rebuild the adapter through showView(false). Map needs location permission; if
     * the map is not ready yet, it builds the card strip and calls initMap(true), which draws
     * markers once ready. Any other choice opens the post-listing screen.
     */
    private fun showHomeMenu() {
        val dialog =
            HomeMenuDialog()
        val bundle = Bundle()
        bundle.putBoolean("listView", listView)
        bundle.putBoolean("mapView", mapViewRL.visibility == View.VISIBLE)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "")
        dialog.setOnMenuSelection(object :
            HomeMenuDialog.onMenuSelection {
            override fun onMenuSelected(id: Int, type: String) {
                browseView = type

                if (Keys.ScreenView.listView == type) {
                    listView = true
                    listLayoutManager = LinearLayoutManager(this@HomeActivity, LinearLayoutManager.VERTICAL, false)
                    rvAllProduct.layoutManager = listLayoutManager
                    showView(false, type)
                } else if (Keys.ScreenView.gridView == type) {
                    listView = false

                    listLayoutManager =
                        GridLayoutManager(this@HomeActivity, 2, GridLayoutManager.VERTICAL, false)
                    rvAllProduct.layoutManager = listLayoutManager
                    showView(false, type)
                } else if (Keys.ScreenView.mapView == type) {

                    if (checkLocationPermission().not())
                        return
                    listView = true
                    if (googleMap == null) {
                        maplayoutManager =
                            LinearLayoutManager(
                                this@HomeActivity,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )
                        maprecyclerView.layoutManager = maplayoutManager
                        initMap(true)
                        setupMapScrollListener()
                    } else {
                        showView(false, type)
                    }
                } else {
                    Transition.transit(this@HomeActivity,PostListingActivity::class.java,false)
                }
            }
        })
    }

    /**
     * When the card strip settles, the first visible card's marker gets its info window and the
     * camera zooms to level 12 on it. If the strip is at its end and paging is allowed, the next
     * page is loaded in append mode. Example: 10 items, first visible 9 and 1 child gives 9 + 1 =
     * 10, which is not below 10, so a new page is requested. Exceptions are logged and otherwise
     * ignored.
     */
    private fun setupMapScrollListener() {
        maprecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                try {
                    if (googleMap == null || newState != RecyclerView.SCROLL_STATE_IDLE)
                        return

                    com.talreRix.Utility.Log.debug("Current position=", maplayoutManager.findFirstVisibleItemPosition().toString() + "")
                    val marker = markerList.getOrNull(maplayoutManager.findFirstVisibleItemPosition())
                    marker?.showInfoWindow()
                    if (marker != null) googleMap!!.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                marker.position!!.latitude,
                                marker.position!!.longitude
                            ), 12.0f
                        )
                    )

                    val childCount = maplayoutManager.childCount
                    val itemCount = maplayoutManager.itemCount
                    val firstVisibleItemPosition = maplayoutManager.findFirstVisibleItemPosition()
                    if (!canLoadMore || childCount + firstVisibleItemPosition < itemCount || firstVisibleItemPosition < 0)
                        return
                    currentPage++
                    loadProducts(
                        false,
                        currentPage,
                        true,
                        searchText,
                        false,
                        pageSize = pageSize
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })
    }
    /**
     * Set by applyFilter and cleared when the filter screen returns no data; while both are set,
     * loadProducts sends this map.
     */
    private var filterParams: HashMap<String, String>? = null
    private var filterApplied = false

    /**
     * Stores the filter map and reloads with the current page. The load is not in append mode, so
     * its result replaces the list.
     */
    fun applyFilter(map: HashMap<String, String>?) {
        filterApplied = true
        this.filterParams = map
        loadProducts(true, currentPage, false, searchText, false, pageSize = pageSize)
    }


    /**
     * Caps the badge text at "9+": a count of 12 shows "9+", and 3 shows "3". The upper badge is
     * visible only when the count is positive and the screen is not at root.
     */
    private fun updateNotificationBadge() {
        val customerModel =
            Dependencies.getCustomer(this)
        val notificationCount = customerModel?.data?.notificationCount ?: 0

        val notificationCountStr = if (notificationCount > 9) "9+" else notificationCount.toString()
        tvNotificationCount.text = notificationCountStr
        tvNotificationCountUpper.text = notificationCountStr

        if (notificationCount > 0 && !atRoot) {
            tvNotificationCountUpper.visibility = View.VISIBLE
        } else {
            tvNotificationCountUpper.visibility = View.GONE
        }
    }

    /**
     * Treats an empty string or the literal "null" as no banner and hides it. Otherwise the image
     * is shown, and a usable redirect URL opens in a view intent when tapped.
     */
    private fun showBanner(bannerimg: String, bannerredirectionUrl: String) {

        if (bannerimg != "" && bannerimg != null && bannerimg != "null") {
            bannerLL.visibility = View.VISIBLE
            Glide
                .with(this)
                .load(bannerimg)
                .placeholder(R.drawable.default_image)
                .into(bannerimage)
            if (bannerredirectionUrl.isNotEmpty() && bannerredirectionUrl != "null") {
                bannerimage.setOnClickListener {
                    val browserintent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            bannerredirectionUrl
                        )
                    )
                    val bundle = Bundle()
                    bundle.putBoolean("new_window", true)
                    browserintent.putExtras(bundle)
                    startActivity(browserintent)
                }
            }


        } else {
            bannerLL.visibility = View.GONE
        }

    }


   /**
    * Registers this activity as the click listener for every interactive view that onClick
    * handles.
    */
   private fun setOnClickAndDrawerListener() {

        val views = arrayOf(
            llBack,
            llCross,
            priceLowToHigh,
            priceHighToLow,
            tvNew,
            tvPopular,
            fabPostListing,
            ivSort,
            ivFilter,
            llFilter,
            llSort,
            ivScrollUp,
            etProductSearch,
            menuIV,
            rlScrollUp,
            rl_Cross
        )
        Utils.setClickListeners(this, *views)

        // Consume touches on the dimmed layer behind the bottom sheet
        vBlackLayer.setOnTouchListener { _, _ -> true }
    }

    /**
     * Resets all four sort labels to black and highlights the chosen one. Codes: 1 price low to
     * high, 2 price high to low (all flags false), 3 popular, 4 newest. Any other value leaves the
     * flags unchanged and no label highlighted.
     */
    fun setSortOption(option: Int) {
        tvNew.setTextColor(ContextCompat.getColor(this, R.color.black))
        tvPopular.setTextColor(ContextCompat.getColor(this, R.color.black))
        priceLowToHigh.setTextColor(ContextCompat.getColor(this, R.color.black))
        priceHighToLow.setTextColor(ContextCompat.getColor(this, R.color.black))
        when (option) {
            1 -> {
                sortPopular = false
                sortNewest = false
                sortPriceLowToHigh = true
                priceLowToHigh.setTextColor(
                    ContextCompat.getColor(this, R.color.colorAccent)
                )
            }
            2 -> {
                sortPopular = false
                sortNewest = false
                sortPriceLowToHigh = false
                priceHighToLow.setTextColor(
                    ContextCompat.getColor(this, R.color.colorAccent)
                )
            }
            3 -> {
                sortPopular = true
                sortNewest = false
                sortPriceLowToHigh = false
                tvPopular.setTextColor(
                    ContextCompat.getColor(this, R.color.colorAccent)
                )
            }
            4 -> {
                sortPopular = false
                sortNewest = true
                sortPriceLowToHigh = false
                tvNew.setTextColor(
                    ContextCompat.getColor(this, R.color.colorAccent)
                )
            }
        }
    }

    /**
     * Append mode updates the existing map adapter. Otherwise the adapter is created on the first
     * call and updated on later calls. The PagerSnapHelper is attached only when the adapter is
     * first made, because attaching a second snap helper to the same RecyclerView throws; it makes
     * one card settle in place, which the scroll listener then maps to a marker.
     */
    private fun updateMapList(b: Boolean) {
        if (b) {
            maprecyclerView.recycledViewPool.clear()
            if (productList.size <= 0) {
                rlNoProduct.visibility = View.VISIBLE
            } else {
                rlNoProduct.visibility = View.GONE
            }
            mapAdapter?.updateProducts(productList, listView)
            maprecyclerView.layoutManager?.scrollToPosition(productList.size)
        } else {
            if (mapAdapter == null) {

                mapAdapter = ProductListAdapter(this, productList, object : OnListItemSelectedListeners {
                    override fun onListItemSelected(item: String, list: ArrayList<Any>?, position: Int) {
                        openProductDetail(position)
                    }
                }, "", this.listView)
                PagerSnapHelper().attachToRecyclerView(maprecyclerView)
                maprecyclerView.adapter = mapAdapter
            } else {
                mapAdapter?.updateProducts(productList, listView)
            }

        }

    }


    /**
     * Opens the search screen with a shared-element transition from the tapped view, using request
     * code 33.
     */
    fun openSearch(v: View?) {

        val intent = Intent(this, SearchActivity::class.java)

        val options = ActivityOptions.makeSceneTransitionAnimation(this, v, "robin")
        startActivityForResult(intent, 33, options.toBundle())
    }


    /**
     * The result code is ignored; every fix goes to onLocationUpdated.
     */
    override fun onLocationChanged(location: Location, resultCode: Int) {
        onLocationUpdated(location)
    }


    /**
     * A 0,0 fix is ignored. Otherwise the location is saved for requests, the fetcher is
     * disconnected, and one reverse-geocoding task starts until SetAddress resets the guard.
     * requestLocationUpdates later restarts the fetcher.
     */
    fun onLocationUpdated(location: Location) {

        if (location.latitude == 0.0 && location.longitude == 0.0)
            return
        LocationUtils.saveLocation(this, location)
        locationFetcher?.disconnect()
        snackbar?.dismiss()
        if (!addressFetched) {
            addressFetched = true
            val setAddress = SetAddress()

            setAddress.execute()
        }

    }

    /**
     * True when either the GPS or the network provider is on. Any exception gives false, which
     * makes requestLocationUpdates load products without a location.
     */
    fun isLocationEnabled(context: Context): Boolean {
        return try {
            val contentResolver = context.contentResolver
            val gps = Settings.Secure.isLocationProviderEnabled(
                contentResolver,
                LocationManager.GPS_PROVIDER
            )
            val network = Settings.Secure.isLocationProviderEnabled(
                contentResolver,
                LocationManager.NETWORK_PROVIDER
            )
            gps || network
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }
}
