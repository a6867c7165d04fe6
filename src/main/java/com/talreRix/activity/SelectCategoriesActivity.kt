/*
 * Shows one list passed in by the caller and hands the tapped entry back through setResult, then
 * closes. onCreate first reads the lists and the preselected ids from the intent extras, then
 * picks which list to show. Categories come first, subcategories next, and listing types
 * otherwise. Each branch builds its own adapter and its own result keys, so the caller must read
 * the keys that belong to the list it sent.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.product.raseel.R
import com.talreRix.adapters.SelectCategoriesAdapter
import com.talreRix.adapters.SubCategoriesAdapter
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.listeners.OnSubCategorySelected
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_select_categories.*

class SelectCategoriesActivity : BaseActivity() {
    // onCreate replaces each of these lists with the matching intent extra, so a missing extra
    // leaves the list null, and the null checks below use that to pick the branch.
    var categories: ArrayList<Category>? = ArrayList()
    var subCategories: ArrayList<Category>? = ArrayList()
    var listingTypes: ArrayList<ListingShape>? = ArrayList()
    // -1 means no current selection when the caller passed no id. The value is handed to the
    // adapter together with the list it belongs to.
    var categoryId = -1
    var listingId = -1
    var subCategoryId = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_categories)
        // A missing extra makes this cast yield null rather than throw, which lets the branches
        // below fall through to the next list.
        categories = intent.getSerializableExtra("catList") as ArrayList<Category>?
        listingTypes = intent.getParcelableArrayListExtra("ListingType")
        subCategories = intent.getSerializableExtra("subCatList") as ArrayList<Category>?
        categoryId = intent.getIntExtra("category_id", -1)
        subCategoryId = intent.getIntExtra("subcategory_id", -1)
        listingId = intent.getIntExtra("listing_id", -1)
        rvCategory.setLayoutManager(LinearLayoutManager(this))
        llBack.setOnClickListener {
            onBackPressed()
        }
        // If both catList and subCatList are present, only categories are shown. The final branch
        // requires the ListingType extra, because listingTypes is dereferenced with !! there.
        if (categories != null) {
            tvHeading.setText(getString(R.string.select_category))
            val selectCategoriesAdapter = SelectCategoriesAdapter(this, categories!!, object : OnListItemSelectedListeners {
                override fun onListItemSelected(selectedItem: String, data: ArrayList<Any>?, pos: Int) {
                    // The tapped item's id must be non-null. Example: tapping position 1 of a
                    // three-item list returns that item's id under category_id, the selected text
                    // under category and the item itself under category_data, then closes the
                    // screen.
                    categoryId = categories!![pos]?.id!!
                    setCategoryName(categories!![pos]?.name)
                    val bundle = Bundle()
                    bundle.putString("category", selectedItem)
                    bundle.putInt("category_id", categoryId)
                    bundle.putSerializable("category_data", categories!![pos])
                    val returnIntent = Intent()
                    returnIntent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }, categoryId)
            rvCategory.setAdapter(selectCategoriesAdapter)
        } else if (subCategories != null) {
            tvHeading.setText(getString(R.string.select_subcategory))
            val selectCategoriesAdapter = SelectCategoriesAdapter(this, subCategories!!, object : OnListItemSelectedListeners {
                override fun onListItemSelected(selectedItem: String, data: ArrayList<Any>?, pos: Int) {
                    // Same result shape as the category branch, but under the sub_category,
                    // subcategory_id and sub_category_data keys.
                    subCategoryId = subCategories!![pos]?.id!!
                    setSubCategoryName(subCategories!![pos]?.name)
                    val bundle = Bundle()
                    bundle.putString("sub_category", selectedItem)
                    bundle.putInt("subcategory_id", subCategoryId)
                    bundle.putSerializable("sub_category_data", subCategories!![pos])
                    val returnIntent = Intent()
                    returnIntent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }, subCategoryId)
            rvCategory.setAdapter(selectCategoriesAdapter)
        } else {
            tvHeading.setText(getString(R.string.select_listing_type))
            val selectCategoriesAdapter = SubCategoriesAdapter(this, listingTypes!!, object : OnSubCategorySelected {
                override fun onSubCategorySelected(subCategoryName: String, data: ArrayList<ListingShape>, pos: Int) {
                    // Only the name and the ListingShape itself are returned. listingId is not
                    // updated here, unlike the id fields in the other two branches.
                    val bundle = Bundle()
                    bundle.putString("listing_type", subCategoryName)
                    bundle.putParcelable("listing_type_data", listingTypes!![pos])
                    val returnIntent = Intent()
                    returnIntent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }, listingId)
            rvCategory.setAdapter(selectCategoriesAdapter)
        }
    }

    fun setSubCategoryName(subCategoryName: String?) {}
    fun setCategoryName(categoryName: String?) {}
}
