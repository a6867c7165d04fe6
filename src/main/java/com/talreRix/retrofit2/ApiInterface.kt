/*
 * Declares the Retrofit endpoints: most methods POST a form-encoded map of fields to a path from
 * ApiInventory, resolved against the base URL the Retrofit instance was built with, and get a Call
 * whose body the configured converter turns into BaseModel. CommonParams.map and objMap match the
 * two map shapes used here, String values and Any values. The two GET methods send their map as
 * query parameters instead, and the three multipart methods post parts to absolute URLs that
 * replace the base URL. Nothing is sent until the returned Call is executed or enqueued.
 */
package com.talreRix.retrofit2

import com.talreRix.Utility.placeapi.AutoComplete
import com.talreRix.Utility.placeapi.CustomPlacemodel
import com.talreRix.models.BaseModel

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.QueryMap

/**
 * Retrofit.create builds the implementation at runtime; each returned Call runs only once, so a
 * retry needs Call.clone().
 */
interface ApiInterface {

    /**
     * Each map entry becomes one urlencoded name=value pair in the body; the non-null String types
     * keep out nulls, which Retrofit rejects in a FieldMap.
     */
    @FormUrlEncoded
    @POST(ApiInventory.CHECK_EMAIL)
    fun checkEmailExist(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CUSTOMER_LOGIN)
    fun customerLOGIN(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CUSTOMER_SIGNUP)
    fun customerSignUp(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseModel>

    /**
     * Same shape as customerLOGIN: the interface fixes no field names, so whatever keys the caller
     * puts in the map are what the server receives.
     */
    @FormUrlEncoded
    @POST(ApiInventory.FB_LOGIN)
    fun fbLogin(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GOOGLE_LOGIN)
    fun googleLogin(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CUSTOMER_FORGOT_PASSWORD)
    fun forgotPassword(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CUSTOMER_CHANGE_PASSWORD)
    fun customerChangePassword(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * Config is fetched with a POST, so its parameters travel as form fields in the body, not in
     * the query string.
     */
    @FormUrlEncoded
    @POST(ApiInventory.GET_APP_CONFIG)
    fun getAPPConfig(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_DATE_TIME_PRICE)
    fun getDateTimePrice(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_ACTIVE_FILTERS)
    fun getActiveFilters(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.LOGIN_VIA_PERSON_ID)
    fun loginViaPerSonID(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.TOOKAN_DELIVERY_CHARGE)
    fun getTookanDeliveryCharge(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * The constant's path value, not the method name, decides which endpoint is hit; here that is
     * the get_person_token path.
     */
    @FormUrlEncoded
    @POST(ApiInventory.MERCHANT_SUBSCRIBE)
    fun merchantsubscription(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.ACCEPT_REJECT_PAYMENT)
    fun acceptAndRejectPayment(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.MARK_AS_COMPLETE_DISPUTE)
    fun markAsCompleteDispute(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * The pre-apply, list and apply promo calls are separate requests with no ordering enforced
     * here; any sequence between them is up to the caller.
     */
    @FormUrlEncoded
    @POST(ApiInventory.PREAPPLY_PROMOS)
    fun preApplyPromo(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GENERATE_TOKEN)
    fun generateToken(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_PROMOS)
    fun getPromosAvailable(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.PROMO_APPLIED)
    fun applyPromo(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CHECK_POLICIES)
    fun checkPolicies(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CHECK_OUT)
    fun checkOut(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.POST_LISTING)
    fun postListing(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_ALL_CATEGORIES)
    fun getAllCategory(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_ALL_SUB_CATEGORIES)
    fun getSubCategory(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_LISTING)
    fun getListing(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_LISTING_DETAILS)
    fun getListingDetails(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * Method and constant names cross over: razorPayCompleteTransactions posts to razorpay_payment
     * and razorPayTransactions to razorpay_link.
     */
    @FormUrlEncoded
    @POST(ApiInventory.RAZORPAY_PAYMENT_DONE)
    fun razorPayCompleteTransactions(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.RAZORPAY_TRANSACTIONS)
    fun razorPayTransactions(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.ESCROW_PAYMENT)
    fun escrowPayment(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * Its path starts with a slash, so Retrofit resolves it from the host root: with a base URL
     * ending in /app/, the relative paths land under /app/api/v2/ but this one lands at
     * /en/app_pages/ directly under the host.
     */
    @FormUrlEncoded
    @POST(ApiInventory.ESCROW_TRANSACTIONS)
    fun escrowTransactions(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_LISTING)
    fun deleteListing(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * Takes Any values for the same wildcard reason as customerSignUp, matching
     * CommonParams.objMap.
     */
    @FormUrlEncoded
    @POST(ApiInventory.EDIT_LISTING)
    fun editListing(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CANCEL_BOOKING)
    fun cancelBooking(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_CALENDER_BOOKING)
    fun getCalenderBooking(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CLOSE_LISTING)
    fun closeListing(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * Cash-on-delivery checkout is a distinct endpoint from checkOut; both send only what the map
     * holds.
     */
    @FormUrlEncoded
    @POST(ApiInventory.CHECKOUT_CASH_ON_DELIVERY)
    fun checkoutCOD(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.INBOX)
    fun getInBoxMessage(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_SECURITY_TRANSACTIONS)
    fun getSecurityTransactions(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.POST_COMMENT)
    fun postComments(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.VIEW_ALL_COMMENT)
    fun viewAllComments(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.MESSAGE_DETAIL)
    fun getMessageDetail(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.MESSAGE_TRAIL)
    fun getMessageTrail(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.CONTACT_VENDOR)
    fun contactVendor(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.SEND_MESSAGE)
    fun sendMessage(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.LANDING_PAGE)
    fun getLandingPageData(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.DELETE_COMMENT)
    fun deleteComment(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.ORDER_DETAILS)
    fun getOrderDetails(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.SELLER_SECURITY_FEEDBACK)
    fun sellerFeedback(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.LOGOUT)
    fun logOut(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.MY_LISTINGS)
    fun getMyListings(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.FEEDBACK)
    fun feedBack(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * The third Any-valued form call; non-String values such as Booleans are sent as their
     * toString text.
     */
    @FormUrlEncoded
    @POST(ApiInventory.MARK_AS_READ)
    fun markAsRead(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_FAVOURITE)
    fun getfavourite(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.EDIT_PROFILE)
    fun editProfile(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.UPDATE_FAVOURITE)
    fun updatefavourite(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.FAKE_HIT)
    fun fakeHit(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_LOCALES)
    fun getLocales(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.GET_CONTENT_PAGES)
    fun getContentPages(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST(ApiInventory.LISTING_IMAGE_CONFIG)
    fun getListingImageConfig(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * Map entries are encoded and appended as query parameters; the leading slash resolves from
     * the host root, so this reaches the place service only through a Retrofit instance whose base
     * URL has that host.
     */
    @GET(ApiInventory.GOOGLE_AUTOCOMPLETE_API)
    fun getAddressFromGooglePlaceApi(@QueryMap map: Map<String, String>): Call<AutoComplete>

    /**
     * The body is converted to the nested CustomPlacemodel.Response type rather than BaseModel, so
     * the converter in use must be able to produce it.
     */
    @GET(ApiInventory.GOOGLE_PLACE_DETAILS_API)
    fun getPlaceDetailsFromPlaceID(@QueryMap map: Map<String, String>): Call<CustomPlacemodel.Response>

    /**
     * Each PartMap entry becomes one part named by its key, carrying that RequestBody's content
     * and media type; ResponseBody comes back unconverted and must be closed after reading.
     */
    @Multipart
    @POST("https://media-uploads.example/")
    fun updateChat(@PartMap params: HashMap<String, RequestBody>): Call<ResponseBody>

    /**
     * Call<Void> discards the response body, so only the HTTP status tells the caller the outcome.
     */
    @Multipart
    @POST("https://profile-uploads.example/")
    fun updateProfilePic(@PartMap params: HashMap<String, RequestBody>): Call<Void>

    /**
     * Same part-map shape as updateProfilePic but posted to the same URL as updateChat.
     */
    @Multipart
    @POST("https://media-uploads.example/")
    fun updateProfilePic2(@PartMap params: HashMap<String, RequestBody>): Call<Void>

}
