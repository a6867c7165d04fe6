/*
 * Routes side-menu clicks to screens. openScreen maps the clicked view's id to an activity launch
 * through Transition, or to a support chat through HippoConfig. Nothing is opened unless the
 * network is available and Utils.isClickAllowed is true. When the network is unavailable, a retry
 * toast is shown instead.
 */
package com.talreRix.Utility

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.sydedex.HippoConfig
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.activity.FavouritesActivity
import com.talreRix.activity.InBoxActivity
import com.talreRix.activity.MerchantscreenActivity
import com.talreRix.activity.MyListingActivity
import com.talreRix.activity.PostListingActivity
import com.talreRix.activity.ProfileDetailActivity
import com.talreRix.activity.SecurityTransactionActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.settings.SettingActivity

abstract class SideMenuTransition {
    companion object {

        /**
         * Ids not listed here fall through with no action. When isClickAllowed is false the click
         * is ignored silently, unlike the offline case, which shows a toast.
         */
        fun openScreen(v: View, mActivity: Activity) {

            if (Utils.isNetworkAvailable(mActivity)) {
                if (Utils.isClickAllowed) {
                    when (v.id) {

                        R.id.slider_rl_profile -> Transition.openActivity(mActivity, ProfileDetailActivity::class.java)
                        // My listings and favourites are started for a result with request code 11
                        // and no extras, so the calling activity receives their result; the other
                        // screens are started plainly.
                        R.id.llMyListings -> Transition.openActivityForResult(mActivity, MyListingActivity::class.java, 11, null)

                        R.id.llPostAListing -> Transition.openActivity(mActivity, PostListingActivity::class.java)

                        R.id.llFavouritescreen -> //starting favourites activity
                            Transition.openActivityForResult(mActivity, FavouritesActivity::class.java, 11, null)

                        R.id.llSecurity -> Transition.openActivity(mActivity, SecurityTransactionActivity::class.java)

                        R.id.llMerchantsubscription -> Transition.openActivity(mActivity, MerchantscreenActivity::class.java)

                        R.id.llInBox -> Transition.openActivity(mActivity, InBoxActivity::class.java)

                        // Opens the chat with the name from the app config's locale
                        // customizations; the !! throws if that value is null.
                        R.id.llChatSupport -> {
                            val config = HippoConfig.getInstance();
                            val customizations=Dependencies.getAppConfig(mActivity).communityCustomizationsByLocale;
                            config.openChat(mActivity, customizations!!.name);
                            }

                        // Settings and More both open SettingActivity and differ only in the
                        // "screen" extra passed, "Settings" or "More".
                        R.id.settingLL -> {
                            val bundle = Bundle()
                            bundle.putString("screen", "Settings")
                            Transition.openActivityWithBundle(mActivity, SettingActivity::class.java, bundle, false)
                        }

                        R.id.moreLL -> {
                            val bundle1: Bundle = Bundle()
                            bundle1.putString("screen", "More")
                            Transition.openActivityWithBundle(mActivity, SettingActivity::class.java, bundle1, false)
                        }
                    }
                }
            } else {
                val toastMessage = mActivity.getString(R.string.please_try_again)
                Utils.showToast(mActivity, toastMessage)
            }
        }
    }
}
