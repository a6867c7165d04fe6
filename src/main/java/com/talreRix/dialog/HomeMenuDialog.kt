/*
 * Shows a bottom sheet menu that switches the home screen between list, grid and map layouts and,
 * for logged-in customers allowed to post, offers a post-listing option. onViewCreated reads the
 * "listView" and "mapView" argument flags to hide the option for the current layout, then routes
 * taps on all four options to onClick. Each tap reports an index and a screen key to the listener
 * and closes the sheet. Arguments must therefore be set before the view is created, and the
 * listener before any tap.
 */
package com.talreRix.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys

class HomeMenuDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * onClick dereferences this with !!, so setOnMenuSelection must be called before the user taps
     * an option.
     */
    private var menuSelection: onMenuSelection? = null
    /**
     * Overwritten in onViewCreated from the logged-in customer's data and decides whether the
     * post-listing option is shown.
     */
    open var postListingAllowed: Boolean= false

    open fun setOnMenuSelection(onMenuSelection: onMenuSelection) {
        this.menuSelection = onMenuSelection
    }

    override fun onClick(view: View?) {
        // Indices sent are 0 for list, 1 for grid, 3 for map and 4 for post listing. The
        // post-listing option passes the literal "Postlisting" instead of a Keys.ScreenView value.
        when (view?.id) {

            R.id.listTV -> {
                dismiss()
                menuSelection!!.onMenuSelected(
                    0, Keys.ScreenView.listView
                )
                dismiss()
            }
            R.id.GridTV -> {
                menuSelection!!.onMenuSelected(
                    1, Keys.ScreenView.gridView
                )
                dismiss()
            }
            R.id.mapTV -> {
                menuSelection!!.onMenuSelected(
                    3, Keys.ScreenView.mapView
                )
                dismiss()
            }
            R.id.postListing -> {
                 menuSelection!!.onMenuSelected(
                     4, "Postlisting"
                )
                dismiss()
            }

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passes the style from getTheme so the sheet uses BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_home_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments must be non-null here; a missing key reads as false.
        val isListView = arguments!!.getBoolean("listView")
        val isMapView = arguments!!.getBoolean("mapView")
        // The map flag wins. For example, mapView=true with listView=true hides only the map
        // option and shows list and grid. Otherwise the map option keeps its layout visibility.
        if (isMapView) {
            requireView().findViewById<TextView>(R.id.mapTV).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.listTV).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.GridTV).visibility = View.VISIBLE
        } else {
            if (isListView) {
                requireView().findViewById<TextView>(R.id.listTV).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.GridTV).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.listTV).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.GridTV).visibility = View.GONE
            }
        }
        if (Dependencies.isLoggedIn(activity!!)) {
            // The !! throws if a logged-in customer has no data or no isPostListingAllowed value.
            postListingAllowed = Dependencies.getCustomer(activity!!)?.data?.isPostListingAllowed!!
            if (postListingAllowed) {
                requireView().findViewById<TextView>(R.id.postListing).visibility = View.VISIBLE
                // The button label comes from app config, not the layout.
                requireView().findViewById<TextView>(R.id.postListing).text = Dependencies.getAppConfig(activity!!).postNewListingButton
            } else {
                requireView().findViewById<TextView>(R.id.postListing).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.postListing).visibility = View.GONE
        }
        // All four options get this fragment as click handler, hidden ones included.
        Utils.setClickListeners(
            this,
            requireView().findViewById(R.id.listTV),
            requireView().findViewById(R.id.GridTV),
            requireView().findViewById(R.id.postListing),
            requireView().findViewById(R.id.mapTV)
        )
    }

    interface onMenuSelection {
        fun onMenuSelected(index: Int, screen: String)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }


}
