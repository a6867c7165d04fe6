package com.talreRix.Utility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.product.raseel.R

/**
 * Screen navigation. Every opening member starts clazz from activity, with extras (when given)
 * put on the intent, and runs one of these transitions:
 * forward (new screen slides in from the right), back (slides in from the left) or fade.
 *
 * The trailing Boolean of each member means one of:
 * - finishCurrent: activity is finished right after the start (the forward transition still
 *   runs). A screen started for a result that finishes its caller has no one to return to.
 * - animate: false starts the screen with no transition at all.
 * - clearStack: the whole task is cleared first, so clazz becomes the only screen.
 */
object Transition {

    /**
     * Kept for callers that reach the members through an instance.
     */
    fun getTransition(): Transition = this

    fun openActivity(activity: Activity, clazz: Class<*>, extras: Bundle? = null, finishCurrent: Boolean = false) {
        open(activity, clazz, extras, null, finishCurrent)
    }

    fun openActivity(activity: Activity, clazz: Class<*>, finishCurrent: Boolean) {
        open(activity, clazz, null, null, finishCurrent)
    }

    fun openActivity(activity: Activity, clazz: Class<*>, requestCode: Int, extras: Bundle?, finishCurrent: Boolean) {
        open(activity, clazz, extras, requestCode, finishCurrent)
    }

    fun openActivityForResult(activity: Activity, clazz: Class<*>, requestCode: Int, extras: Bundle?) {
        open(activity, clazz, extras, requestCode, false)
    }

    fun openActivityWithBundle(activity: Activity, clazz: Class<*>, extras: Bundle?, finishCurrent: Boolean) {
        open(activity, clazz, extras, null, finishCurrent)
    }

    fun startActivity(activity: Activity, clazz: Class<*>, extras: Bundle? = null, animate: Boolean = true) {
        open(activity, clazz, extras, null, false, if (animate) FORWARD else NONE)
    }

    fun startActivityForResult(activity: Activity, clazz: Class<*>, requestCode: Int, extras: Bundle?, animate: Boolean) {
        open(activity, clazz, extras, requestCode, false, if (animate) FORWARD else NONE)
    }

    fun startActivityWithExtras(activity: Activity, clazz: Class<*>, extras: Bundle?, animate: Boolean) {
        open(activity, clazz, extras, null, false, if (animate) FORWARD else NONE)
    }

    fun transitionForResult(activity: Activity, clazz: Class<*>, requestCode: Int, extras: Bundle?) {
        open(activity, clazz, extras, requestCode, false)
    }

    fun transitForResult(activity: Activity, clazz: Class<*>, requestCode: Int, extras: Bundle?, finishCurrent: Boolean = false) {
        open(activity, clazz, extras, requestCode, finishCurrent)
    }

    fun transit(activity: Activity, clazz: Class<*>, finishCurrent: Boolean) {
        open(activity, clazz, null, null, finishCurrent)
    }

    fun launch(activity: Activity, clazz: Class<*>, finishCurrent: Boolean) {
        open(activity, clazz, null, null, finishCurrent)
    }

    fun launchWithExtras(activity: Activity, clazz: Class<*>, extras: Bundle?, finishCurrent: Boolean) {
        open(activity, clazz, extras, null, finishCurrent)
    }

    fun launchWithBackTransition(activity: Activity, clazz: Class<*>, finishCurrent: Boolean) {
        open(activity, clazz, null, null, finishCurrent, BACK)
    }

    fun launchWithFadeTransitionFinish(activity: Activity, clazz: Class<*>) {
        open(activity, clazz, null, null, true, FADE)
    }

    fun launchWithFadeTransitionForResult(activity: Activity, clazz: Class<*>, requestCode: Int, extras: Bundle?, finishCurrent: Boolean) {
        open(activity, clazz, extras, requestCode, finishCurrent, FADE)
    }

    fun launchWithFadeTransitionWithBundle(activity: Activity, clazz: Class<*>, extras: Bundle?, finishCurrent: Boolean) {
        open(activity, clazz, extras, null, finishCurrent, FADE)
    }

    fun forwardToActivity(activity: Activity, clazz: Class<*>, finishCurrent: Boolean = false) {
        open(activity, clazz, null, null, finishCurrent)
    }

    fun moveTo(activity: Activity, clazz: Class<*>, extras: Bundle?, finishCurrent: Boolean) {
        open(activity, clazz, extras, null, finishCurrent)
    }

    fun navigate(activity: Activity, clazz: Class<*>, clearStack: Boolean, extras: Bundle?, animate: Boolean) {
        open(activity, clazz, extras, null, false, if (animate) FORWARD else NONE, clearStack)
    }

    fun navigate(activity: Activity, clazz: Class<*>, extras: Bundle?, clearStack: Boolean, animate: Boolean) {
        navigate(activity, clazz, clearStack, extras, animate)
    }

    /**
     * The exit, finish and transitFinish members all close activity with the back transition.
     */
    fun exit(activity: Activity) {
        close(activity)
    }

    fun finish(activity: Activity) {
        close(activity)
    }

    fun transitFinish(activity: Activity) {
        close(activity)
    }

    private const val NONE = 0
    private const val FORWARD = 1
    private const val BACK = 2
    private const val FADE = 3

    /**
     * requestCode null starts without a result. clearStack adds NEW_TASK and CLEAR_TASK, which
     * also ends activity's task, so activity is then finished as well.
     */
    private fun open(
        activity: Activity,
        clazz: Class<*>,
        extras: Bundle?,
        requestCode: Int?,
        finishCurrent: Boolean,
        animation: Int = FORWARD,
        clearStack: Boolean = false
    ) {
        val intent = Intent(activity, clazz)
        if (extras != null) {
            intent.putExtras(extras)
        }
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivity(intent)
        }
        when (animation) {
            FORWARD -> activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            BACK -> activity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
            FADE -> activity.overridePendingTransition(R.anim.fade_in, 0)
        }
        if (finishCurrent || clearStack) {
            activity.finish()
        }
    }

    private fun close(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
    }
}
