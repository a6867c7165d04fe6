/*
 * Lists the user's favourite products in a list or a two-column grid that the user can switch
 * between. onCreate picks the starting mode from the app config, sets up the views and starts
 * loadFavourites. That call fetches favourites using the person id, session token and community
 * id, then either shows the empty-state layout or builds an adapter. Tapping an item opens product
 * detail with request code 7, and the list reloads on return. resultStatus records whether
 * favourites changed, taken from the detail screen's result or the favourite callback, and is
 * handed back to the caller on leaving.
 */
package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Log
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.ProductListAdapter
import com.talreRix.homepage.ProductListAdapter.FavoriteListener
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.BaseModel
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity

class FavouritesActivity : BaseActivity(), View.OnClickListener, FavoriteListener {
    var adapter: ProductListAdapter? = null
    lateinit var recyclerView: RecyclerView
    /**
     * Backs the adapter. It is replaced by a fresh list on each successful load and reused when
     * the view mode switches.
     */
    var products = ArrayList<ProductDescription>()
    var isListView: Boolean = false
    /**
     * setupViews replaces this before attaching it in either branch, so this first instance is
     * never attached.
     */
    var layoutManager = LinearLayoutManager(this)
    /**
     * -1 means no change has been reported. A favourite change here sets 0, and a product-detail
     * result may overwrite it with its own status.
     */
    var resultStatus: Int = -1

    override fun onBackPressed() {
        // Returns resultStatus to the caller under the status key with RESULT_OK, whatever
        // happened on this screen.
        setResult(RESULT_OK, intent.putExtra("status", resultStatus))
        super.onBackPressed()
    }

    fun loadFavourites() {
        val params = CommonParams.Builder()
                .add("person_id", Dependencies.getPersonId(this@FavouritesActivity))
                .add("session_token", Dependencies.getSessionToken(this@FavouritesActivity))
                .add("community_id", Keys.DeviceConst.deviceCode)
                .build()
        RestClient.getApiInterface(this@FavouritesActivity).getfavourite(params.map).enqueue(
            object : ResponseResolver<BaseModel>(this@FavouritesActivity, false, true) {


                override fun success(baseModel: BaseModel) {
                    val products = baseModel.toResponseModel(Array<ProductDescription>::class.java)
                    android.util.Log.d("hello", baseModel.message)

                    // An empty response shows the empty-state layout and hides the list, leaving
                    // the adapter as it was.
                    if (baseModel.toResponseModel(Array<ProductDescription>::class.java).size <= 0) {
                        (findViewById<View>(R.id.rlfavProductListing) as RelativeLayout).setVisibility(View.VISIBLE)
                        this@FavouritesActivity.recyclerView.setVisibility(View.GONE)
                    } else {
                        (findViewById<View>(R.id.rlfavProductListing) as RelativeLayout).setVisibility(View.GONE)
                        this@FavouritesActivity.recyclerView.setVisibility(View.VISIBLE)
                       this@FavouritesActivity.showProducts( products)
                    }
                }

                override fun failure(error: APIError) {
                    Utils.showToast(this@FavouritesActivity , error.message, Toast.LENGTH_SHORT)
                    Log.e("FavouritesActivity", error.toString())
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourites)
        // Only the exact config value "list" selects list mode, and any other value, including
        // null, gives the grid.
        val defaultBrowseView = "list" == Dependencies.getAppConfig(this).defaultBrowseView
        isListView = defaultBrowseView
        setupViews()
        setupClickListeners()
        Utils.hideKeyboard(this)
    }
    fun setupViews() {
        val pageTitle = findViewById<View>(R.id.tvHeading) as TextView
        pageTitle.text = getString(R.string.favouritescreen)

        recyclerView = findViewById(R.id.rvFavourites)
        // Each mode shows the icon for the other mode, so ivGrid appears in list mode and ivList
        // in grid mode.
        if (isListView) {
            layoutManager = LinearLayoutManager(this)
            recyclerView.layoutManager=layoutManager


            (findViewById<View>(R.id.ivGrid) as ImageView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.ivList) as ImageView).setVisibility(View.GONE)
        } else {
            layoutManager = GridLayoutManager(this, 2)
            recyclerView.layoutManager=layoutManager
            (findViewById<View>(R.id.ivGrid) as ImageView).setVisibility(View.GONE)
            (findViewById<View>(R.id.ivList) as ImageView).setVisibility(View.VISIBLE)
        }
        // The request starts only after the layout manager is set on the RecyclerView.
        loadFavourites()
    }

    fun setupClickListeners() {
        val llBack = findViewById<View>(R.id.llBacks) as RelativeLayout
        val ivGrid = findViewById<View>(R.id.ivGrid) as ImageView
        val ivList = findViewById<View>(R.id.ivList) as ImageView
        Utils.setClickListeners((this as View.OnClickListener), llBack, ivGrid, ivList)
    }

    fun showProducts(allProducts: Array<ProductDescription>) {
        val productList = ArrayList<ProductDescription>()
        for (eachProduct in allProducts) {
            productList.add(eachProduct)
        }
        products = productList
        // Item taps are resolved against productList by position and open product detail with
        // request code 7, which onActivityResult matches.
        adapter = ProductListAdapter(this, products, object : OnListItemSelectedListeners {
            override fun onListItemSelected(selectionMode: String, items: ArrayList<Any>?, position: Int) {
                val bundle = Bundle()
                val product = productList[position]
                bundle.putString("product_id", product.listingId.toString())
                bundle.putString("chekntent", "1")
                Transition.startActivityForResult(this@FavouritesActivity, ProductDetailActivity::class.java, 7, bundle, false)
            }
        }, "", isListView)
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBacks -> onBackPressed()
            R.id.ivList -> {
                isListView = true
                (findViewById<View>(R.id.ivGrid) as ImageView).setVisibility(View.VISIBLE)
                (findViewById<View>(R.id.ivList) as ImageView).setVisibility(View.GONE)
                layoutManager = LinearLayoutManager(this)
                recyclerView.layoutManager=layoutManager
                isListView = true
                // The adapter gets the current products with the new mode flag. Before the first
                // non-empty load the adapter is null and this call does nothing.
                adapter?.updateProducts(products, true)
            }
            R.id.ivGrid -> {
                isListView = false
                (findViewById<View>(R.id.ivGrid) as ImageView).setVisibility(View.GONE)
                (findViewById<View>(R.id.ivList) as ImageView).setVisibility(View.VISIBLE)
                layoutManager = GridLayoutManager(this, 2)
                recyclerView.layoutManager=layoutManager
                isListView = false
                adapter?.updateProducts(products, false)
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload when returning from the product detail screen
        if (resultCode == RESULT_OK && requestCode == 7) {
            if (data != null) {
                // A missing status extra gives -1, and the list is reloaded even when no data
                // intent comes back.
                resultStatus = data!!.getIntExtra("status", -1)
            }
            loadFavourites()
        }
    }

    override fun onFavouriteChanged() {
        // FavoriteListener callback that marks favourites as changed, so onBackPressed reports 0.
        resultStatus = 0
    }
}
