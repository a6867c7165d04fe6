/*
 * Holds the endpoint paths as compile-time constants so they can be used as Retrofit annotation
 * arguments in ApiInterface. Paths without a leading slash are appended to the base URL's path,
 * while those starting with a slash replace it from the host root. Each value is sent verbatim,
 * and URI paths compare case-sensitively, so spellings such as messageTrail and sendMessage must
 * stay exactly as written.
 */
package com.talreRix.retrofit2

interface ApiInventory {

    companion object {
        const val CHECK_EMAIL = "api/v2/check_email"
        const val CUSTOMER_LOGIN = "api/v2/customer_login"
        const val CUSTOMER_SIGNUP = "api/v2/customer_signup "
        const val FB_LOGIN = "api/v2/fb_login"
        const val GOOGLE_LOGIN = "api/v2/google_login"
        const val CUSTOMER_FORGOT_PASSWORD = "api/v2/customer_forgot_password"
        const val CUSTOMER_CHANGE_PASSWORD = "api/v2/customer_change_password"
        const val GET_APP_CONFIG = "api/v2/get_app_config"
        const val GET_DATE_TIME_PRICE = "api/v2/get_datetime_price_app"
        const val GET_ACTIVE_FILTERS = "api/v2/get_active_filters"
        const val LOGIN_VIA_PERSON_ID = "api/v2/login_via_person_id"
        const val TOOKAN_DELIVERY_CHARGE = "api/v2/tookan_delivery_charge"
        /**
         * Constant names and path values do not always line up: this one, PREAPPLY_PROMOS and
         * GET_ALL_SUB_CATEGORIES point at paths named differently, and the path is what the server
         * sees.
         */
        const val MERCHANT_SUBSCRIBE = "api/v2/get_person_token"
        const val ACCEPT_REJECT_PAYMENT = "api/v2/accept_reject_payment"
        const val MARK_AS_COMPLETE_DISPUTE = "api/v2/mark_as_complete_dispute"
        const val PREAPPLY_PROMOS = "api/v2/get_auto_apply"
        const val GENERATE_TOKEN = "api/v2/generate_token"
        const val GET_PROMOS = "api/v2/get_promos"
        const val PROMO_APPLIED = "api/v2/apply_promo"
        const val CHECK_POLICIES = "api/v2/check_policies"
        const val CHECK_OUT = "api/v2/checkout"
        const val POST_LISTING = "api/v2/post_listing"
        const val GET_ALL_CATEGORIES = "api/v2/get_community_categories"
        const val GET_ALL_SUB_CATEGORIES = "api/v2/get_category_listings"
        const val GET_LISTING = "api/v2/get_listing"
        const val GET_LISTING_DETAILS = "api/v2/get_listing_details"
        const val RAZORPAY_PAYMENT_DONE = "api/v2/razorpay_payment"
        const val RAZORPAY_TRANSACTIONS = "api/v2/razorpay_link"
        const val ESCROW_PAYMENT = "api/v2/escrow_payment"
        const val DELETE_LISTING = "api/v2/delete_listing"
        const val EDIT_LISTING = "api/v2/update_listing"
        const val CANCEL_BOOKING = "api/v2/cancel_booking"
        const val CLOSE_LISTING = "api/v2/close_listing"
        const val GET_CALENDER_BOOKING = "api/v2/get_calender_bookings"
        const val CHECKOUT_CASH_ON_DELIVERY = "api/v2/cashon_order"
        const val INBOX = "api/v2/inbox"
        const val GET_SECURITY_TRANSACTIONS = "api/v2/security_transactions"
        const val POST_COMMENT = "api/v2/add_comment"
        const val VIEW_ALL_COMMENT = "api/v2/get_all_comments"
        const val MESSAGE_DETAIL = "api/v2/msg_detail"
        const val MESSAGE_TRAIL = "api/v2/messageTrail"
        const val CONTACT_VENDOR = "api/v2/contact"
        const val SEND_MESSAGE = "api/v2/sendMessage"
        const val LANDING_PAGE = "api/v2/landing_page"
        const val DELETE_COMMENT = "api/v2/delete_comment"
        /**
         * One of three paths with a leading slash; unlike the api/v2 paths it bypasses any path
         * segment in the base URL.
         */
        const val ESCROW_TRANSACTIONS = "/en/app_pages/create_escrow_transactions"
        const val ORDER_DETAILS = "api/v2/orderDetails"
        const val SELLER_SECURITY_FEEDBACK = "api/v2/seller_security_feedback"
        const val LOGOUT = "api/v2/customer_logout"
        const val MY_LISTINGS = "api/v2/my_listings"
        const val FEEDBACK = "api/v2/feedback"
        const val MARK_AS_READ = "api/v2/mark_as_read"
        const val GET_FAVOURITE = "api/v2/get_favorite_listings"
        const val EDIT_PROFILE = "api/v2/customer_update_profile"
        const val UPDATE_FAVOURITE = "api/v2/update_favorite_listings"
        const val FAKE_HIT = "customer/Fakee "
        const val GET_LOCALES = "api/v2/community_locales"
        const val GET_CONTENT_PAGES = "api/v2/get_content_pages"
        const val LISTING_IMAGE_CONFIG = "api/v2/listing_image_config"
        /**
         * These place paths are resolved against whichever base URL the calling Retrofit instance
         * has, so they need one built for that host.
         */
        const val GOOGLE_AUTOCOMPLETE_API = "/maps/api/place/autocomplete/json"
        const val GOOGLE_PLACE_DETAILS_API = "/maps/api/place/details/json"

    }
}
