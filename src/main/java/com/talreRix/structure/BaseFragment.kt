/*
 * Provides a base fragment whose replaceFragment swaps the container's content and records the
 * change on the back stack.
 */
package com.talreRix.structure

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

abstract class BaseFragment : Fragment() {

    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, id: Int) {
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(id, fragment)
        // With a null name, back pops this entry and restores the previous fragment.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit() // save the changes
    }
}
