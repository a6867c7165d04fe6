/*
 * Lets the user pick one category, subcategory or listing type, and returns the picked name to the
 * caller as an activity result. Intent extras choose which of the three lists is shown.
 * setupCategoryList reads the active filters from Dependencies, picks the list to show, and wires
 * an adapter whose callback builds the result Bundle and finishes. In listing-type mode the
 * callback also rewrites the filter flags and saves the active filters before returning. Back,
 * whether by key or the llBack row, clears the selection flags in the stored app config and
 * finishes without a result.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.adapters.AllCategoriesAdapter
import com.talreRix.adapters.AllListingTypeAdapter
import com.talreRix.adapters.AllSubCategoriesAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.listeners.OnSubCategorySelected
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_all_categories.*

class AllCategories : BaseActivity(), View.OnClickListener {
    // Subcategory list shown in subcategory mode; it starts null and is replaced by an empty list
    // in setupCategoryList before the search.
    private var subCategories: ArrayList<Category>? = null
    // Read from the "is_filter_activity" extra and handed to every adapter; it is false when the
    // extra is absent.
    private var filterActivity = false
    // Listing shapes shown in listing-type mode; the adapter callback overwrites it through
    // setListingShapes2 and the refresh loop reads it back through getListingShapes2.
    private var listingShapes: ArrayList<ListingShape>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_categories)
        // Must run before setupCategoryList so the adapters receive the flag from the intent
        // rather than the default false.
        readFilterFlag()
        setupBackButton()
        setupHeading()
        setupCategoryList()
    }

    fun readFilterFlag() {
        filterActivity = intent.getBooleanExtra("is_filter_activity", false)
    }

    // Clears isSelected on every category in the app config and on each of its listing shapes,
    // then saves the config; the active filters are not touched. With no categories it skips
    // saving and just finishes, and because no result is set the caller sees a cancelled result.
    override fun onBackPressed() {
        val config = Dependencies.getAppConfig(this)

        if (config.categories != null) {
            val size = config.categories!!.size
            // With size 0 the range 0..-1 is empty, so the loop body never runs.
            for (i in 0..(size-1) ) {
                config.categories!![i].isSelected = false

                // Expects every category to carry a non-null listingShapes list, since the !!
                // throws otherwise.
                val shapeSize = config.categories!![i].listingShapes!!.size
                for (j in 0..(shapeSize-1)) {
                    config.categories!![i].listingShapes!![j].isSelected = false
                }

            }
            Dependencies.saveAppConfig(this, config)
        }
        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBack ->
                onBackPressed()
        }
    }

    fun setupBackButton() {
        Utils.setClickListeners(this, llBack)
    }

        // Chooses the heading from the same extras that select the list mode; with neither extra
        // set, the category heading is shown.
        fun setupHeading() {
        if (intent.getBooleanExtra("is_sub_categories", false)) {
            tvHeading.text = getString(R.string.select_subcategory)
        } else if (intent.getBooleanExtra("is_listing_type", false)){
            tvHeading.text = getString(R.string.select_listing_type)
        } else {
            tvHeading.text = getString(R.string.select_categorie)
        }
    }

    fun setupCategoryList() {
        val isSubCategories = intent.getBooleanExtra("is_sub_categories", false)
        val isListingType = intent.getBooleanExtra("is_listing_type", false)
        subCategories = ArrayList()
        listingShapes =ArrayList()
        // Listing-type mode is checked first: when it is set, the subcategory extra is ignored and
        // the method returns after wiring this adapter.
        if (isListingType) {
            val bundle = Bundle()
            rvCategory.layoutManager =
                    LinearLayoutManager(this)

            val categoryList: ArrayList<Category>? = Dependencies.getActiveFilters()!!
            val size = categoryList!!.size
            // Finds the first category that is selected or has a filter applied. If it has
            // subcategories, the shapes come from the first subcategory there that is also
            // selected or filter-applied; if none matches, the search moves on to the next
            // category. If nothing matches at all, listingShapes stays the empty list set above.
            for (i in 0..(size-1)) {


                if(categoryList!![i]?.subcategory!=null &&categoryList!![i]?.subcategory!!.isNotEmpty()){


                    val len = categoryList!![i]?.subcategory!!.size
                    var isTrue = false;
                    for (j in 0..(len -1) ) {
                        if((categoryList!![i]?.isSelected!! || categoryList!![i]?.isFilterApplied!!) && (categoryList!![i]?.subcategory!![j].isSelected || categoryList!![i]?.subcategory!![j].isFilterApplied))
                        {
                            listingShapes = categoryList!![i]?.subcategory!![j].listingShapes
                            isTrue =true
                            break
                        }
                    }

                    // Stops the outer search only when a subcategory matched; otherwise later
                    // categories are still checked.
                    if(isTrue)
                    {
                        break
                    }

                }
                else{
                    if(categoryList!![i]?.isSelected!! || categoryList!![i]?.isFilterApplied!!)
                    {
                        listingShapes = categoryList!![i]?.listingShapes
                        break
                    }
                }


            }
            val adapter =
                    AllListingTypeAdapter(
                            this,
                            listingShapes!!,
                            object : OnSubCategorySelected {
                                // Runs when a listing type is picked. It stores the adapter's
                                // list, reloads the active filters, marks only position pos as
                                // filter-applied in the lists it reaches, and writes the stored
                                // list back into the matched subcategory or category. It then
                                // saves and returns the name under "listing_type".
                                override fun onSubCategorySelected(name: String, list: ArrayList<ListingShape>,pos:Int) {
                                    setListingShapes2(list as ArrayList<ListingShape>?)


                                    // refresh categories
                                    val categoryList = Dependencies.getActiveFilters()


                                    // Walks the categories with the same selection rule as the
                                    // search above, so the stored list goes back to the place it
                                    // was read from.
                                    val size = categoryList!!.size
                                    for (i in 0..(size - 1)) {

                                        if(categoryList?.get(i)?.subcategory!=null &&categoryList?.get(i)?.subcategory!!.isNotEmpty()) {

                                            val len = categoryList?.get(i)?.subcategory!!.size
                                            var isTrue = false;
                                            for (j in 0..(len - 1)) {

                                                val lenght =categoryList[i]?.subcategory!![j].listingShapes!!.size

                                                // Clears every shape's flag on each pass and, when
                                                // the subcategory has a filter applied, sets the
                                                // flag at pos. With three shapes and pos 1, the end
                                                // state is false, true, false, because index 1 is
                                                // set again after its own reset. pos must be a valid
                                                // index in every list reached here.
                                                for(k in 0..(lenght-1)){
                                                    categoryList[i]?.subcategory!![j].listingShapes!![k].isFilterApplied =false
                                                    if(categoryList[i]?.subcategory!![j].isFilterApplied){
                                                        categoryList[i]?.subcategory!![j].listingShapes!![pos].isFilterApplied=true
                                                    }
                                                }



                                                // The matching subcategory gets the list kept from
                                                // the adapter; the break leaves the flags of later
                                                // subcategories untouched.
                                                if ((categoryList[i]?.isSelected!! || categoryList[i]?.isFilterApplied!!) && ((categoryList[i]?.subcategory!![j].isSelected ) || categoryList[i]?.subcategory!![j].isFilterApplied)) {
                                                    categoryList?.get(i)?.subcategory!![j].listingShapes = getListingShapes2()
                                                    isTrue = true
                                                    break
                                                }

                                            }

                                            if (isTrue) {
                                                break
                                            }

                                        }
                                        else{


                                            // For a category without subcategories, the same reset
                                            // runs on the category's own listing shapes, keyed on
                                            // the category's isFilterApplied.
                                            val lenght =categoryList[i]?.listingShapes!!.size

                                            for(k in 0..(lenght-1)){
                                                categoryList[i]!!.listingShapes!![k].isFilterApplied =false
                                                if(categoryList[i]?.isFilterApplied!!){
                                                    categoryList[i]?.listingShapes!![pos].isFilterApplied=true
                                                }
                                            }


                                            if (categoryList[i]?.isSelected!!  || categoryList[i]?.isFilterApplied!!) {

                                                categoryList?.get(i)?.listingShapes =
                                                        getListingShapes2()
                                                break
                                            }
                                        }
                                    }


                                    refreshCategories(categoryList)
                                    // Persists the changed flags so later reads of
                                    // getActiveFilters see them.
                                    Dependencies.saveActiveFilters(this@AllCategories,categoryList)


                                    //refresh ends

                                    bundle.putString("listing_type", name)
                                    // The Bundle is created once per mode and captured by the
                                    // callback, so the result carries only the key set in that
                                    // callback.
                                    val returnIntent = Intent()
                                    returnIntent.putExtras(bundle)
                                    setResult(Activity.RESULT_OK, returnIntent)
                                    finish()
                                }
                            },
                            filterActivity
                    )
            rvCategory.adapter = adapter
            return
        }
        else if (isSubCategories) {
            val bundle = Bundle()
            rvCategory.layoutManager =
                    LinearLayoutManager(this)

            // Subcategory mode shows the subcategories of the first category that is selected or
            // has a filter applied. The == true checks treat null flags as false. If none matches,
            // subCategories stays the empty list.
            val categoryList: ArrayList<Category>? = Dependencies.getActiveFilters()!!
            val size = categoryList!!.size
            for (i in 0..(size-1)) {
                if (categoryList!![i]?.isSelected == true || categoryList!![i]?.isFilterApplied == true) {
                    subCategories = categoryList!![i]?.subcategory
                    break
                }
            }
            val adapter =
                AllSubCategoriesAdapter(
                    this,
                    subCategories!!,
                    object : OnListItemSelectedListeners {
                        override fun onListItemSelected(
                            name: String,
                            list: ArrayList<Any>?,
                            pos: Int
                        ) {
                            // Returns the chosen subcategory name under the "sub_category" key and
                            // closes the screen.
                            bundle.putString("sub_category", name)
                            val returnIntent = Intent()
                            returnIntent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    },
                    filterActivity
                )
            rvCategory.adapter = adapter
        } else {
            val bundle = Bundle()
            // Category mode lists every active-filter category; a null list throws at the !!
            // below.
            val categoryList: ArrayList<Category>? = Dependencies.getActiveFilters()
            rvCategory.layoutManager =
                    LinearLayoutManager(this)

            val adapter =
                AllCategoriesAdapter(
                    this,
                    categoryList!!,
                    object : OnListItemSelectedListeners {
                        override fun onListItemSelected(
                            name: String,
                            list: ArrayList<Any>?,
                            pos: Int
                        ) {
                            // Returns the chosen category name under the "category" key.
                            bundle.putString("category", name)
                            val returnIntent = Intent()
                            returnIntent.putExtras(bundle)
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    },
                    filterActivity
                )
            rvCategory.adapter = adapter
        }
    }

    fun refreshCategories(list: ArrayList<Category>?) {
    }

    // Accessors for listingShapes used by the listing-type callback, which runs inside an
    // anonymous object.
    fun getListingShapes2(): ArrayList<ListingShape>? {
        return this.listingShapes
    }

    public fun setListingShapes2(listingShapes:ArrayList<ListingShape>?){
        this.listingShapes= listingShapes
    }

    // On a touch down outside the focused EditText, clears its focus and hides the soft keyboard;
    // the event is then dispatched normally either way. The field's bounds come from
    // getGlobalVisibleRect and are compared with the raw screen coordinates of the touch.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action === MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm: InputMethodManager = getSystemService(
                            INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


}
