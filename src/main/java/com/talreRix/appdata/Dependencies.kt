/*
 * Stores app state in static methods: its companion object writes and reads session data, config
 * objects, user data and settings through Prefs, each under a fixed string key that its save and
 * get methods must share. Four lists (active filter categories, person custom fields, checkout
 * fields and slots) are kept both in memory and in a Paper book. The save methods for those lists
 * call Paper.init, but their getters take no Context and read the book only when the in-memory
 * copy is null. So Paper must already be initialised in the process before the first get. Two
 * resource helpers build state and country lists from pairs of parallel string arrays.
 */
package com.talreRix.appdata

import android.content.Context
import com.product.raseel.R
import com.talreRix.Utility.Prefs
import com.talreRix.homepage.models.LandingPageData
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.AppConfig.Category
import com.talreRix.models.AppConfig.CheckoutField
import com.talreRix.models.AppConfig.FileUploadConfig
import com.talreRix.models.AppConfig.ImageConfig
import com.talreRix.models.AppConfig.PersonCustomField
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.CustomerDetail.CustomerProfileData
import com.talreRix.models.CustomerDetail.SignUpUserData
import com.talreRix.models.appliedFilterModel.AppliedFilterModel
import com.talreRix.models.localModels.Country
import com.talreRix.models.localModels.Slots
import com.talreRix.models.localModels.States
import io.paperdb.Paper

abstract class Dependencies {

    companion object {
        private val TAG: String = Dependencies::class.java.name

        /**
         * In-memory copy of the active filter list. Null means it has not been loaded yet.
         * getActiveFilters fills it from the Paper book on first read, and saveActiveFilters
         * overwrites it.
         */
        private var categories: ArrayList<Category>? = null
        private var personCustomFields: ArrayList<PersonCustomField>? = null
        private var checkoutFields: ArrayList<CheckoutField>? = null
        private var slots: ArrayList<Slots>? = null


        fun saveSessionToken(context: Context, session_token: String?) {
            Prefs.with(context).save("session_token", session_token)
        }

        /**
         * Returns the empty string when no token has been saved, which isLoggedIn treats as logged
         * out.
         */
        fun getSessionToken(context: Context): String {
            return Prefs.with(context).getString("session_token", "")
        }


        /**
         * True for any non-empty stored token. The token's content is never checked, so saving an
         * empty string is what makes this false.
         */
        fun isLoggedIn(context: Context): Boolean {
            if (getSessionToken(context).length > 0)
                return true
            else return false
        }

        fun saveCustomerProfile(context: Context, customerProfileData: CustomerProfileData) {
            Prefs.with(context).saveObject("customer_profile_data", customerProfileData)

        }

        /**
         * Reads back the object written by saveCustomerProfile, so both methods must keep the key
         * "customer_profile_data".
         */
        fun getCustomerProfile(context: Context): CustomerProfileData =
            Prefs.with(context).getObject("customer_profile_data", CustomerProfileData::class.java)




        fun saveAppConfig(context: Context, appConfig: AppConfig) {
            Prefs.with(context).saveObject("app_data", appConfig)
        }

        fun getAppConfig(context: Context): AppConfig {
            return Prefs.with(context).getObject("app_data", AppConfig::class.java)
        }




        fun saveAppLanguage(context: Context, name: String) {
            // The key is spelled "app_lanuages", and getAppLanguage reads that same spelling, so
            // renaming it in one place would lose the saved language.
            Prefs.with(context).save("app_lanuages", name)
        }

        fun getAppLanguage(context: Context): String {
            // Falls back to "en" when no language has been saved.
            return Prefs.with(context).getString("app_lanuages", "en")
        }

        fun saveAppThemeMode(context: Context, lang: Int) {
            Prefs.with(context).save("app_theme_mode", lang)
        }

        fun getAppThemeMode(context: Context): Int {
            // Falls back to 1 when no mode has been saved. What each number means is decided by
            // the callers.
            return Prefs.with(context).getInt("app_theme_mode", 1)
        }

        fun saveAppLocales(context: Context, name: String) {
            Prefs.with(context).save("app_locales", name)
        }

        fun getAppLocales(context: Context): String {
            // Falls back to "non" when no locale has been saved.
            return Prefs.with(context).getString("app_locales", "non")
        }

        fun saveAppliedFilter(context: Context, appliedFilterModel: AppliedFilterModel) {
            Prefs.with(context).saveObject("applied_filter_MODEL", appliedFilterModel)
        }

        fun getAppliedFilterModel(context: Context): AppliedFilterModel {
            return Prefs.with(context).getObject("applied_filter_MODEL", AppliedFilterModel::class.java)
        }


        fun saveDeviceToken(context: Context, deviceToken: String) {
            Prefs.with(context).save("device_token", deviceToken)
        }

        fun getDeviceToken(context: Context): String {
            return Prefs.with(context).getString("device_token", "")
        }


        fun getUpdatedAddress(context: Context): String {
            return Prefs.with(context).getString("updated_address", "")
        }

        fun saveUpdatedAddress(context: Context, address: String?) {
            Prefs.with(context).save("updated_address", address)
        }
        fun saveCustomer(context: Context, customerModel: CustomerModel) {
            Prefs.with(context).saveObject("customer_data", customerModel)
        }

        /**
         * Declared nullable, unlike the other object getters in this class.
         */
        fun getCustomer(context: Context): CustomerModel? {
            return Prefs.with(context).getObject("customer_data", CustomerModel::class.java)
        }


        fun savePersonId(context: Context, pId: String?) {
            Prefs.with(context).save("person_id", pId)
        }

        fun getPersonId(context: Context): String {
            return Prefs.with(context).getString("person_id", "")
        }

        fun saveHasSubscriptions(context: Context, action: String?) {
            Prefs.with(context).save("hassubcriptions", action)
        }

        fun getHasSubscriptions(context: Context): String {
            // Stored as text rather than a Boolean and defaults to "false", so callers compare
            // strings.
            return Prefs.with(context).getString("hassubcriptions", "false")
        }

        fun saveLandingPageData(context: Context, data: LandingPageData?) {
            Prefs.with(context).saveObject("landing_page_data", data)
        }

        fun getProfileImagePath(context: Context): String {
            return Prefs.with(context).getString("profile_image_path", "")
        }

        fun saveBannerUrl(context: Context, bannerUrl: String?) {
            Prefs.with(context).save("bannerurl", bannerUrl)
        }


        /**
         * Pairs state_list and state_code by index, so entry i of both arrays makes one States.
         * For example, names [A, B] with codes [x, y] give (A, x) and (B, y). The loop runs over
         * the name array's indices, so a shorter code array throws ArrayIndexOutOfBoundsException,
         * while extra codes are ignored.
         */
        fun getStates(context: Context): ArrayList<States> {
            val list = ArrayList<States>()

            val stateAarry = context.resources.getStringArray(R.array.state_list)
            val stateCodeArray = context.resources.getStringArray(R.array.state_code)
            for (index in stateAarry.indices) {
                val states = States()
                states.name = stateAarry[index]
                states.stateCode = stateCodeArray[index]
                list.add(states)
            }
            return list
        }

        /**
         * Same index pairing as getStates, over country_list and country_codes, with the same rule
         * that the code array must be at least as long as the name array.
         */
        fun getCountries(context: Context): ArrayList<Country> {
            val list = ArrayList<Country>()

            val countryAarry = context.resources.getStringArray(R.array.country_list)
            val countryCodeArray = context.resources.getStringArray(R.array.country_codes)
            for (index in countryAarry.indices) {
                val country = Country()
                country.name = countryAarry[index]
                country.countryCode = countryCodeArray[index]
                list.add(country)
            }
            return list
        }


        fun saveBannerRedirectUrl(context: Context, bannerUrl: String?) {
            Prefs.with(context).save("bannerredirecturl", bannerUrl)
        }

        fun saveSignUpUserData(context: Context, signUpUserData: SignUpUserData) {
            Prefs.with(context).saveObject("sign_up_data", signUpUserData)
        }

        fun getSignUpUserData(context: Context): SignUpUserData {
            return Prefs.with(context).getObject("sign_up_data", SignUpUserData::class.java)
        }


        fun savePrePromoValue(context: Context, promocode: String) {
            Prefs.with(context).save("prepromovalue", promocode)
        }

        fun getPrePromoValue(context: Context): String {
            return Prefs.with(context).getString("prepromovalue", "")
        }

        fun savePromoCode(context: Context, promocode: String) {
            Prefs.with(context).save("promocode", promocode)

        }

        fun getImageConfig(context: Context): ImageConfig {
            return Prefs.with(context).getObject("image_config", ImageConfig::class.java)
        }

        fun saveImageConfig(context: Context, imageConfig: ImageConfig?) {
            Prefs.with(context).saveObject("image_config", imageConfig)

        }

        fun getFileUploadConfig(context: Context): FileUploadConfig {
            return Prefs.with(context).getObject("file_upload_config", FileUploadConfig::class.java)
        }

        fun saveFileUploadConfig(context: Context, fileUploadConfig: FileUploadConfig?) {
            Prefs.with(context).saveObject("file_upload_config", fileUploadConfig)
        }

        /**
         * Appends a fixed suffix to the app_name resource, then replaces every space with an
         * underscore. For example, an app name "My App" gives "My_App_Android:com.product.raseel".
         */
        fun getAppIdentifier(context: Context): String {
            return (context.getString(R.string.app_name) + " Android:com.product.raseel").replace(
                ' ',
                '_'
            )
        }

        /**
         * Expects the list already joined into one comma-separated string, which getImageList
         * splits back apart.
         */
        fun saveImageList(context: Context, arrayList: String) {


            Prefs.with(context).save("list_of_images", arrayList)
        }

        fun getImageList(context: Context): ArrayList<String> {
            // Splitting an empty string yields one empty element, so when nothing is stored the
            // result is a list holding a single "" rather than an empty list. Any item that itself
            // contains a comma comes back as two items.
            var arr = Prefs.with(context).getString("list_of_images", "").split(",")
            var list: ArrayList<String> = ArrayList()
            for (arrStr in arr) {
                list.add(arrStr)
            }
            return list
        }


        /**
         * Stored under its own key, separate from list_of_images, and read back by
         * getPostedImageList.
         */
        fun savePostedImageList(context: Context, arrayList: String) {
            Prefs.with(context).save("posted_list_of_images", arrayList)
        }

        fun getPostedImageList(context: Context): ArrayList<String> {
            // Has the same split behaviour as getImageList: nothing stored gives [""].
            var arr = Prefs.with(context).getString("posted_list_of_images", "").split(",")
            var list: ArrayList<String> = ArrayList()
            for (arrStr in arr) {
                list.add(arrStr)
            }
            return list
        }

        /**
         * Updates the cache and the book together. Passing null deletes the key and clears the
         * cache, so the next getActiveFilters reads the book again and gets a fresh empty list as
         * the default.
         */
        fun saveActiveFilters(context: Context, categories: ArrayList<Category>?) {
            // Paper.book() needs Paper to be initialised, so this runs on every save rather than
            // relying on an earlier call.
            Paper.init(context)

            this.categories = categories

            if (categories == null) {
                Paper.book().delete("active_filter_list")
            } else {
                Paper.book()
                    .write("active_filter_list", categories)
            }
        }

        /**
         * Replaces both the cached list and the stored copy under "person_custom_field", which
         * getPersonCustomFieldList reads.
         */
        fun savePersonCustomFields(
            context: Context,
            personCustomField: ArrayList<PersonCustomField>
        ) {
            Paper.init(context)

            this.personCustomFields = personCustomField

            if (personCustomFields == null) {
                Paper.book().delete("person_custom_field")
            } else {
                Paper.book()
                    .write("person_custom_field", personCustomField)
            }
        }


        /**
         * Fills the cache from the book only once, with an empty list as the default when the key
         * is absent. Later calls return that same list object, so any change a caller makes to it
         * is seen by every later caller until a save replaces it.
         */
        fun getPersonCustomFieldList(): ArrayList<PersonCustomField>? {
            if (personCustomFields == null) {
                personCustomFields = Paper.book().read(
                    "person_custom_field",
                    ArrayList()
                )
            }

            return personCustomFields
        }

        /**
         * Writes under "checkout_custom_field", the key getCheckoutCustomFields reads.
         */
        fun saveCheckoutFields(
            context: Context,
            checkOutCustomField: ArrayList<CheckoutField>
        ) {
            Paper.init(context)

            checkoutFields = checkOutCustomField

            if (checkoutFields == null) {
                Paper.book().delete("checkout_custom_field")
            } else {
                Paper.book()
                    .write("checkout_custom_field", checkOutCustomField)
            }
        }

        /**
         * A null list clears both the cache and the key "list_of_start_time". Any other list
         * replaces both.
         */
        fun saveSlotList(
            context: Context,
            slotLists: ArrayList<Slots>?
        ) {
            Paper.init(context)

            slots = slotLists

            if (slots == null) {
                Paper.book().delete("list_of_start_time")
            } else {
                Paper.book()
                    .write("list_of_start_time", slots!!)
            }
        }

        /**
         * Has no Context parameter, so on a first read it depends on Paper having been initialised
         * earlier in the process.
         */
        fun getActiveFilters(): ArrayList<Category>? {
            if (categories == null) {
                categories = Paper.book().read(
                    "active_filter_list",
                    ArrayList()
                )
            }

            return categories
        }

        /**
         * Loads lazily from the book, like getPersonCustomFieldList, and shares the returned list
         * object with every later caller.
         */
        fun getCheckoutCustomFields(): ArrayList<CheckoutField>? {
            if (checkoutFields == null) {
                checkoutFields = Paper.book().read(
                    "checkout_custom_field",
                    ArrayList()
                )
            }

            return checkoutFields
        }

        /**
         * Reads the key "list_of_start_time" that saveSlotList writes, with an empty list as the
         * default.
         */
        fun getSlotList(): ArrayList<Slots>? {
            if (slots == null) {
                slots = Paper.book().read(
                    "list_of_start_time",
                    ArrayList()
                )
            }
            return slots
        }


    }
}
