/*
 * Serves as the base for the app's activities. It wraps the context with the theme and device
 * language before creation, reports resume and pause to the shared AppManager, and initialises
 * Paper in onCreate. onConfigurationChanged reapplies the locale from Dependencies after each
 * configuration change. The activity field holds this instance from onCreate onward.
 */
package com.talreRix.structure

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.bridenia.appdata.AppManager
import com.talreRix.Utility.LocaleHelper
import com.talreRix.Utility.ThemeHelper
import com.talreRix.Utility.Transition
import com.talreRix.activity.SplashActivity
import com.talreRix.appdata.Dependencies
import io.paperdb.Paper

open class BaseActivity : AppCompatActivity() {
    private var activity: Activity? = null

 /**
  * Opens SplashActivity through Transition, with both bundle flags set to true.
  */
 fun openSplashScreen(activity:Activity){
     val bundle=Bundle()
     bundle.putBoolean("is_back_sm_screen",true)
     bundle.putBoolean("is_from_sign_up",true)
     Transition.openActivity(activity, SplashActivity::class.java, 9, bundle, false)

 }

    override fun attachBaseContext(newBase: Context?) {
        // The theme is applied first, and the language is then read from that themed context
        // before it is wrapped with the locale.
        val context: Context = ThemeHelper.applyTheme(newBase)
        val language = LocaleHelper.getDeviceLanguage(context)
        super.attachBaseContext(LocaleHelper.wrapContext(context, language))
    }

    fun setLayoutIfValid(layout: Int) {
        if (layout > 0) {
            setContentView(layout)
        }
    }

    fun onAfterCreate(savedInstanceState: Bundle?) {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleHelper.applyLocale(this, Dependencies.getAppLocales(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        // The activity is reported as resumed already at creation, and again in onResume.
        getAppManager().onActivityResumed(this)
        Paper.init(this)
        // With 0 the check layout > 0 fails, so no layout is set here; subclasses call
        // setContentView themselves, as SettingActivity does.
        setLayoutIfValid(0)
        onAfterCreate(savedInstanceState)
    }

    override fun onPause() {
        getAppManager().onActivityPaused(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        getAppManager().onActivityResumed(this)
    }

    fun getAppManager(): AppManager {
        return AppManager.getInstance()
    }

    /**
     * Returns null until onCreate has run.
     */
    fun getActivity(): Activity? {
        return activity
    }
}
