/*
 * Shows the settings fragment. It restores the dark-mode switch from the stored theme mode, then
 * listens for toggles that store and apply the new mode, and it opens ChangeLanguageFragment when
 * the language row is tapped. onViewCreated runs the steps in a fixed order: heading reset on the
 * host SettingActivity, then switch state, then listeners. Navigation uses
 * BaseFragment.replaceFragment, so the language screen sits on the back stack and back returns
 * here, rebuilding the view and running onViewCreated again.
 */
package com.talreRix.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.appcompat.app.AppCompatDelegate
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.R.id
import com.talreRix.Utility.ThemeHelper
import com.talreRix.appdata.Dependencies
import com.talreRix.structure.BaseFragment

class SettingFragment : BaseFragment(), View.OnClickListener {


    override fun onClick(v: View?) {
        // Only the language row is handled; clicks from any other view do nothing.
        if (v!!.id == R.id.lanuageChangeRL) {
            replaceFragment(
                activity!!.supportFragmentManager,
                ChangeLanguageFragment(), R.id.settingFrame
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast on the next line assumes the host is SettingActivity, and any other host throws
        // ClassCastException. Resetting the title here also covers returns from the back stack.
        val strSettings = getString(R.string.settings)
        (activity as SettingActivity).setHeading(strSettings)
        // This must run before setonClickListeners, because setting isChecked while the listener
        // is attached would fire it and store and apply the current mode again.
        updateDarkModeSwitch()
        setonClickListeners()
    }

    fun updateDarkModeSwitch() {
        // Only MODE_NIGHT_YES counts as dark, so any other stored mode leaves the switch off.
        val isDarkMode = Dependencies.getAppThemeMode(context!!) == AppCompatDelegate.MODE_NIGHT_YES
        requireView().findViewById<Switch>(R.id.switchDarkOnOff).isChecked = isDarkMode
    }

    fun setonClickListeners() {
        // This fragment is passed as the listener together with the language row, so that row's
        // taps reach onClick above.
        Utils.setClickListeners(
            this, requireView().findViewById<RelativeLayout>(R.id.lanuageChangeRL)
        )

        // Each toggle first stores the mode through Dependencies and then has ThemeHelper apply
        // it.
        requireView().findViewById<Switch>(R.id.switchDarkOnOff).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                Dependencies.saveAppThemeMode(context!!, AppCompatDelegate.MODE_NIGHT_YES)
                ThemeHelper.applyThemeMode(context!!, AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                Dependencies.saveAppThemeMode(context!!, AppCompatDelegate.MODE_NIGHT_NO)
                ThemeHelper.applyThemeMode(context!!, AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
    }

}
