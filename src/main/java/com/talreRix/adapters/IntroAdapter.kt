/*
 * Supplies a FragmentPagerAdapter's two intro pages, each an IntroFragment built with a background
 * colour and its position.
 */
package com.talreRix.adapters

import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talreRix.fragments.IntroFragment

class IntroAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        // Page 0 gets one colour; since getCount is 2, only position 1 reaches the else colour.
        return when (position) {
            0 -> IntroFragment.newInstance(Color.parseColor("#03A9F4"), position)
            else -> IntroFragment.newInstance(Color.parseColor("#4CAF50"), position)

        }
    }

    override fun getCount(): Int = 2
}
