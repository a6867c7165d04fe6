/*
 * Shows the user's inbox conversations, fetched from the server in pages of limit entries starting
 * at offset. onResume and swipe-to-refresh load the first page and replace the list. The scroll
 * listener requests the next page once the last row is visible. fetchMessages hands each response
 * to updateMessageList, which either appends to messages or rebuilds the adapter. hasMore works as
 * a lock: it is cleared when a page request starts and set again when that page is appended or its
 * request fails. Tapping a row opens OrderSummary or ChatActivity with the conversation's details.
 */
package com.talreRix.activity

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.Utility.Transition
import com.talreRix.adapters.AllLastMessageAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.listeners.OnMessageItemClickListener
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.chatModles.Datum
import com.talreRix.models.notification.Notification
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_in_box.*
import java.util.Collections

class InBoxActivity : BaseActivity(),View.OnClickListener, OnMessageItemClickListener {


    var firstVisiblePosition = 0
    var visibleItemCount = 0
    var totalItemCount = 0

    /**
     * Index of the first conversation requested; each load-more adds limit, so pages start at 0,
     * 10, 20 and so on.
     */
    var offset = 0

    lateinit var layoutManager: LinearLayoutManager
    var adapter:AllLastMessageAdapter?=null

    private var limit=10
    /**
     * Cleared when a load-more is triggered, so later scroll events cannot send a second request
     * for the same page.
     */
    private var hasMore = true
    private var messages= arrayListOf<Datum>()

    /**
     * Set to false once the server returns an empty page; onResume and swipe refresh set it back
     * to true.
     */
    var pagingEnabled = true


    override fun onClick(v: View?) {

        when(v?.id)
        {
            R.id.llBack->
            {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_box)


        setupRecyclerView()
        setupBackButton()

        setPaging()
        setupSwipeRefresh()
    }



    override fun onResume() {

        // Resets every paging field, so coming back to the screen always reloads from the first
        // page and replaces the old list.
        messages.clear()
        limit=10
        offset = 0
        hasMore = true
        pagingEnabled = true
        fetchMessages(showLoader = false,addMore = false)
        super.onResume()
    }


    override fun onStart() {
        super.onStart()

        // adapter is null on the first start, because it is created only after the first response
        // arrives.
        adapter?.notifyDataSetChanged()

    }

    private fun setupBackButton()
    {
        Utils.setClickListeners(this, llBack)
    }


    private fun setPaging() {

        rvAllLastMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                if(pagingEnabled) {

                    visibleItemCount = layoutManager.childCount

                    totalItemCount = layoutManager.itemCount

                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()






                    if (hasMore) {
                        // Fires when the last visible row is the last item; with 10 items that is
                        // position 9.
                        if (layoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {

                            // hasMore is cleared before the one-second delay, so scrolling during
                            // the wait cannot queue more fetches; the spinner is shown in the
                            // meantime.
                            hasMore = false
                            offset += limit
                            swipeRefreshInBox.isRefreshing = true
                            Handler().postDelayed({
                                fetchMessages(showLoader = false,addMore = true)
                            }, 1000)
                        }
                    }
                }
                else
                {
                    // Once paging is off, every scroll event hides the spinner.
                    swipeRefreshInBox.isRefreshing = false
                }
            }
        })

    }


    private fun setupSwipeRefresh()
    {
        swipeRefreshInBox.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {


                // Reloads the first page but leaves hasMore untouched. The spinner is hidden right
                // after the request is enqueued, without waiting for the response.
                pagingEnabled = true
                limit=10
                offset = 0
                fetchMessages(showLoader = false,addMore = false)

                swipeRefreshInBox.isRefreshing = false
            }
        })
    }
    private fun setupRecyclerView()
    {
        layoutManager = LinearLayoutManager(this)
        rvAllLastMessages!!.layoutManager=layoutManager

        tvHeading.text=getString(R.string.inbox)
    }

    private fun openChat(name:String?,conversationID:Int?,isShowBookingSummary:Boolean)
    {
        // A null conversationID is written as the string "null".
        val data = Bundle()
        data.putString("conversation_name",name)
        data.putString("conversation_name", name)
        data.putString("conversation_id", conversationID.toString())
        data.putBoolean("is_show_booking_summary",isShowBookingSummary)
        data.putBoolean("is_from_inbox",true)
        Transition.startActivity(this, ChatActivity::class.java, data, animate = false)
    }



    /**
     * Adds one to the stored customer's notification count and saves the customer. If the count is
     * null, the customer is saved unchanged. It then reloads the first page, without resetting
     * hasMore or pagingEnabled.
     */
    fun updateNotificationCount(notification : Notification) {

        val customerModel: CustomerModel? = Dependencies.getCustomer(this)
        val customerDetail: CustomerData? = customerModel?.data
        val count: Int? = customerDetail?.notificationCount?.plus(1)

        if (customerDetail != null) {
            if (count != null) {
                customerDetail.setNotificationCount(count)
            }
            customerModel!!.setData(customerDetail)
            Dependencies.saveCustomer(this, customerModel)
        }
        limit=10
        offset = 0
        fetchMessages(showLoader = false,addMore = false)
    }


    /**
     * showLoader is passed to ResponseResolver, and addMore decides whether the result is appended
     * or replaces the list.
     */
    private fun fetchMessages(showLoader : Boolean,addMore : Boolean) {

        val params = CommonParams.Builder()
            .add("person_id", Dependencies.getPersonId(this))
            .add("session_token", Dependencies.getSessionToken(this))
            .add("limit", limit)
            .add("offset", offset)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()

        RestClient.getApiInterface(this@InBoxActivity)
            .getInBoxMessage(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, showLoader, true) {
                override fun failure(error: APIError) {

                    swipeRefreshInBox.isRefreshing = false
                    if (addMore) {
                        // A failed load-more rolls the offset back, for example from 20 to 10, and
                        // sets hasMore again, so the next scroll retries the same page.
                        offset -= limit
                        hasMore = true
                    }
                    Utils.showToast(this@InBoxActivity, error.message, 0)
                }

                override fun success(baseModel: BaseModel) {

                    swipeRefreshInBox.isRefreshing = false

                    val responseData: Array<Datum> = baseModel.toResponseModel(
                        Array<Datum>::class.java
                    )


                    val updatedResponseData = arrayListOf<Datum>()
                    Collections.addAll(updatedResponseData, *responseData)

                    // An empty page, whether the first or a later one, turns paging off until the
                    // next resume or refresh.
                    if (updatedResponseData.size <= 0) {
                        pagingEnabled = false
                    }



                    updateMessageList(updatedResponseData,addMore)

                    Log.d("message", baseModel.toString())
                }

            })
    }


    override fun onMessageItemClicked(name: String,conversationID:Int?,isSHowBookingSummary:Boolean) {

        // Conversations flagged to show a booking summary open OrderSummary; all others open the
        // chat.
        if(isSHowBookingSummary)
        {
            val data = Bundle()
            data.putString("conversation_id", conversationID.toString())
            data.putString("conversation_name", name)
            data.putBoolean("is_from_inbox",true)
            Transition.startActivity(this, OrderSummary::class.java, data, animate = false)

        }
        else
        {
            openChat(name,conversationID,isSHowBookingSummary)
        }
    }


    fun updateMessageList(data:ArrayList<Datum>?,addMore:Boolean)
    {
        if(addMore)
        {
            // The size is taken before appending. Scrolling to itemSize - 1 keeps the previously
            // last row in view: with 10 rows and 10 more appended, it scrolls to position 9.
            val itemSize = messages.size
            // Setting this releases the lock taken in the scroll listener, so the next page can be
            // requested.
            hasMore = true

            data?.let { messages.addAll(it) }

            if (messages.size <= 0) {
                swipeRefreshInBox.visibility= View.GONE
                tvNoMessages.visibility= View.VISIBLE

            }


            // The same messages list is handed to the existing adapter instead of building a new
            // one.
            adapter?.setData(messages)
            rvAllLastMessages.scrollToPosition(itemSize - 1)
        }
        else
        {
            // A null result keeps the current list, and the empty-state check below still runs on
            // it.
            if(data!=null)
            {
                messages.clear()
                messages.addAll(data)
            }



            if (messages.size <= 0) {
                swipeRefreshInBox.visibility= View.GONE
                tvNoMessages.visibility= View.VISIBLE

            } else {
                swipeRefreshInBox.visibility = View.VISIBLE
                tvNoMessages.visibility = View.GONE
            }

            // A replacing load always builds a new adapter around messages, and this is where
            // adapter first becomes non-null.
            adapter = AllLastMessageAdapter(this, this, messages)
            rvAllLastMessages!!.adapter=adapter
        }


    }

}
