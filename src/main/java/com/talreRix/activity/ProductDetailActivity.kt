/*
 * Shows one listing and lets a visitor favourite it, book it, contact the host and comment, and
 * lets the owner or an admin edit, close or delete it. onCreate first draws any passed
 * ProductDescription through showProduct. loadProductDetails then fetches the listing and calls
 * showProduct again, so every section must rebuild itself on each call. productDescription and
 * listingId are the state that later requests read. resultStatus collects what happened, and
 * onBackPressed hands it to the opener. Every comment request ends in onCommentRemoved, which
 * stores the full list on the listing and shows only the first few.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.CustomView.ProductDetailCustomView.CustomFieldCheckBox
import com.talreRix.CustomView.ProductDetailCustomView.CustomFieldDateView
import com.talreRix.CustomView.ProductDetailCustomView.CustomFieldNumericView
import com.talreRix.CustomView.ProductDetailCustomView.CustomFieldTextView
import com.talreRix.Utility.Transition
import com.talreRix.adapters.CommentAdapter
import com.talreRix.appdata.Codes
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.dialog.AllCommentFragment
import com.talreRix.dialog.MultiDialogWithListAndRadioButton
import com.talreRix.homepage.MyCustomPagerAdapter
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.listeners.OnEditoptionSelectedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.BaseModel
import com.talreRix.models.ImageListItem
import com.talreRix.models.localModels.EditModel
import com.talreRix.models.product.Comment
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import java.util.Timer

/**
 * Shows one listing. Opened for a result with "product_id" (the listing id as a String) and, when
 * the opener already holds it, "product_detail" (its ProductDescription, shown at once while
 * api/v2/get_listing_details loads the full one).
 *
 * On back it returns RESULT_OK with "status" (Codes.PostEditEvent): EDIT after a favourite toggle
 * or an edit, with the current listing under "favlist"; DELETE after the owner closed or deleted
 * the listing, so that the opening list drops it; UNCHANGED otherwise.
 */
class ProductDetailActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Request code for EditListingActivity. onActivityResult reloads the listing only when
         * this code comes back with RESULT_OK.
         */
        private const val EDIT_LISTING_REQUEST = 12

        /**
         * How many comments the detail screen lists; the rest are behind "view all".
         */
        private const val SHOWN_COMMENTS = 4

        /**
         * The listing the activity shows. Read by the slideshow tick, which runs only after the
         * listing is shown.
         */
        @JvmStatic
        fun getProductDescription(activity: ProductDetailActivity): ProductDescription {
            return activity.productDescription!!
        }
    }

    /**
     * Stays null until showProduct first runs. Most action handlers return early while it is null.
     * The slideshow tick reads it through getProductDescription.
     */
    var productDescription: ProductDescription? = null
    /**
     * Sent as listing_id by every request. A missing or non-numeric "product_id" gives 0: "42"
     * gives 42, while "abc" gives 0. showProduct replaces it with the listing's own id when the
     * response carries one.
     */
    private var listingId = 0
    /**
     * Read only by onBackPressed. A favourite toggle or a successful edit raises it to EDIT, and a
     * close or delete raises it to DELETE. Nothing sets it back to UNCHANGED.
     */
    private var resultStatus = Codes.PostEditEvent.UNCHANGED
    /**
     * Non-null only while a slideshow of two or more images is scheduled.
     */
    private var slideshowTimer: Timer? = null
    /**
     * Built by the first onCommentRemoved call and reused afterwards, so later lists go through
     * setComments instead of a new adapter.
     */
    private var commentAdapter: CommentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)
        listingId = intent.getStringExtra("product_id")?.toIntOrNull() ?: 0
        setupClickListeners()

        findViewById<RecyclerView>(R.id.rvReview).layoutManager = LinearLayoutManager(this)
        // The comment list does not take part in nested scrolling with its parent.
        findViewById<RecyclerView>(R.id.rvReview).isNestedScrollingEnabled = false

        // The passed copy fills the screen at once. loadProductDetails still runs either way and
        // redraws from the server's answer. Without a passed copy, the screen stays empty and
        // productDescription stays null until that answer arrives.
        val passedProduct = intent.getSerializableExtra("product_detail") as ProductDescription?
        if (passedProduct != null) {
            showProduct(passedProduct)
        }
        loadProductDetails()
    }

    private fun setupClickListeners() {
        // Registers this activity as the single listener for the seven views that onClick
        // dispatches on.
        Utils.setClickListeners(
            this,
            findViewById<RelativeLayout>(R.id.llBack),
            findViewById<RelativeLayout>(R.id.rl_Cheklikeunlike),
            findViewById<ImageView>(R.id.menuDot),
            findViewById<Button>(R.id.btnBook),
            findViewById<Button>(R.id.buttonChat),
            findViewById<TextView>(R.id.postComment),
            findViewById<TextView>(R.id.viewAllComment)
        )
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and does nothing.
        when (v?.id) {
            R.id.llBack -> onBackPressed()
            R.id.rl_Cheklikeunlike -> toggleFavourite()
            R.id.menuDot -> showOwnerOptions()
            R.id.btnBook -> openCheckout()
            R.id.buttonChat -> contactVendor()
            R.id.postComment -> postComment()
            R.id.viewAllComment -> loadAllComments()
        }
    }

    private fun loadProductDetails() {
        // Sends community, session, person and listing id. The answer is parsed as a
        // ProductDescription and drawn again through showProduct. A failure leaves the screen as
        // it was.
        val params = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("listing_id", listingId)
            .build()
        RestClient.getApiInterface(this).getListingDetails(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    showProduct(baseModel.toResponseModel(ProductDescription::class.java))
                }

                override fun failure(error: APIError) {
                }
            })
    }

    /**
     * Fills every section from the listing. Called again after each reload, so each part
     * replaces what the previous call showed.
     */
    private fun showProduct(product: ProductDescription) {
        // Stored before anything is drawn, so click handlers and comment updates work on this
        // listing.
        productDescription = product
        // Keeps the intent's id when the listing carries none.
        listingId = product.listingId ?: listingId
        // The owner gets the menu but neither the bottom bar nor the heart. An admin who is not
        // the owner gets the menu, the bottom bar and, when signed in, the heart.
        val isOwner = product.isAuthorOfProduct(this)
        val canManage = isOwner || product.isAdmin(this)

        findViewById<TextView>(R.id.tvProductProductNameDetail).text = product.title
        showPrice(product)
        showImages(product)

        val description = findViewById<TextView>(R.id.tvProductDescription)
        description.text = product.description
        // The "about this listing" heading hides together with an empty or missing description.
        findViewById<TextView>(R.id.tvAboutThisListing).visibility =
            if (product.description.isNullOrEmpty()) View.GONE else View.VISIBLE

        showCustomFields(product)

        // The listing's own address wins over the Google address. With neither, the whole location
        // block hides.
        val address = product.location?.address ?: product.location?.googleAddress
        findViewById<TextView>(R.id.tvLocation).text = address
        findViewById<LinearLayout>(R.id.llLocationDetail).visibility =
            if (address.isNullOrEmpty()) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.tvHostedByVal).text = product.person?.displayedName
        Glide.with(this).load(product.person?.imageUrl)
            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_profile_placeholder))
            .into(findViewById<ImageView>(R.id.ivHosterName))

        // The heart shows only to a signed-in visitor, and only once the listing says whether it
        // is a favourite.
        val favourite = findViewById<RelativeLayout>(R.id.rl_Cheklikeunlike)
        if (!isOwner && Dependencies.isLoggedIn(this) && product.isFavorite != null) {
            favourite.visibility = View.VISIBLE
            showFavourite(product.isFavorite!!)
        } else {
            favourite.visibility = View.GONE
        }

        findViewById<ImageView>(R.id.menuDot).visibility = if (canManage) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.llBottom).visibility = if (isOwner) View.GONE else View.VISIBLE
        // The listing's action label replaces the Book text only when it is non-empty.
        findViewById<Button>(R.id.btnBook).text =
            if (product.actionButton.isNullOrEmpty()) getString(R.string.book) else product.actionButton

        // A missing flag in the app config counts as off, because of the == true check.
        val commentsInUse = Dependencies.getAppConfig(this).showComments == true
        findViewById<LinearLayout>(R.id.llReview).visibility = if (commentsInUse) View.VISIBLE else View.GONE
        if (commentsInUse) {
            val listed = ArrayList<Comment>()
            // Null entries are dropped. Because onCommentRemoved refills the listing's own list
            // from this one, the stored list loses them too.
            product.comments?.forEach { if (it != null) listed.add(it) }
            onCommentRemoved(listed, SHOWN_COMMENTS)
        }
    }

    private fun showPrice(product: ProductDescription) {
        val price = findViewById<TextView>(R.id.tvPricePerValue)
        // Events show no price line at all.
        if (product.isAnEvent == true) {
            price.visibility = View.GONE
            return
        }
        price.visibility = View.VISIBLE
        val amount = Utils.formatCurrency(this, product.priceInDecimals)
        // Only a "custom" unit with a unitName uses that name; any other unit type uses
        // unitTypeText.
        val unit = if (product.unitType == "custom" && product.unitName != null) product.unitName else product.unitTypeText
        // With unitType "custom" and unitName "seat ", the text is the formatted amount followed
        // by "/seat". With an empty unitType, or no unit text at all, it is the amount alone.
        price.text = if (product.unitType.isNullOrEmpty() || unit.isNullOrEmpty()) amount else amount + "/" + unit.trim()
    }

    private fun showImages(product: ProductDescription) {
        // showProduct can run twice. Without cancelling first, the earlier Timer would keep
        // ticking alongside the new one and pages would advance twice as often.
        stopSlideshow()
        val images = product.listingImages
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val noImage = findViewById<ImageView>(R.id.ivNoImage)
        if (images.isNullOrEmpty()) {
            viewPager.visibility = View.GONE
            noImage.visibility = View.VISIBLE
            return
        }
        noImage.visibility = View.GONE
        viewPager.visibility = View.VISIBLE
        // Tapping a page opens the full-screen viewer at that page's index.
        val adapter = MyCustomPagerAdapter(this, images)
        adapter.setItemClickListener(object : OnListItemSelectedListeners {
            override fun onListItemSelected(title: String, itemList: ArrayList<Any>?, position: Int) {
                openFullScreenImages(position)
            }
        })
        viewPager.adapter = adapter
        // A single image needs no slideshow.
        if (images.size > 1) {
            slideshowTimer = Timer()
            // The first tick comes after 4000 ms and then one every 4000 ms, each run on the
            // Timer's own thread.
            slideshowTimer!!.schedule(ProductDetailActivityTimerTask(this), 4000, 4000)
        }
    }

    private fun stopSlideshow() {
        // Does nothing when no slideshow runs. Clearing the field lets onDestroy and the next
        // showImages call tell there is nothing to stop.
        slideshowTimer?.cancel()
        slideshowTimer = null
    }

    /**
     * ProductImageActivity reads the listing's images back from the stored image list.
     */
    private fun openFullScreenImages(position: Int) {
        // Returns without opening when there is no listing or it has no images. The image URLs are
        // stored as one comma-joined string.
        val urls = productDescription?.listingImages?.map { it.getImageUrl } ?: return
        Dependencies.saveImageList(this, urls.joinToString(","))
        val bundle = Bundle()
        bundle.putInt("position", position)
        Transition.startActivity(this, ProductImageActivity::class.java, bundle)
    }

    /**
     * One row per custom field value that has a value. Text, description and drop-down values
     * show as text; check-box fields list every chosen option.
     */
    private fun showCustomFields(product: ProductDescription) {
        val container = findViewById<LinearLayout>(R.id.llCustomFields)
        // Cleared first because showProduct redraws after each reload; otherwise rows would pile
        // up.
        container.removeAllViews()
        for (field in product.customFieldValues ?: emptyList()) {
            val values = field.finalValue
            // Fields with a null or empty finalValue get no row.
            if (values == null || values.isEmpty()) continue
            // Numeric and date fields get their own views. Check-box fields get the value list.
            // Any other type, known or not, falls back to the text view.
            val row = when (field.type) {
                "NumericField" -> CustomFieldNumericView(this).bind(field)
                "DateField" -> CustomFieldDateView(this).bind(field)
                "CheckboxField" -> CustomFieldCheckBox(this).bind(field, ArrayList(values.toList()))
                else -> CustomFieldTextView(this).bind(field)
            }
            container.addView(row)
        }
        // The container hides when no field produced a row.
        container.visibility = if (container.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun showFavourite(isFavourite: Boolean) {
        val heart = findViewById<ImageView>(R.id.favIV)
        // Both states use the same drawable; only the tint tells favourite from not.
        heart.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.likered))
        heart.setColorFilter(
            ContextCompat.getColor(this, if (isFavourite) R.color.red_heart else R.color.edit_text_hint_color)
        )
    }

    /**
     * api/v2/update_favorite_listings with enable 1 to add and 0 to remove.
     */
    private fun toggleFavourite() {
        val product = productDescription ?: return
        if (!Dependencies.isLoggedIn(this)) {
            openSplashScreen(this)
            return
        }
        // A missing or false isFavorite counts as not favourite, so the call sends enable 1 and
        // adds it.
        val enable = if (product.isFavorite == true) 0 else 1
        val params = CommonParams.Builder()
            .add("listing_id", listingId)
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("enable", enable)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()
        RestClient.getApiInterface(this).updatefavourite(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    // Local state changes only after the server accepts. EDIT makes onBackPressed
                    // return the listing with its new flag under "favlist".
                    product.isFavorite = enable == 1
                    showFavourite(enable == 1)
                    resultStatus = Codes.PostEditEvent.EDIT
                }

                override fun failure(error: APIError) {
                }
            })
    }

    private fun contactVendor() {
        val product = productDescription ?: return
        // Signed-out visitors go to openSplashScreen instead of the contact screen.
        if (!Dependencies.isLoggedIn(this)) {
            openSplashScreen(this)
            return
        }
        val bundle = Bundle()
        bundle.putInt("listing_id", listingId)
        bundle.putString("host_name", product.person?.displayedName)
        Transition.startActivity(this, ContactVendorActivity::class.java, bundle)
    }

    private fun openCheckout() {
        val product = productDescription ?: return
        if (!Dependencies.isLoggedIn(this)) {
            openSplashScreen(this)
            return
        }
        val bundle = Bundle()
        // CheckoutActivity receives the whole listing under the same key this activity reads it
        // from.
        bundle.putSerializable("product_detail", product)
        Transition.startActivity(this, CheckoutActivity::class.java, bundle)
    }

    /**
     * Edit, close and delete, for the listing's author (and an admin).
     */
    private fun showOwnerOptions() {
        val product = productDescription ?: return
        // The option list comes from the listing itself, with an empty title.
        MultiDialogWithListAndRadioButton(this).showEditDialog(
            "",
            product.getAllEditOptionList(this),
            object : OnEditoptionSelectedListener {
                override fun onEditOptionsSelected(list: ArrayList<EditModel>) {
                    // Only the first selected option counts: editType 1 edits, 2 closes and 3
                    // deletes. Any other value, or nothing selected, does nothing.
                    when (list.firstOrNull { it.isSelected }?.editType) {
                        1 -> openEditListing(product)
                        // Close and delete each go through confirm before any request is sent.
                        2 -> confirm(getString(R.string.are_you_sure_you_want_to_close_the_listing)) { closeListing() }
                        3 -> confirm(getString(R.string.are_you_sure_you_want_to_delete_the_listing)) { deleteListing() }
                    }
                }
            })
    }

    private fun confirm(message: String, action: () -> Unit) {
        // action runs only when the dialog calls onImagesDeleted. The image list it passes is not
        // used.
        AlertDialogSingleButton.doubleShow(this, message, false, object : OnImageDeletedListener {
            override fun onImagesDeleted(imageURlist: ArrayList<ImageListItem>) {
                action()
            }
        })
    }

    private fun openEditListing(product: ProductDescription) {
        val bundle = Bundle()
        bundle.putBoolean("is_edit_listing", true)
        bundle.putSerializable("product_detail", product)
        // Started for a result under EDIT_LISTING_REQUEST, so a successful edit reloads the
        // listing here.
        Transition.startActivityForResult(this, EditListingActivity::class.java, EDIT_LISTING_REQUEST, bundle, true)
    }

    private fun ownerParams(): CommonParams {
        // Shared by close and delete. It carries the same four fields that loadProductDetails
        // sends.
        return CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("listing_id", listingId)
            .build()
    }

    /**
     * A closed listing leaves the public lists, so the opener drops it as it does a deleted one.
     */
    private fun closeListing() {
        RestClient.getApiInterface(this).closeListing(ownerParams().map)
            .enqueue(object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    // Set before onBackPressed, which copies resultStatus into the result and
                    // finishes the screen.
                    resultStatus = Codes.PostEditEvent.DELETE
                    onBackPressed()
                }

                override fun failure(error: APIError) {
                }
            })
    }

    private fun deleteListing() {
        RestClient.getApiInterface(this).deleteListing(ownerParams().map)
            .enqueue(object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    // Same order as closeListing: status first, then the result goes back to the
                    // opener.
                    resultStatus = Codes.PostEditEvent.DELETE
                    onBackPressed()
                }

                override fun failure(error: APIError) {
                }
            })
    }

    /**
     * api/v2/add_comment answers with the listing's comments, the new one included.
     */
    private fun postComment() {
        if (!Dependencies.isLoggedIn(this)) {
            openSplashScreen(this)
            return
        }
        val commentField = findViewById<EditText>(R.id.commentET)
        // Whitespace-only input trims to empty. It shows a toast and sends no request.
        val content = commentField.text.toString().trim()
        if (content.isEmpty()) {
            Utils.showToast(this, getString(R.string.please_enter_comment), 0)
            return
        }
        val params = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .add("listing_id", listingId)
            .add("content", content)
            .build()
        RestClient.getApiInterface(this).postComments(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    // The field clears only on success, so a failed post keeps the typed text.
                    commentField.setText("")
                    Utils.hideKeyboard(this@ProductDetailActivity)
                    val list = ArrayList<Comment>()
                    list.addAll(baseModel.toResponseModel(Array<Comment>::class.java))
                    // The returned array replaces both the shown comments and the listing's own
                    // list.
                    onCommentRemoved(list, SHOWN_COMMENTS)
                }

                override fun failure(error: APIError) {
                }
            })
    }

    /**
     * api/v2/get_all_comments, then AllCommentFragment lists them all.
     */
    private fun loadAllComments() {
        val params = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .add("listing_id", listingId)
            .build()
        RestClient.getApiInterface(this).viewAllComments(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    val list = ArrayList<Comment>()
                    list.addAll(baseModel.toResponseModel(Array<Comment>::class.java))
                    // The short list on the detail screen refreshes too, since the server's full
                    // list can differ from what was shown.
                    onCommentRemoved(list, SHOWN_COMMENTS)
                    val args = Bundle()
                    args.putSerializable("commentData", list)
                    args.putInt("product_id", listingId)
                    val fragment = AllCommentFragment()
                    fragment.arguments = args
                    fragment.show(supportFragmentManager, "all_comments")
                }

                override fun failure(error: APIError) {
                }
            })
    }

    /**
     * api/v2/delete_comment answers with the comments that remain.
     */
    private fun deleteComment(comment: Comment) {
        val params = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(this))
            .add("listing_id", listingId)
            .add("comment_id", comment.id!!)
            .build()
        // On success the remaining comments replace both the shown list and the listing's copy.
        RestClient.getApiInterface(this).deleteComment(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                override fun success(baseModel: BaseModel) {
                    val list = ArrayList<Comment>()
                    list.addAll(baseModel.toResponseModel(Array<Comment>::class.java))
                    onCommentRemoved(list, SHOWN_COMMENTS)
                }

                override fun failure(error: APIError) {
                }
            })
    }

    /**
     * Takes the listing's current comments (after a post, a delete here or in AllCommentFragment,
     * or a load) and lists the first shownCount of them; "view all" shows when there are more.
     */
    fun onCommentRemoved(commentList: ArrayList<Comment>, shownCount: Int) {
        // Refills the listing's list in place, so "favlist" on back carries the latest comments.
        // Nothing is stored when there is no listing or its list is null.
        productDescription?.comments?.clear()
        productDescription?.comments?.addAll(commentList)
        // With 6 comments and shownCount 4, the first 4 show and "view all" appears. With 3
        // comments, all 3 show and it hides.
        val shown = ArrayList(commentList.take(shownCount))
        if (commentAdapter == null) {
            // The adapter gets listingId as it stands on first creation. Its delete callback goes
            // to deleteComment.
            commentAdapter = CommentAdapter(this, shown, listingId, Dependencies.getPersonId(this),
                object : OnCommentDeletedListener {
                    override fun onCommentDeleted(comment: Comment, position: Int) {
                        deleteComment(comment)
                    }
                }, "ProductDetail")
            findViewById<RecyclerView>(R.id.rvReview).adapter = commentAdapter
        } else {
            commentAdapter!!.setComments(shown)
        }
        findViewById<TextView>(R.id.viewAllComment).visibility =
            if (commentList.size > shownCount) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful edit counts. Its optional message shows, the status becomes EDIT, and
        // the listing reloads so every section shows the edited values.
        if (requestCode == EDIT_LISTING_REQUEST && resultCode == Activity.RESULT_OK) {
            val message = data?.getStringExtra("message")
            if (!message.isNullOrEmpty()) {
                Utils.showToast(this, message, 2)
            }
            resultStatus = Codes.PostEditEvent.EDIT
            loadProductDetails()
        }
    }

    override fun onBackPressed() {
        val result = Intent()
        // The result is always RESULT_OK; "status" tells the opener what happened. "favlist" is
        // left out when the listing never loaded.
        result.putExtra("status", resultStatus)
        if (productDescription != null) {
            result.putExtra("favlist", productDescription)
        }
        setResult(Activity.RESULT_OK, result)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Stops the Timer so its thread stops posting slide changes to this activity.
        stopSlideshow()
        super.onDestroy()
    }
}
