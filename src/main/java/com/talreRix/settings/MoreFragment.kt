/*
 * Requests the community's content pages when its view is created and, on success, inflates one
 * row per page into pagesLL. Each row shows the page title and keeps the page URL in its tag.
 * Tapping a row reads the tag back, adds an http scheme when none is present, and opens the result
 * with ACTION_VIEW. Both callbacks return early if the fragment has lost its activity or view
 * before the response arrives.
 */
package com.talreRix.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydedex.agent.fragment.BaseFragment
import com.product.raseel.R
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.BaseModel
import com.talreRix.models.settingModel.PagesModule
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.bridenia.utility.Utils
import kotlinx.android.synthetic.main.fragment_more.*
import kotlinx.android.synthetic.main.layout_content_pages.view.*

class MoreFragment : BaseFragment() {
    private fun fetchPages() {
        val commonParams: CommonParams = CommonParams.Builder()
            .add("community_id",Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(activity!!))
            .build()

        RestClient.getApiInterface(activity!!).getContentPages(commonParams.map).enqueue(object :
            ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                if (this@MoreFragment.activity == null || this@MoreFragment.view == null) return
                // Deserialised as a plain array of PagesModule; an empty array adds no rows.
                val modules = baseModel.toResponseModel<Array<PagesModule>>(Array<PagesModule>::class.java)
                showPages(modules)
            }

            override fun failure(error: APIError) {
                if (this@MoreFragment.activity == null) return
                Utils.showToast(activity!!, error.message, 0)
            }

        })
    }


    private fun showPages(modules: Array<PagesModule>) {



        for (x in modules)
        {
            // Rows are appended and never cleared; each onViewCreated inflates a new layout, so
            // pagesLL starts empty each time.
            val superView = LayoutInflater.from(activity!!).inflate(R.layout.layout_content_pages,null)

            superView.titleTV.text = x.title
            // The URL is stored on the same child view that gets the click listener, so the
            // handler can read it from the clicked view's tag.
            superView.itemView.tag= x.url
            superView.itemView.setOnClickListener {
                val tag = it!!.tag as String
                // Prefix a scheme when the page URL has none
                val url =
                    if (tag.startsWith("http://") || tag.startsWith("https://"))
                        tag
                    else "http://${tag}"
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)

            }
            pagesLL.addView(superView)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fetchPages()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
