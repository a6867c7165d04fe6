/*
 * Holds marketplace-wide configuration parsed by Gson, with each annotated field bound to a
 * snake_case JSON key and nested parts held as AppLocales, Category, CheckoutField and other model
 * objects. Keys absent from the JSON keep the initial values below, because Gson can call the
 * class's no-argument constructor. The closing getters turn the domain into a base URL and the
 * minimum price, held in cents, into whole units for checking an entered price.
 */
package com.talreRix.models.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import com.talreRix.models.fbModel.Settings

class AppConfig : Serializable {

    @SerializedName("google_maps_key")
    @Expose
    var googleMapsKey: Any? = "YOUR_GOOGLE_MAPS_KEY"

    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol: String? = ""

    @SerializedName("default_locale")
    @Expose
    var appLocales: AppLocales? = null
        /**
         * Gson writes fields by reflection, so this private setter only stops Kotlin code outside
         * the class from changing the value, as with the other private setters below.
         */
        private set

    @SerializedName("person_custom_field")
    @Expose
    var personCustomField: ArrayList<PersonCustomField>? = null
    @SerializedName("community_customizations")
    @Expose
    var communityCustomizations: List<CommunityCustomization>? = null
    @SerializedName("community_customizations_by_locale")
    @Expose
    var communityCustomizationsByLocale: CommunityCustomization? = null

    @SerializedName("listing_commission_text")
    @Expose
    var listingCommissionText: String = ""

    @SerializedName("user_id")
    @Expose
    var userId: String? = null
        private set

    @SerializedName("marketplace_configurations")
    @Expose
    var marketplaceConfigurations: MarketplaceConfigurations? = null

    @SerializedName("hide_expiration_date")
    @Expose
    var hideExpirationDate: Boolean = false

    @SerializedName("default_banner_url")
    @Expose
    var defaultBannerUrl: String? = null
        private set

    @SerializedName("default_sort_type")
    @Expose
    var defaultSortType: Int = 0

    @SerializedName("app_secret_key")
    @Expose
    var appSecretKey: String? = null

    @SerializedName("transaction_agreement_in_use")
    @Expose
    var transactionAgreementInUse: Boolean = false

    @SerializedName("enable_taxation")
    @Expose
    var enableTaxation: Boolean = false

    @SerializedName("facebook_connect_id")
    @Expose
    var facebookConnectId: String? = null

    @SerializedName("facebook_connect_secret")
    @Expose
    var facebookConnectSecret : String? = null

    @SerializedName("security_deposit_enabled")
    @Expose
    var securityDepositEnabled: Boolean = false

    /**
     * Nullable Booleans such as this one become null when the JSON holds an explicit null. The
     * non-null Boolean fields compile to primitives and keep false in that case.
     */
    @SerializedName("show_price_filter")
    @Expose
    var showPriceFilter: Boolean? =false

    @SerializedName("post_new_listing_button")
    @Expose
    var postNewListingButton: String = ""

    @SerializedName("minimum_price_cents")
     @Expose
    var minPrice: String = ""

    @SerializedName("sorting_enabled")
    @Expose
    var sortingEnabled: Boolean? = false

    @SerializedName("listing_comments_in_use")
    @Expose
    var showComments: Boolean? = false

    @SerializedName("facebook_connect_enabled")
    @Expose
    var isFacebookEnabled: Boolean? = false

    /**
     * Starts as null rather than false, so a missing key can be told apart from an explicit false.
     */
    @SerializedName("feature_listing_enabled")
    @Expose
    var featureListingEnabled: Boolean? = null

    @SerializedName("landing_page_enabled")
    @Expose
    var landingPageEnabled: Boolean? = false

    @SerializedName("google_connect_enabled")
    @Expose
    var isGoogleEnabled: Boolean? = false

    @SerializedName("slogan")
    @Expose
    var slogan: String = ""

    @SerializedName("categories")
    @Expose
    var categories: ArrayList<Category>? = null

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("file_upload_config")
    @Expose
    var fileUploadConfig: FileUploadConfig? = null
        private set

    @SerializedName("country")
    @Expose
    var country: String? = null

    @SerializedName("checkout_fields")
    @Expose
    var checkoutFields: ArrayList<CheckoutField>? = null
    @SerializedName("price_filter_min")
    @Expose
    var priceFilterMin: Double = 0.0

    @SerializedName("price_filter_max")
    @Expose
    var priceFilterMax: Double = 0.0

    @SerializedName("profile_mandatory")
    @Expose
    var profileMandatory: Boolean = false

    @SerializedName("default_browse_view")
    @Expose
     var defaultBrowseView: String? = null

    @SerializedName("ident")
    @Expose
    var ident: String? = null
    @SerializedName("domain")
    @Expose
    var domain: String? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null
        private set

    @SerializedName("settings")
    @Expose

    var settingxs: Settings? = null


    var isLocationEnabled: Boolean? = false
    var isLocationSearchactive: Boolean? = false
    var isCurrencySymbolLeft: Boolean = true

    /**
     * Needs domain to be non-null, or the !! throws NullPointerException; the result wraps the
     * domain in an https scheme prefix and a trailing slash.
     */
    val domainString: String
        get() = "https://" + domain!! + "/"


    // minimum price is delivered in cents
    val minPriceAsDouble: Double
        get() = minPrice.toDouble() / 100

    fun isShowMinPriceError(currentPrice: String): Boolean {
        return currentPrice.toDouble() < minPriceAsDouble
    }

}
