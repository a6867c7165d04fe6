/*
 * Shows the app's home screen in one of two modes, chosen by appConfig.landingPageEnabled: a
 * landing page of stacked sections (categories, locations, listing groups) under a rotating
 * banner, or a two-column grid of listings under a single banner. onCreate reads the config, then
 * initConfig and setupViews pick the mode and start a RestClient load. The responses flow into
 * setLandingData and setupCategoryList, or into showProductList, and each installs an adapter on
 * categoryOneRV. Taps store categoryPosition and itemPosition before opening the detail screen
 * with request 7, and onActivityResult uses those stored positions to edit or remove the entry in
 * place. The side drawer is locked for logged-out users and refreshed from the stored customer on
 * resume, on drawer close and after some results.
 */
package com.talreRix.homepage

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.example.bridenia.appdata.AppManager
import com.google.android.material.appbar.AppBarLayout
import com.sydedex.HippoConfig
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.SideMenuTransition
import com.talreRix.Utility.ThemeHelper
import com.talreRix.Utility.Transition
import com.talreRix.activity.HomeActivity
import com.talreRix.activity.PostListingActivity
import com.talreRix.activity.ProductDetailActivity
import com.talreRix.appdata.Codes.PostEditEvent
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys.DeviceConst
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.dialog.RateItDialogFragment
import com.talreRix.homepage.models.CategoryListings
import com.talreRix.homepage.models.LandingPageData
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.listeners.OnLocationChangedListener
import com.talreRix.locations.LocationFetcher
import com.talreRix.locations.LocationUtils
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.appliedFilterModel.AppliedFilterModel
import com.talreRix.models.notification.Notification
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

import kotlinx.android.synthetic.main.activity_home_page.*

import java.util.Timer
import java.util.TimerTask

class HomePageActivity : BaseActivity(), View.OnClickListener, OnLocationChangedListener {

    /**
     * Read once in onCreate and dereferenced with !! throughout, so it must be set before
     * setupViews runs.
     */
    private var appConfig:AppConfig? = null
    private var categoryAdapter: CustomeCatogeryAdapter? = null
    /**
     * The most recent landing response, kept after setLandingData has consumed it.
     */
    private var landingPageData: LandingPageData? = null
    /**
     * In landing mode, the section index taken from the tapped row's id; in grid mode, the index
     * into products. Set by the click listeners and read when request 7 returns.
     */
    private var categoryPosition = 0
    /**
     * Index of the tapped listing inside its section; used only in landing mode.
     */
    private var itemPosition = 0
    private var productAdapter: ProductListAdapter? = null
    private var locationFetcher: LocationFetcher? = null
    /**
     * Index of the next banner image; it survives reloads and is reduced modulo the new image
     * count before use.
     */
    private var bannerIndex: Int = 0
    /**
     * The same list instance is handed to ProductListAdapter, so loadListings clears and refills
     * it rather than replacing it.
     */
    private val products = ArrayList<ProductDescription>()
    /**
     * True for 2000 ms after a first back press; a second press in that window leaves the screen.
     */
    private var backPressed: Boolean? = false
    /**
     * One Timer serves every rotation of this activity; once onDestroy cancels it, any further
     * scheduling on it throws IllegalStateException.
     */
    private var bannerTimer: Timer = Timer()
    /** The rotation scheduled on bannerTimer, cancelled when a reload schedules the next. */
    private var bannerTask: TimerTask? = null
    /**
     * Sections for landing mode, rebuilt by setLandingData in the order categories, locations,
     * then each listing group.
     */
    private var categoryListings = ArrayList<CategoryListings>()


    /**
     * Only RESULT_OK results are handled; cancelled results leave the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            // Request 7 is used for the detail launches and for the location search launch. The
            // status extra (0 when absent) decides what is updated, and an OK result must carry an
            // intent.
            if (7 == requestCode) {
                val status = intent!!.getIntExtra("status", 0)
                if (status == PostEditEvent.EDIT) {
                    if (appConfig!!.landingPageEnabled!!) {
                        // The returned "favlist" extra must be a ProductDescription or the cast
                        // throws; it replaces the listing at the stored section and item
                        // positions.
                        categoryListings[categoryPosition].listingData!!.listings!![itemPosition] = intent.getSerializableExtra("favlist") as ProductDescription
                        // Only the changed row is redrawn, not the whole section.
                        categoryListings[categoryPosition].itemAdapter!!.refreshItem(itemPosition)
                    } else {
                        // In grid mode categoryPosition holds the product index saved by
                        // showProductList's listener.
                        products[categoryPosition] = intent.getSerializableExtra("favlist") as ProductDescription
                        productAdapter!!.updateProducts(products, false)
                    }
                } else if (status == PostEditEvent.DELETE) {
                    if (appConfig!!.landingPageEnabled!!) {
                        // Removing an item shifts the later ones, so the whole section is redrawn
                        // rather than one row.
                        categoryListings[categoryPosition].listingData!!.listings!!.removeAt(itemPosition)
                        categoryListings[categoryPosition].itemAdapter!!.notifyDataSetChanged()
                    } else {
                        products.removeAt(categoryPosition)
                        productAdapter!!.updateProducts(products, false)
                    }
                } else if (status == PostEditEvent.UNCHANGED) {

                }
            }
            // After request 9 the drawer is closed and refreshed and the chat config is set up
            // again. Landing mode then reloads from the server, while grid mode only re-binds the
            // list it already holds.
            if (9 == requestCode) {
                mDrawerLayout.closeDrawer(GravityCompat.START)
                updateSideMenu()
                Utils.initHippoConfig(this)
                if (appConfig!!.landingPageEnabled!!) {
                    loadLandingPage()
                } else {
                    productAdapter?.updateProducts(products, false)
                }

            }
            if (11 == requestCode) {
                // The default of -1 means a missing status triggers nothing; any status of 0 or
                // more reloads the current mode from scratch.
                val status = intent!!.getIntExtra("status", -1)
                if (status >= 0) {
                    if (appConfig!!.landingPageEnabled!!) {
                        loadLandingPage()
                    } else {
                        // Grid mode restarts from the default banner and page 1 with empty search
                        // text.
                        loadBanner(appConfig!!.defaultBannerUrl!!)
                        loadListings("", 1)
                    }
                }
            }


        }
    }

    /**
     * Back closes an open drawer first. Otherwise a press at t=0 shows the hint, a press at t=1.5
     * s exits, and a press at t=2.5 s only shows the hint again.
     */
    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else if (backPressed!!) {
            super.onBackPressed()
        } else {
            backPressed = true
            Utils.showMessage(this, getString(R.string.please_click_again), menuIV)
            // The no-argument Handler binds to this thread's looper, so the reset runs on the UI
            // thread after 2000 ms.
            Handler().postDelayed({ backPressed = false }, 2000)

        }
    }

    /**
     * Handles the views registered in setupDrawerListener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.menuIV -> {
                // Logged-out users never get the drawer; the tap sends them to the splash screen
                // instead.
                if(Dependencies.isLoggedIn(this)) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    mDrawerLayout.openDrawer(GravityCompat.START)
                }else{
                    openSplashScreen(this)
                }

            }

            // Both search fields open the same screen, and the tapped one is used as the shared
            // transition element.
            R.id.searchTop -> {
                openSearch(v)
            }
            R.id.search -> {
                openSearch(v)
            }
            R.id.postMenu -> {
                Transition.startActivity(this, PostListingActivity::class.java)
            }
            R.id.viewAllListRL -> {
                openHomeActivity(v)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // appConfig is assigned before setupViews, which dereferences it.
        setContentView(R.layout.activity_home_page)
        appConfig = Dependencies.getAppConfig(this)
        initConfig()
        setupViews()
        RateItDialogFragment.showIfNeeded(this, supportFragmentManager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the banner rotation and drops queued ticks.
        bannerTimer.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.e("TAG", "onRequestPermissionsResult: " + requestCode)
        // Code 1 matches the request made in requestLocationPermission; only the first
        // permission's result is checked.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the drawer so that login or notification changes made on other screens show on
        // return.
        updateSideMenu()
    }

    private fun requestLocationPermission(): Boolean {
        val permissions: Array<String>
        // From Android Q onward, background location is requested as well.
        permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION")
        } else {
            arrayOf(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_BACKGROUND_LOCATION")
        }
        // The flag decides whether startLocationUpdates goes on now. The request is made with code
        // 1, which onRequestPermissionsResult matches to start updates after a grant.
        val permissionFlag = AppManager.getInstance().askUserToGrantPermission(this, permissions, getString(R.string.please_grant_permission_location_text), 1)
        if (!permissionFlag) {
            return false
        }
        return true
    }

    fun sideMenuClick(v: View) {
        // The drawer is closed after the screen opens, so it is shut on return.
        SideMenuTransition.openScreen(v, this)
        mDrawerLayout.closeDrawers()
    }

    private fun loadLandingPage() {
        // Only community_id and session_token are sent; build() is called before the map is read.
        val commonParams = CommonParams.Builder().add("community_id", DeviceConst.deviceCode).add("session_token", Dependencies.getSessionToken(this))
        commonParams.build()
        val params = commonParams.map
        val apiInterface = RestClient.getApiInterface(this).getLandingPageData(params)

        apiInterface.enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(baseModel: BaseModel) {
                landingPageData = baseModel.toResponseModel(LandingPageData::class.java)
                // Requires bannersData and its images to be non-null, which setLandingData relies
                // on as well.
                com.talreRix.Utility.Log.d("data====", "" + landingPageData!!.bannersData!!.images!!.size)
                setLandingData(landingPageData!!)
            }

            // A failed load only shows a toast, so any sections already on screen remain.
            override fun failure(error: APIError) {
                Utils.showToast(this@HomePageActivity, error.message, Toast.LENGTH_SHORT)

            }
        })
    }

    /**
     * Every creation clears the saved filter, so the home listing always starts unfiltered.
     * Any exception is dropped so onCreate continues.
     */
    private fun initConfig() {
        try {
            Utils.initHippoConfig(this)
            val config: HippoConfig = HippoConfig.getInstance()
            config.setSendButtonIcon(R.drawable.hipposendbttn)
            HippoConfig.O = false
            Dependencies.saveAppliedFilter(this, AppliedFilterModel())
        } catch (e: Exception) {

        }
    }

    private fun setupViews() {
        // Fills the header and search hints from the config, installs the app bar scroll listener,
        // picks the mode and wires the drawer.
        val appBar = findViewById<View>(R.id.app_bar_layout) as AppBarLayout
        descriptionTV.text = appConfig!!.description
        headerTV.text = appConfig!!.slogan
        search.hint = appConfig!!.communityCustomizationsByLocale?.searchPlaceholder
        searchTop.hint = appConfig!!.communityCustomizationsByLocale?.searchPlaceholder

        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isExpanded: Boolean = true
            // Captured on the first callback only, so a later change in range is not picked up.
            var scrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset is 0 when fully expanded and negative while collapsing. With a
                // range of 500, an offset of -400 leaves 100 (collapsed style) and -300 leaves 200
                // (expanded style); a result of exactly 130 changes nothing.
                if (scrollRange + verticalOffset < 130) { // Collapsed

                    // isExpanded is false only after the other branch has run, so the fade plays
                    // once per entry into this state rather than on every offset tick.
                    if (!isExpanded) {
                        searchTop.startAnimation(AnimationUtils.loadAnimation(this@HomePageActivity, R.anim.fade_in))
                    }

                    searchTop.visibility = View.VISIBLE
                    search.visibility = View.GONE
                    toolbar.setBackgroundColor(ContextCompat.getColor(this@HomePageActivity, R.color.white_darkmode))
                    postMenu.setColorFilter(ContextCompat.getColor(this@HomePageActivity, R.color.black))
                    menuIV.setColorFilter(ContextCompat.getColor(this@HomePageActivity, R.color.black))

                    isExpanded = true

                } else if (scrollRange + verticalOffset > 130) {
                    isExpanded = false
                    searchTop.clearAnimation()
                    search.clearAnimation()
                    searchTop.visibility = View.GONE
                    search.visibility = View.VISIBLE

                    toolbar.setBackgroundColor(ContextCompat.getColor(this@HomePageActivity, R.color.transparent))
                    // Theme mode 2 gets black icons over the banner; every other mode gets white.
                    postMenu.setColorFilter(ContextCompat.getColor(this@HomePageActivity, if (ThemeHelper.getThemeMode(this@HomePageActivity) == 2) R.color.black else R.color.white))

                    menuIV.setColorFilter(ContextCompat.getColor(this@HomePageActivity, if (ThemeHelper.getThemeMode(this@HomePageActivity) == 2) R.color.black else R.color.white))
                }
            }
        })
        if (appConfig!!.landingPageEnabled!!) {
            loadLandingPage()
        } else {
            loadBanner(appConfig!!.defaultBannerUrl!!)
            loadListings("", 1)
        }
        // Click listeners are wired here, after the first load has been started.
        setupDrawerListener()
        updateSideMenu()
    }

    private fun updateNotificationCount() {
        val model = Dependencies.getCustomer(this)
        // A missing customer or count is treated as 0.
        val notificationCount = model?.data?.notificationCount ?: 0
        val strNotificationCOunt: String
        // Counts above 9 are capped for display: 12 shows "9+", while 7 shows "7".
        strNotificationCOunt = if (notificationCount > 9) {
            "9+"
        } else {
            notificationCount.toString()
        }
        tvNotificationCount.text = strNotificationCOunt
        tvNotificationCountUpper.text = strNotificationCOunt
        // Only the upper badge is hidden at zero; the drawer badge is handled in updateSideMenu.
        if (notificationCount > 0) {
            tvNotificationCountUpper.visibility = View.VISIBLE
        } else {
            tvNotificationCountUpper.visibility = View.GONE

        }
    }

    private fun setupDrawerListener() {
        // Registers the clicks handled by onClick together with the drawer listener.
        Utils.setClickListeners(this, menuIV, postMenu, searchTop, viewAllListRL, search)
        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            @SuppressLint("RestrictedApi")
            override fun onDrawerOpened(drawerView: View) {
            }

            @SuppressLint("RestrictedApi")
            override fun onDrawerClosed(drawerView: View) {
                // Closing the drawer re-reads the stored customer so the menu reflects anything
                // changed while it was open.
                updateSideMenu()
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
    }

    private fun updateSideMenu() {
        // The logged-in branch needs a stored customer whose isPostListingAllowed and
        // notificationCount are non-null, because both are read with !!.
        if(Dependencies.isLoggedIn(this)){
            updateNotificationCount()
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            val isPostListingAllowed = Dependencies.getCustomer(this)?.data?.isPostListingAllowed!!
            var customerData = Dependencies.getCustomer(this)
            val merchantSubscription = Dependencies.getHasSubscriptions(this)
            // The post entry keeps its toolbar space (INVISIBLE) when not allowed, but its drawer
            // row and divider are removed.
            if (isPostListingAllowed) {
                llPostAListing.visibility = View.VISIBLE
                postMenu.visibility = View.VISIBLE
                ivLogo.visibility = View.GONE
                tvPostListingSideMenu.text = Dependencies.getAppConfig(this).postNewListingButton
            } else {
                llPostAListing.visibility = View.GONE
                postMenu.visibility = View.INVISIBLE
                ivLogo.visibility = View.GONE
                vPost.visibility = View.GONE
            }
            if (customerData != null) {
                slider_tv_name.text = customerData.data?.disPlayedName
            }
            if (customerData?.data?.image != "") {
                Glide.with(this)
                        .asBitmap()
                        .apply(RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(R.drawable.ic_profile_placeholder)
                                .dontAnimate()
                        )
                        .load(customerData?.data?.image)
                        .into(object : BitmapImageViewTarget(slider_img_profile) {
                            // The bitmap is set directly on the drawer avatar instead of going
                            // through the target's default handling.
                            override fun setResource(resource: Bitmap?) {
                                slider_img_profile.setImageBitmap(resource)
                            }
                        })
            }

            // The subscription flag is stored as a string, and only the exact value "true" shows
            // the row.
            if (merchantSubscription == "true") {
                Utils.setVisibilityAll(View.VISIBLE, llMerchantsubscription)

            } else {
                Utils.setVisibilityAll(View.GONE, llMerchantsubscription)
            }
            val isSecurityDeposit = appConfig!!.securityDepositEnabled
            if (isSecurityDeposit) {
                Utils.setVisibilityAll(View.VISIBLE, llSecurity)
            } else {
                Utils.setVisibilityAll(View.GONE, llSecurity)
            }
            logoutRL.visibility = View.VISIBLE
            // Logout only asks for confirmation through a dialog after closing the drawer.
            logoutRL.setOnClickListener { view ->
                mDrawerLayout.closeDrawers()
                AlertDialogSingleButton.doubleShow(this, getString(R.string.are_you_sure_you_want), true, null)
            }
            customerData = Dependencies.getCustomer(this)
            // This runs after updateNotificationCount and overwrites the drawer badge with the raw
            // count, so 12 shows as "12" here while the upper badge shows "9+".
            if (customerData?.data?.notificationCount!! > 0) {
                tvNotificationCount.visibility = View.VISIBLE
                tvNotificationCount.setText(Dependencies.getCustomer(this)?.data?.notificationCount.toString())
            } else {
                tvNotificationCount.visibility = View.GONE
            }
        }else{
            // Logged out: the post icon keeps its space, and the drawer cannot be opened by swipe.
            postMenu.setVisibility(View.INVISIBLE)
            ivLogo.visibility=View.GONE
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        Utils.hideKeyboard(this)
    }

    fun startLocationUpdates() {
        // Stops here until permission is granted; a grant arrives through
        // onRequestPermissionsResult, which calls this again.
        if (!requestLocationPermission()) {
            return
        }
        if (locationFetcher == null) {
            // The first call creates the fetcher, and later calls reinitialize the same instance.
            locationFetcher = LocationFetcher(this, 1000L, 2)
        } else {
            locationFetcher!!.initialize()
        }
    }

    override fun onLocationChanged(location: Location, networkType: Int) {
        // A fix at exactly 0,0 is skipped and the fetcher keeps running.
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            return
        }
        LocationUtils.saveLocation(this, location)
        // The first usable fix is saved and updates stop, so each start yields at most one saved
        // location.
        if (locationFetcher != null) {
            locationFetcher!!.disconnect()
        }
    }

    private fun showProductList(productList: ArrayList<ProductDescription>) {
        // Empty results lock the app bar and show the empty view. Three or more items let the
        // banner be dragged, so 2 items stay locked.
        if (productList.size == 0) {
            viewAllListRL.visibility = View.GONE
            noListingFoundLL.visibility = View.VISIBLE
            scrollBanner(false)
            Utils.showToast(this, getString(R.string.result_not_found), Toast.LENGTH_LONG)
        } else {
            viewAllListRL.visibility = View.VISIBLE
            noListingFoundLL.visibility = View.GONE
            if (productList.size >= 3) {
                scrollBanner(true)
            }else {
                scrollBanner(false)
            }
        }
        val onListItemSelectedListeners = object : OnListItemSelectedListeners {
            override fun onListItemSelected(id: String, list: ArrayList<Any>?, position: Int) {
                // The grid position is stored as categoryPosition, which onActivityResult uses as
                // the products index.
                categoryPosition = position
                val bundle = Bundle()
                bundle.putString("chekntent", "0")
                bundle.putSerializable("product_detail", products[position])
                bundle.putString("product_id", productList[position].listingId.toString())
                Transition.startActivityForResult(this@HomePageActivity, ProductDetailActivity::class.java, 7, bundle, false)
            }
        }
        // The adapter is rebuilt on each load, with two columns and nested scrolling turned off so
        // the page scrolls as one.
        val grid = GridLayoutManager(this, 2)
        categoryOneRV!!.layoutManager = grid
        categoryOneRV!!.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(categoryOneRV, false)
        productAdapter = ProductListAdapter(this, products, onListItemSelectedListeners, "", false)
        categoryOneRV!!.adapter = productAdapter
    }

    fun scrollBanner(isDraggable: Boolean) {
        // A fresh Behavior is installed on every call, so the previous drag callback is discarded.
        val layoutParams = app_bar_layout.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.behavior = AppBarLayout.Behavior()
        val appBarLayoutBehaviour = layoutParams.behavior as AppBarLayout.Behavior
        appBarLayoutBehaviour.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                // Returns the flag captured at the time of this call.
                return isDraggable
            }
        })
    }

    private fun loadListings(text: String, page: Int) {
        // Sends the page number and the search text along with the session values.
        var builder = CommonParams.Builder().add("community_id", DeviceConst.deviceCode)
        builder = builder.add("person_id", Dependencies.getPersonId(this))
        builder = builder.add("session_token", Dependencies.getSessionToken(this))
        builder = builder.add("page", page)
        builder = builder.add("search_text", text)
        builder.build()
        val params = builder.map
        val apiCall = RestClient.getApiInterface(this).getListing(params)
        apiCall.enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(baseModel: BaseModel) {
                // The array response replaces the list contents entirely and the grid is rebuilt.
                val data = baseModel.toResponseModel(Array<ProductDescription>::class.java)
                products.clear()
                products.addAll(data)
                showProductList(products)
            }

            override fun failure(error: APIError) {
                Utils.showToast(this@HomePageActivity, error.message, Toast.LENGTH_SHORT)
            }
        })
    }

    private fun loadBanner(bannerImageUrl: String) {
        try {
            // Exceptions from the load, such as Glide rejecting a destroyed activity, are printed
            // rather than thrown.
            val requestBuilder = Glide.with(this).load(bannerImageUrl)
            // The new image cross-fades over 1500 ms.
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade(1500))
            requestBuilder
                    .apply(RequestOptions()
                            .placeholder(R.drawable.default_image))
                    .into(bannerImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun incrementNotificationCount(notification: Notification) {
        val customerModel = Dependencies.getCustomer(this)
        // Adds one to the stored count and saves it back, so 9 becomes 10 and the badges show
        // "9+". With no stored customer nothing is saved.
        var notificationCount: Int? = customerModel?.data?.notificationCount?.plus(1)
        val data = customerModel?.data
        if (data != null && customerModel != null) {
            if (notificationCount != null) {
                data.notificationCount = notificationCount
            }
            customerModel.data = data
            Dependencies.saveCustomer(this, customerModel)
        }
        // The badge refresh is posted to the UI thread so this can be called from any thread;
        // errors during it are discarded.
        this.runOnUiThread(Runnable {
            try {
                updateNotificationCount()
            } catch (e: Exception) {

            }
        })
    }

    fun openHomeActivity(view: View?) {
        val i = Intent(this, HomeActivity::class.java)
        // Opens the full listing screen with request 12.
        startActivityForResult(i, 12)
    }

    private fun setupCategoryList(coverflowItems: ArrayList<CategoryListings>, landingPageData: LandingPageData) {
        // In landing mode the app bar is never draggable; only the "view all" row depends on
        // whether there are sections.
        if (coverflowItems.size == 0) {
            viewAllListRL.visibility = View.GONE
            this.scrollBanner(false)
        } else {
            this.scrollBanner(false)
            viewAllListRL.visibility = View.VISIBLE
        }
        val manager = LinearLayoutManager(this)
        manager.setAutoMeasureEnabled(true)
        categoryOneRV.layoutManager = manager
        categoryOneRV.isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(categoryOneRV, false)
        val onListItemSelectedListeners = object : OnListItemSelectedListeners {
            override fun onListItemSelected(id: String, list: ArrayList<Any>?, position: Int) {
                // The id names the tapped row type: "Location", "Category", or otherwise a section
                // index in decimal, where any other text makes parseInt throw.
                if (id == "Location") {
                    // Locations without a latitude do nothing when tapped.
                    if (landingPageData.locationsData!!.locationList!![position].latitude != null) {
                        val bundle = Bundle()
                        bundle.putSerializable("address", landingPageData.locationsData!!.locationList!![position])
                        Transition.startActivityForResult(this@HomePageActivity, SearchActivity::class.java, 7, bundle, false)
                    }
                } else if (id == "Category") {
                    val bundle = Bundle()
                    bundle.putString("chekntent", "0")
                    bundle.putSerializable("category_data", landingPageData.categories!!.categoriesList!![position])
                    Transition.startActivityForResult(this@HomePageActivity, HomeActivity::class.java, 8, bundle, false)
                } else {

                    // Both positions are stored so that a returning request 7 can edit or remove
                    // this exact item.
                    categoryPosition = Integer.parseInt(id)
                    itemPosition = position
                    @Suppress("UNCHECKED_CAST")
                    val productList = list as ArrayList<ProductDescription>
                    val bundle = Bundle()
                    bundle.putString("chekntent", "0")
                    // The detail screen gets the id of the passed list's first element.
                    bundle.putString("product_id", productList[0].listingId.toString())
                    Transition.startActivityForResult(this@HomePageActivity, ProductDetailActivity::class.java, 7, bundle, false)
                }
            }
        }
        categoryAdapter = CustomeCatogeryAdapter(this, coverflowItems, onListItemSelectedListeners, 0)
        categoryOneRV.adapter = categoryAdapter
    }

    fun openSearch(view: View?) {
        val i = Intent(this, SearchActivity::class.java)
        // The tapped view becomes the shared element of the scene transition; results come back
        // with request 33.
        val options = ActivityOptions.makeSceneTransitionAnimation(this, view, "naveen").toBundle()
        startActivityForResult(i, 33, options)
    }
    private fun setLandingData(landingPageData: LandingPageData) {
        // Sections are rebuilt from scratch. Categories plus locations plus 3 listing groups give
        // 5 entries, with the groups at indices 2 to 4.
        categoryListings.clear()
        if (landingPageData.categories != null) {
            val aCategoryListings = CategoryListings()
            // Categories and locations each need a non-null title, and categoryListings must
            // itself be non-null.
            aCategoryListings.title = landingPageData.categories!!.title!!
            aCategoryListings.catogeryData = landingPageData.categories
            categoryListings.add(aCategoryListings)

        }
        if (landingPageData.locationsData != null) {
            val aCategoryListings = CategoryListings()
            aCategoryListings.title = landingPageData.locationsData!!.title!!
            aCategoryListings.locationsData = landingPageData.locationsData
            categoryListings.add(aCategoryListings)

        }
        for (i in landingPageData.categoryListings!!.indices) {
            val aCategoryListings = CategoryListings()
            aCategoryListings.title = landingPageData.categoryListings!![i].title
            aCategoryListings.listingData = landingPageData.categoryListings!![i]
            categoryListings.add(aCategoryListings)
        }
        setupCategoryList(categoryListings, landingPageData)
        // A reload replaces the rotation, and may bring fewer images than the last one.
        bannerTask?.cancel()
        if (landingPageData.bannersData!!.images!!.isNotEmpty()) {
            // Keeps a stale index in range: an index of 4 with 3 new images becomes 1.
            bannerIndex %= landingPageData.bannersData!!.images!!.size
            loadBanner(landingPageData.bannersData!!.images!![bannerIndex])
        }
        // Rotates only with more than one image, and not on a page already destroyed (a recreated
        // one, whose answer came late): its Timer is cancelled. carousal_time is the Timer period
        // in milliseconds.
        if (landingPageData.bannersData!!.images!!.size > 1 && !isDestroyed) {
            bannerTask = object : TimerTask() {
                override fun run() {
                    runOnUiThread(Runnable {
                        // With 3 images the ticks load 0, 1, 2, 0, ...; each image stays one period.
                        bannerIndex %= landingPageData.bannersData!!.images!!.size
                        loadBanner(landingPageData.bannersData!!.images!![bannerIndex])
                        bannerIndex = (bannerIndex + 1) % landingPageData.bannersData!!.images!!.size
                    })

                }
            }
            // The first tick runs at once and reloads the image shown at the line above, then
            // advances. From index 0 the ticks show 0, 0, 1, 2, 0, and so on. carousal_time must
            // be positive or scheduleAtFixedRate throws IllegalArgumentException.
            bannerTimer.scheduleAtFixedRate(bannerTask, 0L, landingPageData.bannersData!!.carousal_time!!)
        }

    }
}
