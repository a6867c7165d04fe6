/*
 * Keeps a launch counter and the time of the first counted launch in a private preferences file,
 * and shows the rating dialog from showIfNeeded once both thresholds are passed. The dialog's
 * buttons write back to the same file: the disabled flag ends all later counting, while the
 * neutral button zeroes the counter and restarts the clock. openStorePage tries the store app's
 * market link first and falls back to the web page.
 */
package com.talreRix.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.product.raseel.R

/**
 * Asks the user to rate the app on the Play Store once it has been opened LAUNCHES_UNTIL_PROMPT
 * times over at least DAYS_UNTIL_PROMPT days. "Rate now" and "No, thanks" stop the prompt for
 * good; "Later" starts the count again.
 */
class RateItDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return AlertDialog.Builder(context)
            .setTitle(getString(R.string.rate_it_title, getString(R.string.app_name)))
            .setMessage(getString(R.string.rate_it_message, getString(R.string.app_name)))
            .setPositiveButton(R.string.rate_it_now) { _, _ ->
                openStorePage(context)
                preferences(context).edit().putBoolean(KEY_DISABLED, true).apply()
            }
            .setNeutralButton(R.string.rate_it_later) { _, _ ->
                preferences(context).edit()
                    .putInt(KEY_LAUNCH_COUNT, 0)
                    .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                    .apply()
            }
            .setNegativeButton(R.string.rate_it_never) { _, _ ->
                preferences(context).edit().putBoolean(KEY_DISABLED, true).apply()
            }
            .create()
    }

    private fun openStorePage(context: Context) {
        val packageName = context.packageName
        try {
            // The market scheme opens the store app; ActivityNotFoundException means no app
            // handles it, so the browser URL is opened instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    companion object {
        private const val TAG = "RateItDialogFragment"
        private const val PREFS_NAME = "rate_it"
        private const val KEY_LAUNCH_COUNT = "launch_count"
        private const val KEY_FIRST_LAUNCH = "first_launch_time"
        private const val KEY_DISABLED = "disabled"
        private const val LAUNCHES_UNTIL_PROMPT = 5
        private const val DAYS_UNTIL_PROMPT = 3

        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /**
         * Counts this launch and shows the dialog when the thresholds are met. Call once per
         * opening of the home screen.
         */
        fun showIfNeeded(activity: Activity, fragmentManager: FragmentManager) {
            val prefs = preferences(activity)
            // Once disabled, launches are no longer counted, so the stored counter stays where it
            // stopped.
            if (prefs.getBoolean(KEY_DISABLED, false)) return

            val now = System.currentTimeMillis()
            // The launch being counted now is included, so the fifth call sees 5 and may show the
            // dialog.
            val launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1
            var firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0L)
            // Zero means no launch has been recorded yet, so this launch starts the day clock.
            if (firstLaunch == 0L) firstLaunch = now
            prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply()

            // Whole days by integer division: 71 hours gives 2, so a prompt needs a full 72 hours
            // since the first launch, not three calendar dates.
            val daysSinceFirstLaunch = (now - firstLaunch) / (24L * 60 * 60 * 1000)
            // The tag check stops a second copy from stacking on top when the dialog is already
            // shown.
            if (launchCount >= LAUNCHES_UNTIL_PROMPT && daysSinceFirstLaunch >= DAYS_UNTIL_PROMPT
                && fragmentManager.findFragmentByTag(TAG) == null
            ) {
                RateItDialogFragment().show(fragmentManager, TAG)
            }
        }
    }
}
