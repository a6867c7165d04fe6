/*
 * Shows one intro page whose layout and background colour come from fragment arguments.
 * newInstance packs the colour and page index into a Bundle, and onCreate reads both back, so the
 * fragment has to be built through newInstance. onCreateView picks a layout by page, and
 * onViewCreated then paints that layout's intro_background view.
 */
package com.talreRix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.product.raseel.R

class IntroFragment : Fragment() {
    private var backgroundColor: Int = 0
    private var page = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys are required, and a missing one throws here in onCreate, before any view is
        // built.
        val args = arguments!!
        if (args.containsKey(backgroundColorArg)) {
            backgroundColor = args.getInt(backgroundColorArg)
        } else {
            throw RuntimeException("Fragment must contain a \"" + backgroundColorArg + "\" argument!")
        }
        if (args.containsKey(pageArg)) {
            page = args.getInt(pageArg)
        } else {
            throw RuntimeException("Fragment must contain a \"" + pageArg + "\" argument!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = null

        // Only page 0 gets the first layout; any other value, such as 1 or 5, gets the second.
        view = when (page) {
            0 -> activity?.layoutInflater?.inflate(
                R.layout.intro_fragment_layout_1,
                container,
                false
            )
            else -> activity?.layoutInflater?.inflate(
                R.layout.intro_fragment_layout_2,
                container,
                false
            )
        }
        // The page index is stored on the root view as its tag, so anyone holding the view can
        // read it back.
        view?.tag = page
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Whichever layout was inflated must contain a view with id intro_background, or this call
        // fails.
        view.findViewById<View>(R.id.intro_background)
            .setBackgroundColor(backgroundColor)
    }

    companion object {
        private var backgroundColorArg = "backgroundColor"
        private var pageArg = "page"
        fun newInstance(backgroundColor: Int, page: Int): IntroFragment {
            val frag = IntroFragment()
            val args = Bundle()
            args.putInt(backgroundColorArg, backgroundColor)
            args.putInt(pageArg, page)
            frag.arguments = args
            return frag
        }
    }
}
