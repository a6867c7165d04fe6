/*
 * Shows the listings returned by getMyListings for the current session in a RecyclerView that
 * switches between a one-column list and a two-column grid. onCreate picks the starting mode from
 * the app config's default browse view, then loadListings fetches the data. showListings builds a
 * new ProductListAdapter and swaps between the content view and the empty-state view. Tapping an
 * item opens the product detail screen with request code 7. A RESULT_OK return carrying a
 * non-negative status stores that status and reloads the list, and the stored status goes back to
 * this screen's caller on back press.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.ProductListAdapter
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.BaseModel
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_my_listing.*

class MyListingActivity : BaseActivity() ,View.OnClickListener{


    // Null until the first successful load, so the toggle handlers' ?. calls change only the
    // layout manager before then.
    var adapter:ProductListAdapter?=null
    // True for the one-column list, false for the two-column grid; passed to the adapter when it
    // is built and on every toggle.
    var isListView:Boolean=false
    // Replaced in onCreate and on every toggle; a GridLayoutManager can be stored here because it
    // subclasses LinearLayoutManager.
    var layoutManager: LinearLayoutManager=LinearLayoutManager(this)
    // Last loaded listings, reused by the toggle handlers so switching modes needs no new request.
    var listings:ArrayList<ProductDescription> = ArrayList()
    // -1 means no status has come back from the detail screen; onBackPressed returns whatever
    // value is held.
    var resultStatus=-1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_listing)
        setClickListeners()
        // The comparison is exact and case-sensitive, so any value other than "list" starts in
        // grid mode.
        isListView= Dependencies.getAppConfig(this).defaultBrowseView.equals("list")
        if(isListView){
            layoutManager=LinearLayoutManager(this@MyListingActivity)
            rvMyListing.layoutManager=layoutManager
            // The visible icon is the one for switching to the other mode: list mode shows the
            // grid icon.
            ivGrid.visibility=View.VISIBLE
            ivList.visibility=View.GONE
        }
        else {
            layoutManager=GridLayoutManager(this@MyListingActivity,2)
            rvMyListing.layoutManager=layoutManager
            ivGrid.visibility=View.GONE
            ivList.visibility=View.VISIBLE

        }
        setHeadingText()
        loadListings()
    }
    // On a press outside the focused EditText, clears its focus and hides the keyboard; the event
    // is still dispatched normally afterwards.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Raw coordinates are screen-based, matching the global visible rect, so the test
                // holds wherever the field sits.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())){
                    v.clearFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 7 is the request code used when an item tap opens ProductDetailActivity.
        if (7 == requestCode&& resultCode == Activity.RESULT_OK) {
            // A missing status, or one below 0, leaves resultStatus and the list unchanged.
            if (data!!.hasExtra("status") && data.getIntExtra("status",-1)>=0)
            {
                resultStatus = data.getIntExtra("status",-1)
                loadListings()
            }

        }
    }

    override fun onBackPressed() {

        // Adds the status to this activity's own launching intent and returns that intent, so the
        // caller gets its original extras plus "status".
        intent.putExtra("status",resultStatus)
        setResult(Activity.RESULT_OK,intent)

        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> {
                onBackPressed()

            }
            R.id.ivList -> {
                isListView=true
                ivGrid.visibility=View.VISIBLE
                ivList.visibility=View.GONE

                layoutManager=LinearLayoutManager(this@MyListingActivity)
                rvMyListing.layoutManager=layoutManager
                // Reuses the stored listings with the new mode; the adapter object is kept.
                adapter?.updateProducts(listings,isListView)


            }
            R.id.ivGrid -> {
                isListView=false
                ivGrid.visibility=View.GONE
                ivList.visibility=View.VISIBLE

                layoutManager=GridLayoutManager(this@MyListingActivity,2)
                rvMyListing.layoutManager=layoutManager
                adapter?.updateProducts(listings,isListView)


            }
        }
    }




    // Copies the array into a new list, shows either the content or the empty view, and installs a
    // fresh adapter on every call.
    private fun showListings( listings:Array<ProductDescription>) {


        val listingList:ArrayList<ProductDescription> = ArrayList()
        for( listing in listings)
        {
            listingList.add(listing)
        }

        if(listingList.size>0){
            rlMyListingContent.visibility=View.VISIBLE
            rlNoProductListing.visibility=View.GONE
        }
        else{
            rlMyListingContent.visibility=View.GONE
            rlNoProductListing.visibility=View.VISIBLE

        }
        this.listings = listingList
        this.adapter = ProductListAdapter(this@MyListingActivity, listingList, object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, list: ArrayList<Any>?, position: Int) {
                var b=Bundle()
                // listingList is also the object stored in listings, which the toggle handlers
                // pass to updateProducts.
                b.putString("product_id",listingList[position].listingId.toString())
                b.putString("chekntent","1")
                Transition.openActivity(this@MyListingActivity,ProductDetailActivity::class.java,7,b,false)
            }
        }, "",isListView)

        rvMyListing.adapter=adapter
    }

    private fun loadListings() {


        val builder = CommonParams.Builder()
        builder.add("community_id", Keys.DeviceConst.deviceCode)
        builder.add("session_token", Dependencies.getSessionToken(this@MyListingActivity))
        val commonParams = builder.build()

        RestClient.getApiInterface(this@MyListingActivity).getMyListings(commonParams.map).enqueue(object : ResponseResolver<BaseModel>(this@MyListingActivity, true, true) {
            override fun success(baseModel: BaseModel) {
                // addresses holds the parsed body, an array of ProductDescription.
                val addresses = baseModel.toResponseModel(Array<ProductDescription>::class.java)
                Log.d("hello", baseModel.message)
                this@MyListingActivity.showListings( addresses)

            }

            override fun failure(error: APIError) {
                Utils.showToast(this@MyListingActivity, error.message, 0)
            }
        })
    }



    fun setHeadingText()
    {
        val tvHeading = this@MyListingActivity.findViewById<View>(R.id.tvHeading) as TextView
        tvHeading.text = getString(R.string.my_listings)
    }

    fun setClickListeners()
    {
        // Each cast must match the view type in the layout; all three views route their clicks to
        // onClick.
        val llBack = this@MyListingActivity.findViewById<View>(R.id.llBack) as RelativeLayout
        val ivGrid = this@MyListingActivity.findViewById<View>(R.id.ivGrid) as ImageView
        val ivList = this@MyListingActivity.findViewById<View>(R.id.ivList) as ImageView
        val views = arrayOf<View>(llBack, ivGrid, ivList)
        Utils.setClickListeners(this@MyListingActivity, *views)
    }

}
