package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bridenia.utility.Utils
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.product.raseel.R
import com.talreRix.Utility.DateUtils
import com.talreRix.Utility.ImageChooser
import com.talreRix.Utility.Transition
import com.talreRix.adapters.ChatAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.homepage.HomePageActivity
import com.talreRix.models.AppConfig.ImageConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.chatModles.ChatModelLocal
import com.talreRix.models.chatModles.DetailMessage
import com.talreRix.models.notification.Notification
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ImageUpload
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import com.talreRix.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_chat.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * The chat with one person about a listing or an order: the conversation's messages
 * (api/v2/messageTrail), new ones sent through api/v2/sendMessage, pictures uploaded to the image
 * host and sent as their address, and the conversation marked as read (api/v2/mark_as_read).
 *
 * Extras: "conversation_id" (String), "conversation_name" (String, may be empty: the name is then
 * taken from the other party's messages), "is_show_booking_summary" (shows the link to the order
 * summary) and "is_from_inbox" (back returns to the opener; otherwise, as after a tapped
 * notification, back opens the home page).
 */
class ChatActivity : BaseActivity(), View.OnClickListener, ImageChooser.OnImageSelectListener {

    private var conversationId: String = ""
    private var conversationName: String = ""
    private var isShowBookingSummary: Boolean = false
    private var isFromInbox: Boolean = false

    /**
     * Oldest first. The adapter holds this same list.
     */
    private val messages = arrayListOf<DetailMessage>()
    private var chatAdapter: ChatAdapter? = null
    private var imageChooser: ImageChooser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        conversationId = intent.getStringExtra("conversation_id") ?: ""
        conversationName = intent.getStringExtra("conversation_name") ?: ""
        isShowBookingSummary = intent.getBooleanExtra("is_show_booking_summary", false)
        isFromInbox = intent.getBooleanExtra("is_from_inbox", false)

        tvHeading.text = conversationName
        tvSeeOrderSummary.visibility = if (isShowBookingSummary) View.VISIBLE else View.GONE

        val layoutManager = LinearLayoutManager(this)
        layoutManager.stackFromEnd = true
        rvMessages.layoutManager = layoutManager
        chatAdapter = ChatAdapter(this, messages)
        rvMessages.adapter = chatAdapter

        Utils.setClickListeners(this, llBack, ivSend, ivSendImage, tvSeeOrderSummary)

        fetchMessages(showLoader = true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> onBackPressed()
            R.id.ivSend -> {
                // Surrounding whitespace is dropped, and an empty message is not sent.
                val content = etSendMessage.text?.toString()?.trim().orEmpty()
                if (content.isNotEmpty()) {
                    sendMessage(content)
                }
            }
            R.id.ivSendImage -> {
                imageChooser = ImageChooser(this)
                imageChooser?.selectImage()
            }
            R.id.tvSeeOrderSummary -> openOrderSummary()
        }
    }

    override fun onBackPressed() {
        if (isFromInbox) {
            super.onBackPressed()
        } else {
            Transition.launch(this, HomePageActivity::class.java, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3111 || requestCode == 4222) {
            imageChooser?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called by the push service (off the main thread) while this screen is in front. A message of
     * this conversation reloads the trail; one of another conversation counts as unread, as the
     * service does when no screen takes the message.
     */
    fun onNotificationReceived(notification: Notification) {
        runOnUiThread {
            if (notification.conversationId == conversationId) {
                fetchMessages(showLoader = false)
            } else {
                val customer = Dependencies.getCustomer(this)
                val customerData = customer?.data
                val count = customerData?.notificationCount
                if (customer != null && customerData != null && count != null) {
                    customerData.notificationCount = count + 1
                    customer.data = customerData
                    Dependencies.saveCustomer(this, customer)
                }
                if (!Utils.isNullOrEmpty(notification.textMessage)) {
                    Utils.showToast(this, notification.textMessage!!)
                }
            }
        }
    }

    private fun openOrderSummary() {
        val bundle = Bundle()
        bundle.putString("conversation_id", conversationId)
        bundle.putString("conversation_name", conversationName)
        bundle.putBoolean("is_from_inbox", true)
        Transition.launchWithExtras(this, OrderSummary::class.java, bundle, false)
    }

    /**
     * Loads the whole trail and then marks the conversation as read.
     */
    private fun fetchMessages(showLoader: Boolean) {
        val params = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("conversation_id", conversationId)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()

        RestClient.getApiInterface(this).getMessageTrail(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, showLoader, true) {
                override fun success(baseModel: BaseModel) {
                    val trail: Array<DetailMessage>? = baseModel.toResponseModel(Array<DetailMessage>::class.java)
                    showMessages(trail?.toList() ?: emptyList())
                    markAsRead()
                }

                override fun failure(error: APIError) {}
            })
    }

    /**
     * The messages are grouped by day, and the first message of each day shows the date header.
     */
    private fun showMessages(trail: List<DetailMessage>) {
        val days = ArrayList<ChatModelLocal>()
        for (message in trail) {
            val day = dayOf(message)
            var group = days.lastOrNull()
            if (group == null || group.date != day) {
                group = ChatModelLocal()
                group.date = day
                days.add(group)
            }
            group.arrayList!!.add(message)
        }

        messages.clear()
        for (group in days) {
            group.arrayList!!.forEachIndexed { index, message ->
                message.showDateView = index == 0
                messages.add(message)
            }
        }
        chatAdapter?.messages = messages
        updateEmptyView()

        // A notification gives no name: take it from the other party's messages.
        if (conversationName.isEmpty()) {
            val other = messages.firstOrNull { !it.isSelfMessage(this) }?.person
            conversationName = other?.displayedName ?: other?.givenName ?: ""
            tvHeading.text = conversationName
        }
    }

    private fun addMessage(message: DetailMessage) {
        message.showDateView = messages.isEmpty() || dayOf(messages.last()) != dayOf(message)
        messages.add(message)
        chatAdapter?.messages = messages
        updateEmptyView()
    }

    private fun updateEmptyView() {
        tvNoMessages.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
        if (messages.isNotEmpty()) {
            rvMessages.scrollToPosition(messages.size - 1)
        }
    }

    private fun dayOf(message: DetailMessage): String {
        return DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy", message.updatedAt ?: "")
    }

    /**
     * The server answers with the stored message, which is added to the list. The field is
     * cleared only then, so a failed send keeps the text.
     */
    private fun sendMessage(content: String) {
        val params = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(this))
            .add("person_id", Dependencies.getPersonId(this))
            .add("conversation_id", conversationId)
            .add("content", content)
            .add("community_id", Keys.DeviceConst.deviceCode)
            .build()

        ivSend.isEnabled = false
        RestClient.getApiInterface(this).sendMessage(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, false, true) {
                override fun success(baseModel: BaseModel) {
                    ivSend.isEnabled = true
                    if (etSendMessage.text?.toString()?.trim() == content) {
                        etSendMessage.setText("")
                    }
                    val message: DetailMessage? = baseModel.toResponseModel(DetailMessage::class.java)
                    if (message != null) {
                        addMessage(message)
                    }
                }

                override fun failure(error: APIError) {
                    ivSend.isEnabled = true
                }
            })
    }

    /**
     * The answer carries the person's unread count, which is stored for the inbox and side menu
     * badges.
     */
    private fun markAsRead() {
        val params = CommonParams.Builder()
            .addObj("session_token", Dependencies.getSessionToken(this))
            .addObj("person_id", Dependencies.getPersonId(this))
            .addObj("conversation_id", conversationId)
            .addObj("community_id", Keys.DeviceConst.deviceCode)
            .buildObj()

        RestClient.getApiInterface(this).markAsRead(params.objMap)
            .enqueue(object : ResponseResolver<BaseModel>(this, false, false) {
                override fun success(baseModel: BaseModel) {
                    val counts: CustomerData? = baseModel.toResponseModel(CustomerData::class.java)
                    val customer = Dependencies.getCustomer(this@ChatActivity)
                    val customerData = customer?.data
                    if (counts?.notificationCount != null && customer != null && customerData != null) {
                        customerData.notificationCount = counts.notificationCount
                        customer.data = customerData
                        Dependencies.saveCustomer(this@ChatActivity, customer)
                    }
                }

                override fun failure(error: APIError) {}
            })
    }

    override fun onImagesSelected(images: List<ChosenImage>) {
        val path = images.firstOrNull()?.originalPath
        if (path.isNullOrEmpty()) {
            Utils.showToast(this, getString(R.string.please_try_again), 0)
        } else {
            loadImageConfig(path)
        }
    }

    /**
     * The upload form fields (policy, signature, key prefix) come from the listing image config,
     * fetched fresh for each picture.
     */
    private fun loadImageConfig(path: String) {
        showUploading(true)
        ImageUpload.loadConfig(this) { imageConfig ->
            if (imageConfig == null) showUploading(false) else uploadImage(path, imageConfig)
        }
    }

    /**
     * Posts the picture to the image host; once stored, its address is sent as the message, which
     * ChatAdapter shows as a picture.
     */
    private fun uploadImage(path: String, imageConfig: ImageConfig) {
        val fileName = "chat" + System.currentTimeMillis() + ".png"
        val params = ImageUpload.form(imageConfig, fileName, File(path), imageConfig.successActionStatus ?: 201).build()
        RestClient.getImageUploadInterface(imageConfig.bucketUrl).updateChat(params.map)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    response.body()?.close()
                    showUploading(false)
                    if (response.isSuccessful) {
                        sendMessage(imageConfig.bucketUrl.orEmpty() + imageConfig.key.orEmpty() + fileName)
                    } else {
                        Utils.showToast(this@ChatActivity, getString(R.string.upload_failed), 0)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    showUploading(false)
                    Utils.showToast(this@ChatActivity, getString(R.string.upload_failed), 0)
                }
            })
    }

    private fun showUploading(uploading: Boolean) {
        pbSendingImage.visibility = if (uploading) View.VISIBLE else View.GONE
        ivSendImage.visibility = if (uploading) View.GONE else View.VISIBLE
    }
}
