/*
 * Lets the user pick an app language inside SettingActivity. On view creation it sets the heading
 * and requests the community's locales with the session token and device code. On success it sorts
 * them by name and builds a LanguageAdapter whose tick starts on the stored language. Tapping an
 * available row records its two idents and calls enableDoneButton. Done saves androidIdent,
 * applies ident through LocaleHelper and navigates to SplashActivity. Unavailable locales are
 * dimmed and only show a message when tapped.
 */
package com.talreRix.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.LocaleHelper
import com.talreRix.Utility.Transition
import com.talreRix.activity.SplashActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.AppConfig.AppLocales
import com.talreRix.models.AppConfig.CommunityLocales
import com.talreRix.models.BaseModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseFragment
import kotlinx.android.synthetic.main.fragment_changelanguage.*
import kotlinx.android.synthetic.main.language_layout.view.*
import java.util.Collections
import java.util.Comparator

class ChangeLanguageFragment : BaseFragment() {


    private fun fetchLocales() {
        val commonParams = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(activity!!))
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()

        RestClient.getApiInterface(activity!!).getLocales(commonParams.map).enqueue(object :
            ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                // The response can arrive after the fragment is detached or its view destroyed;
                // returning here avoids touching a null activity or the synthetic views that
                // showLocales uses.
                if (this@ChangeLanguageFragment.activity == null || this@ChangeLanguageFragment.view == null) return
                val locales = baseModel.toResponseModel(CommunityLocales::class.java)
                Collections.sort(locales.appLocales,CustomComparator(this@ChangeLanguageFragment))
                showLocales(locales.appLocales.toTypedArray())
            }

            override fun failure(error: APIError) {
                // Only the activity is checked here because the toast needs a context but no view.
                if (this@ChangeLanguageFragment.activity == null) return
                Utils.showToast(activity!!, error.message, 0)
            }

        })
    }


    /**
     * Orders by name with String.compareTo, which is case-sensitive; "Zulu" therefore sorts before
     * "arabic", since uppercase letters come before lowercase.
     */
    private class CustomComparator(fragment: ChangeLanguageFragment) : Comparator<AppLocales> {
        override fun compare(o1: AppLocales, o2: AppLocales): Int {
            return o1.name.compareTo(o2.name)
        }

    }

    /**
     * Holds two selection keys: selectedAndroidIdent starts as the stored app language and drives
     * the tick, while selectedIdent is set only when an available row is tapped.
     */
    private class LanguageAdapter(
        private val context: Context,
        val items: Array<AppLocales>,
        var selectedAndroidIdent: String,
        val fragment: ChangeLanguageFragment
    ) :
        RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

        /**
         * Empty until the user taps an available row; the done handler passes it to LocaleHelper
         * as it is.
         */
        var selectedIdent: String = ""
        inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.language_layout, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = items[position]
            holder.itemView.lanuageTV.text = data.name
            holder.itemView.localeName.text = data.localeName
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // position and data are captured at bind time; this holds because items is a
                    // fixed array that the adapter never changes.
                    if (items[position].isAvailable) {
                        selectedAndroidIdent = data.androidIdent
                        selectedIdent = data.ident
                        // Rebinding every row hides the tick on the previously selected row and
                        // shows it on the new one.
                        notifyDataSetChanged()
                        fragment.enableDoneButton()
                    } else {
                       // The cast holds because showLocales builds the adapter with the fragment's
                       // activity as its context.
                       Utils.showMessage(context as Activity, context.getString(R.string.not_available), holder.itemView)
                    }
                }
            })
            // The tick compares androidIdent, not ident, so on first display it follows the saved
            // language even though selectedIdent is still empty.
            if (selectedAndroidIdent == data.androidIdent)
                holder.itemView.tikIV.visibility = View.VISIBLE
            else
                holder.itemView.tikIV.visibility = View.GONE

            // Unavailable rows are drawn at 40% opacity but stay clickable so they can show the
            // not-available message.
            if (items[position].isAvailable) {
                holder.itemView.alpha = 1f
            } else {
                holder.itemView.alpha = .4f
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }


    private fun showLocales(localess: Array<AppLocales>) {
        val adapter =
            LanguageAdapter(
                activity!!,
                localess,
                Dependencies.getAppLanguage(activity!!),
                this
            )
        lngRecyclerView.adapter = adapter
        // The listener reads the adapter's fields when tapped, so it always uses the latest
        // selection rather than the one present at setup.
        doneBT.setOnClickListener {
            Dependencies.saveAppLanguage(activity!!, adapter.selectedAndroidIdent)
            LocaleHelper.applyLocale(activity!!,adapter.selectedIdent)
            Transition.navigate(activity!!, SplashActivity::class.java,true,null,true)
        }
    }

    /**
     * Called by the adapter after a valid tap, making the done button usable and fully opaque.
     */
    fun enableDoneButton() {
        doneBT.isEnabled = true
        doneBT.alpha = 1f
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_changelanguage, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as SettingActivity).setHeading(getString(R.string.change_language))
        fetchLocales()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
