/*
 * Runs the listing filter screen: it loads a category tree, lets the user pick a category,
 * subcategory, listing type, price range and custom-field values, and returns the matching listing
 * query. Every pick is kept as an isFilterApplied flag on the objects in the categories list, not
 * in separate fields. That list is either restored from Dependencies or fetched from the server
 * and padded with "All" entries. It must be saved through Dependencies before AllCategories opens,
 * because the picker flags the saved copy, and it is read back afterwards. showFilters redraws the
 * screen from the flags; applyFilter walks the same flags to build the parameter map and an
 * AppliedFilterModel, saves both and finishes.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Log
import com.talreRix.Utility.Transition
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.ListingCustomField
import com.talreRix.models.AppConfig.ListingShape
import com.talreRix.models.BaseModel
import com.talreRix.models.appliedFilterModel.AppliedFilterModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_filter.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Opened by HomeActivity for request 2 with "is_filter_applied", "lat" and "lang". It shows the
 * community's active filters from api/v2/get_active_filters: category, subcategory and listing
 * type (each picked in AllCategories in filter mode), a price range and the searchable custom
 * fields of the picked category. Apply returns "filter_map_data", the whole get_listing parameter
 * map, with the picked category's "banner_url" and "banner_redirecturl". Clear returns no map,
 * which HomeActivity takes as the filter being removed.
 *
 * Index 0 of the category list, of each subcategory list and of each listing shape list is an
 * "All" entry without an id, as the AllCategories adapters expect. An "All" pick sends no id.
 */
class FilterActivity : BaseActivity(), View.OnClickListener {

    /**
     * The tree whose isFilterApplied flags hold every pick. It is replaced by the copy read back
     * from Dependencies after each picker returns, so a change kept only here is lost unless it is
     * saved first.
     */
    private var categories: ArrayList<Category>? = null
    /**
     * Parsed from the "lat" extra. A missing or unparsable value stays 0.0, which applyFilter
     * treats as no location.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Rebuilt by showCustomFields on every redraw. applyFilter copies the typed bounds back onto
     * their fields from these editors, so only fields whose editors are on screen get updated.
     */
    private val numericInputs = ArrayList<Triple<ListingCustomField, EditText, EditText>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        // For example, "24.7" gives 24.7, while "abc" or an absent extra gives 0.0.
        latitude = intent.getStringExtra("lat")?.toDoubleOrNull() ?: 0.0
        longitude = intent.getStringExtra("lang")?.toDoubleOrNull() ?: 0.0
        // Compared with true, so a null setting hides the price section; applyFilter reads prices
        // only while the section is visible.
        if (Dependencies.getAppConfig(this).showPriceFilter == true) {
            llPriceFilter.visibility = View.VISIBLE
        } else {
            llPriceFilter.visibility = View.GONE
        }
        Utils.setClickListeners(
            this, llBack, llFilterCategory, llSubCategory, llFilterListingType,
            btnClearFilter, btnSaveFilter
        )

        // A filter that is still applied reopens with its saved picks; otherwise the filters are
        // loaded fresh, with nothing picked.
        val savedFilters = Dependencies.getActiveFilters()
        // Both conditions are needed: the flag without saved filters, or saved filters with the
        // flag false, both fall through to a fresh load from the server.
        if (intent.getBooleanExtra("is_filter_applied", false) && !savedFilters.isNullOrEmpty()) {
            categories = savedFilters
            val appliedFilter: AppliedFilterModel? = Dependencies.getAppliedFilterModel(this)
            // Only positive prices are shown again; a saved 0 leaves the field empty.
            if (appliedFilter != null && appliedFilter.priceMin > 0) {
                etPriceFilter.setText(appliedFilter.priceMin.toString())
            }
            if (appliedFilter != null && appliedFilter.priceMax > 0) {
                etPriceFilterMax.setText(appliedFilter.priceMax.toString())
            }
            showFilters()
        } else {
            loadActiveFilters()
        }
    }

    private fun loadActiveFilters() {
        // These are the same three identity parameters that applyFilter puts in the result map.
        val params = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
            .build()
        RestClient.getApiInterface(this).getActiveFilters(params.map).enqueue(object :
            ResponseResolver<BaseModel>(this, true, true) {
            override fun success(baseModel: BaseModel) {
                // The response is read as a plain array of categories; the "All" entries are added
                // afterwards.
                val response = baseModel.toResponseModel(Array<Category>::class.java)
                categories = withAllEntries(ArrayList(response.toList()))
                // Saved at once so the pickers, which read the saved filters, see the list with
                // its "All" entries.
                Dependencies.saveActiveFilters(this@FilterActivity, categories)
                showFilters()
            }

            override fun failure(error: APIError) {
                // On failure categories stays null and showFilters does not run. Apply then finds
                // no pick and sends only the identity, price and location parameters.
                Log.e("FilterActivity", error.message)
            }
        })
    }

    /**
     * Mutates the parsed list in place. For example, a category with shapes [A, B] and
     * subcategories S1 (no shapes) and S2 (shapes [C]) ends with shapes [All, A, B], S1 with [All,
     * A, B], S2 with [All, C] and subcategories [All, S1, S2]. The list itself gains "All
     * categories" at index 0.
     */
    private fun withAllEntries(list: ArrayList<Category>): ArrayList<Category> {
        for (category in list) {
            val subcategories: ArrayList<Category>? = category.subcategory
            // A category without subcategories gets no subcategory "All" entry, so showFilters
            // hides the subcategory row for it.
            if (subcategories != null && subcategories.isNotEmpty()) {
                // A subcategory without listing shapes of its own offers its category's.
                for (subcategory in subcategories) {
                    if (subcategory.listingShapes.isNullOrEmpty()) {
                        // category.listingShapes is still the server list here, because the
                        // category's own "All" shape is added only after this loop; reversing the
                        // order would give subcategories two "All" entries.
                        subcategory.listingShapes = withAllShape(category.listingShapes)
                    } else {
                        subcategory.listingShapes = withAllShape(subcategory.listingShapes)
                    }
                }
                val allSubcategories = Category()
                allSubcategories.name = getString(R.string.all)
                allSubcategories.listingShapes = withAllShape(category.listingShapes)
                subcategories.add(0, allSubcategories)
            }
            category.listingShapes = withAllShape(category.listingShapes)
        }
        val allCategories = Category()
        allCategories.name = getString(R.string.all_categories)
        // The "All categories" entry holds only the "All" shape, so picking it hides the listing
        // type row.
        allCategories.listingShapes = withAllShape(null)
        list.add(0, allCategories)
        return list
    }

    /**
     * Copies the shapes, so that a category and its subcategories never share one shape's flags.
     */
    private fun withAllShape(shapes: ArrayList<ListingShape>?): ArrayList<ListingShape> {
        val list = ArrayList<ListingShape>()
        val allShapes = ListingShape()
        allShapes.name = getString(R.string.all)
        list.add(allShapes)
        if (shapes != null) {
            for (shape in shapes) {
                // The Gson round trip builds a new object for each shape. The "All" shape added
                // above has no id.
                list.add(Gson().fromJson(Gson().toJson(shape), ListingShape::class.java))
            }
        }
        return list
    }

    private fun appliedCategory(): Category? {
        // The first flagged entry wins. When nothing is flagged the result is null, and callers
        // treat that as all categories.
        return categories?.firstOrNull { it.isFilterApplied }
    }

    private fun appliedSubCategory(category: Category?): Category? {
        return category?.subcategory?.firstOrNull { it.isFilterApplied }
    }

    private fun appliedShape(category: Category?): ListingShape? {
        return category?.listingShapes?.firstOrNull { it.isFilterApplied }
    }

    /**
     * A picked subcategory brings its own fields (the server gives one without fields its
     * category's); "All" takes the category's.
     */
    private fun customFieldsOf(category: Category?, subCategory: Category?): List<ListingCustomField> {
        // The "All" subcategory has no id, so picking it falls back to the category's fields.
        val owner = if (subCategory?.id != null) subCategory else category
        // Only fields with searchFilter set are offered. With no owner the list is empty, which
        // clears the field section.
        return owner?.listingCustomFields?.filter { it.searchFilter } ?: ArrayList()
    }

    private fun showFilters() {
        val category = appliedCategory()
        val subCategory = appliedSubCategory(category)
        // Listing shapes come from the picked subcategory when there is one; its list already
        // includes an "All" entry from withAllEntries.
        val shapeOwner = subCategory ?: category
        etFilterCategory.text = category?.name ?: getString(R.string.all_categories)
        // After withAllEntries, a category that has subcategories holds at least two entries:
        // "All" plus a real one.
        if (category != null && category.subcategory.isNotEmpty()) {
            llSubCategory.visibility = View.VISIBLE
        } else {
            llSubCategory.visibility = View.GONE
        }
        etSubCategory.text = subCategory?.name ?: getString(R.string.all)
        // Only the "All" entry means there is no listing type to pick.
        if ((shapeOwner?.listingShapes?.size ?: 0) > 1) {
            llFilterListingType.visibility = View.VISIBLE
        } else {
            llFilterListingType.visibility = View.GONE
        }
        // Shows "All" when no shape is flagged.
        etFilterListingType.text = appliedShape(shapeOwner)?.name ?: getString(R.string.all)
        // Called after every pick, so the editors are rebuilt. Numbers typed but not yet applied
        // are not copied to the fields and are lost.
        showCustomFields(customFieldsOf(category, subCategory))
    }

    /**
     * Option fields show a check box per option, numeric fields a minimum and a maximum. The
     * choices are kept on the fields themselves, so they are saved with the active filters.
     */
    private fun showCustomFields(fields: List<ListingCustomField>) {
        // Both are cleared together so numericInputs always matches the editors on screen.
        llCustomFieldFilterContent.removeAllViews()
        numericInputs.clear()
        for (field in fields) {
            val title = TextView(this)
            title.text = field.name
            title.setPadding(0, 24, 0, 8)
            llCustomFieldFilterContent.addView(title)
            // Any type other than "NumericField" is drawn as options. A field with no options
            // shows its title alone.
            if (field.type == "NumericField") {
                val row = LinearLayout(this)
                row.orientation = LinearLayout.HORIZONTAL
                // Saved bounds are shown again only when the field is flagged as applied.
                val min = numericInput(R.string.minimum, if (field.isFilterApplied) field.filterMin else null)
                val max = numericInput(R.string.maximum, if (field.isFilterApplied) field.filterMax else null)
                row.addView(min, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(max, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                llCustomFieldFilterContent.addView(row)
                numericInputs.add(Triple(field, min, max))
            } else {
                for (option in field.customFieldOptions ?: ArrayList()) {
                    val checkBox = CheckBox(this)
                    checkBox.text = option.title
                    checkBox.isChecked = option.isFilterApplied
                    // Each check box writes straight to its option's flag, which is saved with
                    // categories on apply or when a picker opens.
                    checkBox.setOnCheckedChangeListener { _, checked -> option.isFilterApplied = checked }
                    llCustomFieldFilterContent.addView(checkBox)
                }
            }
        }
    }

    private fun numericInput(hint: Int, value: Double?): EditText {
        val input = EditText(this)
        // Accepts decimals but has no sign flag, so a negative bound cannot be typed.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        input.setHint(hint)
        if (value != null) {
            // For example, 5.0 is shown as "5.0".
            input.setText(value.toString())
        }
        return input
    }

    /**
     * Turns null into an empty string, so the banner checks below only need isNotEmpty.
     */
    private fun textOf(value: String?): String {
        return value ?: ""
    }

    /**
     * The map carries the ids and session itself, because HomeActivity sends it in place of its
     * own parameters.
     */
    private fun applyFilter() {
        // Runs first so the flags and bounds on the fields are current before the custom-field
        // loop reads them. For example, min "10" and an empty max give filterMin 10.0, filterMax
        // null and the flag true.
        for ((field, min, max) in numericInputs) {
            field.filterMin = min.text.toString().toDoubleOrNull()
            field.filterMax = max.text.toString().toDoubleOrNull()
            field.isFilterApplied = field.filterMin != null || field.filterMax != null
        }
        val builder = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
        val appliedFilter = AppliedFilterModel()
        var bannerUrl = ""
        var bannerRedirectUrl = ""

        val category = appliedCategory()
        val subCategory = appliedSubCategory(category)
        val categoryId = category?.id
        val subCategoryId = subCategory?.id
        // An "All" category has no id, so no category is sent and both banners stay empty.
        if (category != null && categoryId != null) {
            appliedFilter.categoriesID = arrayListOf(categoryId)
            bannerUrl = textOf(category.banner_url)
            bannerRedirectUrl = textOf(category.banner_redirection_url)
            if (subCategory != null && subCategoryId != null) {
                appliedFilter.subcategoryID = arrayListOf(subCategoryId)
                // A real subcategory id takes the place of the category id under "category_ids";
                // only one of the two is ever sent.
                builder.add("category_ids", subCategoryId)
                // The subcategory's banner replaces the category's only when it is non-empty, and
                // its redirect URL comes with it even if that is empty.
                if (textOf(subCategory.banner_url).isNotEmpty()) {
                    bannerUrl = textOf(subCategory.banner_url)
                    bannerRedirectUrl = textOf(subCategory.banner_redirection_url)
                }
            } else {
                builder.add("category_ids", categoryId)
            }
        }
        // True when no category or the "All" entry is picked.
        appliedFilter.isAllcategoryFilterApplied = categoryId == null
        appliedFilter.isAllSubcategoryFilterApplied = subCategoryId == null

        // Reads shapes from the same owner whose shape showFilters displays.
        val shapeId = appliedShape(subCategory ?: category)?.id
        appliedFilter.isAllListingShapeFilterApplied = shapeId == null
        if (shapeId != null) {
            appliedFilter.listingShapeID = arrayListOf(shapeId)
            builder.add("listing_shape_ids", shapeId)
        }

        if (llPriceFilter.visibility == View.VISIBLE) {
            // Whole numbers only: "10.5" parses to null and is left out.
            val priceMin = etPriceFilter.text.toString().toLongOrNull()
            val priceMax = etPriceFilterMax.text.toString().toLongOrNull()
            if (priceMin != null) {
                appliedFilter.priceMin = priceMin
                builder.add("price_min", priceMin)
            }
            if (priceMax != null) {
                appliedFilter.priceMax = priceMax
                builder.add("price_max", priceMax)
            }
        }

        // {"<field id>": [option ids]} for option fields, {"<field id>": {"min": x, "max": y}}
        // for numeric fields.
        val customFields = JSONObject()
        appliedFilter.customFieldMap = LinkedHashMap()
        appliedFilter.customFieldMapValue = ArrayList()
        // Uses the same field list that showCustomFields drew.
        for (field in customFieldsOf(category, subCategory)) {
            // Fields without an id are skipped entirely.
            val fieldId = field.id ?: continue
            if (field.type == "NumericField") {
                if (field.isFilterApplied) {
                    val range = JSONObject()
                    field.filterMin?.let { range.put("min", it) }
                    field.filterMax?.let { range.put("max", it) }
                    // For example, field 7 with only a minimum of 10.0 gives "7": {"min": 10.0}.
                    customFields.put(fieldId.toString(), range)
                    appliedFilter.customFieldMapValue!!.add(field)
                }
            } else {
                val optionIds = ArrayList<Int>()
                field.customFieldOptions?.forEach { option ->
                    val optionId = option.id
                    // Checked options without an id are never sent.
                    if (option.isFilterApplied && optionId != null) optionIds.add(optionId)
                }
                if (optionIds.isNotEmpty()) {
                    // For example, checked options 3 and 5 of field 4 give "4": [3, 5].
                    customFields.put(fieldId.toString(), JSONArray(optionIds))
                    appliedFilter.customFieldMap!![fieldId] = optionIds
                }
            }
        }
        if (customFields.length() > 0) {
            // Sent as one JSON string, and only when at least one field contributes.
            builder.add("custom_fields", customFields.toString())
        }

        // Both coordinates must be non-zero; a zero in either one drops the location.
        if (latitude != 0.0 && longitude != 0.0) {
            builder.add("latitude", latitude)
            builder.add("longitude", longitude)
        }

        appliedFilter.banner_url = bannerUrl
        appliedFilter.banner_redierect_url = bannerRedirectUrl
        // Saving the flags lets the next open with "is_filter_applied" restore these picks.
        Dependencies.saveActiveFilters(this, categories)
        Dependencies.saveAppliedFilter(this, appliedFilter)

        val returnIntent = Intent()
        returnIntent.putExtra("filter_map_data", builder.build().map)
        returnIntent.putExtra("banner_url", bannerUrl)
        returnIntent.putExtra("banner_redirecturl", bannerRedirectUrl)
        setResult(Activity.RESULT_OK, returnIntent)
        Transition.finish(this)
    }

    private fun clearFilter() {
        // Null active filters make the next open load from the server. The empty
        // AppliedFilterModel replaces the saved prices and picks.
        Dependencies.saveActiveFilters(this, null)
        Dependencies.saveAppliedFilter(this, AppliedFilterModel())
        // RESULT_OK with no "filter_map_data" extra.
        setResult(Activity.RESULT_OK, Intent())
        Transition.finish(this)
    }

    private fun openPicker(requestCode: Int, mode: String?) {
        // The pickers read and flag the saved active filters.
        Dependencies.saveActiveFilters(this, categories)
        // The mode key tells AllCategories which list to show; the category picker gets none.
        val bundle = Bundle()
        bundle.putBoolean("is_filter_activity", true)
        if (mode != null) {
            bundle.putBoolean(mode, true)
        }
        Transition.transitForResult(this, AllCategories::class.java, requestCode, bundle)
    }

    override fun onClick(v: View?) {
        // Request codes 1 to 3 return through onActivityResult, where only code 1 needs extra
        // handling.
        when (v?.id) {
            R.id.llBack -> onBackPressed()
            R.id.llFilterCategory -> openPicker(1, null)
            R.id.llSubCategory -> openPicker(2, "is_sub_categories")
            R.id.llFilterListingType -> openPicker(3, "is_listing_type")
            R.id.btnClearFilter -> clearFilter()
            R.id.btnSaveFilter -> applyFilter()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves categories untouched.
        if (resultCode != Activity.RESULT_OK) return
        // Reloaded because the picker flagged its pick on the saved copy, not on this list.
        categories = Dependencies.getActiveFilters()
        if (requestCode == 1) {
            // The category picker leaves the subcategory flags of other categories as they were:
            // they are cleared, so only the picked category's subcategory counts.
            for (category in categories ?: ArrayList()) {
                if (!category.isFilterApplied) {
                    for (subCategory in category.subcategory) {
                        subCategory.isFilterApplied = false
                    }
                }
            }
            // Saved again so the next picker sees the cleared flags.
            Dependencies.saveActiveFilters(this, categories)
        }
        // Runs for every accepted picker result, which also rebuilds the custom field editors.
        showFilters()
    }
}
