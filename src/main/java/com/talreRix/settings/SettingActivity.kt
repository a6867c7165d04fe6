/*
 * Hosts either the settings screen or the more screen in one activity, chosen in onCreate by the
 * "screen" intent extra. setHeading wires the shared header: it sets the back button, sets the
 * title and hides the grid selector. Hosted fragments call setHeading again to reset the title.
 * Fragments go into settingFrame through this class's replaceFragment, which adds no back-stack
 * entry, unlike the version in BaseFragment.
 */
package com.talreRix.settings

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.product.raseel.R
import com.talreRix.R.id
import com.talreRix.structure.BaseActivity

class SettingActivity : BaseActivity() {

    private var screenName: String = ""

    fun setHeading(titile: String) {
        findViewById<RelativeLayout>(id.llBacks)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        findViewById<TextView>(id.tvHeading).setText(titile)
        findViewById<RelativeLayout>(id.rlGridSelection).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // A missing "screen" extra throws here because of the non-null assertion. Any value other
        // than exactly "Settings" opens MoreFragment instead.
        screenName = intent.getStringExtra("screen")!!

        if (screenName == "Settings") {
            val strSettings = getString(R.string.settings)
            setHeading(strSettings)
            replaceFragment(supportFragmentManager, SettingFragment(), R.id.settingFrame)
        } else {
            val strSettings = getString(R.string.more)
            setHeading(strSettings)
            replaceFragment(supportFragmentManager, MoreFragment(), R.id.settingFrame)
        }
    }

    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, id: Int) {
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(id, fragment)
        // There is no addToBackStack here, so the first fragment becomes the base of the container
        // and back is handled by the activity rather than by popping this fragment.
        fragmentTransaction.commit() // save the changes
    }
}
