/*
 * Binds a list of conversation summaries into RecyclerView rows. Each row shows the other party's
 * name and avatar, the last message, a relative time and a colored status label. The list lives in
 * one nullable field that setData swaps out whole before a full refresh. getItemCount and
 * onBindViewHolder read that field by position. Unread conversations are drawn black and bold and
 * read ones grey and normal. A tap sends the other party's name, the conversation id and a payment
 * flag to the supplied listener.
 */
package com.talreRix.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.bridenia.utility.Utils
import com.talreRix.listeners.OnMessageItemClickListener
import com.talreRix.models.chatModles.Datum

import kotlinx.android.synthetic.main.item_layout_messages.view.*

import java.util.ArrayList

class AllLastMessageAdapter(private val onMessageItemClickListener: OnMessageItemClickListener, private val mContext: Context, private var   data: ArrayList<Datum>?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * Uses locale-based text direction on the four text views, so right-to-left locales lay
         * them out that way; it runs on every bind.
         */
        fun setTextDirections(holder: RecyclerView.ViewHolder) {

            holder.itemView.tvMessageSenderName.textDirection = View.TEXT_DIRECTION_LOCALE
            holder.itemView.tvMessageDaysAgo.textDirection = View.TEXT_DIRECTION_LOCALE
            holder.itemView.tvLastMessageContent.textDirection = View.TEXT_DIRECTION_LOCALE
            holder.itemView.tvConversationMessageStatus.textDirection = View.TEXT_DIRECTION_LOCALE
        }





    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_layout_messages, parent, false))
    }

    override fun getItemCount(): Int {
        // data must be non-null whenever the list is measured, because its size is forced with !!.
        return data?.size!!
    }

    fun setData(data: java.util.ArrayList<Datum>?) {
        this.data = data
        // Uses a full refresh because the new list has no item-by-item relation to the old one.
        this.notifyDataSetChanged()
    }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            holder.itemView.tvMessageSenderName.text = data?.get(position)?.conversation?.otherParty?.getName()
            setTextDirections(holder)

            // A null or empty status hides the label with GONE, so it takes up no space in the
            // row.
            if (Utils.isNullOrEmpty(data?.get(position)?.conversation?.conversationMsgStatus)) {
                holder.itemView.tvConversationMessageStatus.visibility = View.GONE
            } else {
                holder.itemView.tvConversationMessageStatus.visibility = View.VISIBLE
                holder.itemView.tvConversationMessageStatus.text = data?.get(position)?.conversation?.conversationMsgStatus
            }

            // isRead is forced non-null, so a conversation whose isRead is null throws here.
            val isMsgRead = data?.get(position)?.conversation?.isRead!!
            // Both branches set color and typeface on the same three views, so a recycled row
            // never keeps the previous row's styling.
            if (isMsgRead) {
                holder.itemView.tvLastMessageContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_worm))
                holder.itemView.tvMessageSenderName.setTextColor(ContextCompat.getColor(mContext, R.color.grey_worm))
                holder.itemView.tvMessageDaysAgo.setTextColor(ContextCompat.getColor(mContext, R.color.grey_worm))

                holder.itemView.tvLastMessageContent.setTypeface(null, Typeface.NORMAL)
                holder.itemView.tvMessageSenderName.setTypeface(null, Typeface.NORMAL)
                holder.itemView.tvMessageDaysAgo.setTypeface(null, Typeface.NORMAL)

            }
            else {

                holder.itemView.tvLastMessageContent.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                holder.itemView.tvMessageSenderName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                holder.itemView.tvMessageDaysAgo.setTextColor(ContextCompat.getColor(mContext, R.color.black))

                holder.itemView.tvLastMessageContent.setTypeface(null, Typeface.BOLD)
                holder.itemView.tvMessageSenderName.setTypeface(null, Typeface.BOLD)
                holder.itemView.tvMessageDaysAgo.setTypeface(null, Typeface.BOLD)

            }


            // The color depends on the state alone. For example, "rejected" and "canceled" both
            // give red, while "preauthorized", null or any unknown state gives grey. The color is
            // set even while the label is hidden.
            when (data?.get(position)?.conversation?.currentState) {
                "preauthorized" ->
                    holder.itemView.tvConversationMessageStatus.setTextColor(ContextCompat.getColor(mContext, R.color.grey_worm))
                "rejected" ->
                    holder.itemView.tvConversationMessageStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed))
                "paid" ->
                    holder.itemView.tvConversationMessageStatus.setTextColor(ContextCompat.getColor(mContext, R.color.ratingbar_star_color))
                "confirmed" ->
                    holder.itemView.tvConversationMessageStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhatsApp))
                "canceled" ->
                    holder.itemView.tvConversationMessageStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed))

                else ->
                    holder.itemView.tvConversationMessageStatus.setTextColor(ContextCompat.getColor(mContext, R.color.grey_worm))
            }

            holder.itemView.tvLastMessageContent.text = data?.get(position)?.conversation?.message?.content


            // Loads the avatar from a posted task on the image view. Any exception thrown while
            // building the Glide request is caught and printed, so one bad row does not abort the
            // bind.
            holder.itemView.ivMessages.post {
                try {

                    Glide
                            .with(mContext)
                            .load(data?.get(position)?.conversation?.otherParty?.imageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.itemView.ivMessages)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // lastMessageAt is forced non-null. An empty string clears the time text instead of
            // being parsed.
            if (data?.get(position)?.conversation?.lastMessageAt!!.isNotEmpty()) {

                // Parses with a pattern that expects milliseconds and a literal Z, such as a UTC
                // timestamp ending in ".123Z".
                val millis = com.talreRix.Utility.DateUtils.parseToMillis(data?.get(position)?.conversation?.lastMessageAt!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                // Turns the millisecond value into a phrase relative to the current time, such as
                // "3 hours ago".
                holder.itemView.tvMessageDaysAgo.text = android.text.format.DateUtils.getRelativeTimeSpanString(millis).toString()
            } else {
                holder.itemView.tvMessageDaysAgo.text = ""
            }

            holder.itemView.setOnClickListener {
                // The listener reads data when tapped, not when bound, so it rechecks emptiness
                // and bounds against the current list, which setData may have replaced.
                if (data.isNullOrEmpty()) return@setOnClickListener
                if (position<data!!.size && position > -1) {
                    // The name and the conversation are forced non-null. The last argument is true
                    // only when startingPage equals "payment".
                    onMessageItemClickListener.onMessageItemClicked(data?.get(position)?.conversation?.otherParty?.getName()!!,data?.get(position)?.conversation?.id,data?.get(position)?.conversation!!.startingPage == "payment")
                }

            }
        }



    /**
     * A bare holder; onBindViewHolder reaches the row's views through synthetic properties on
     * itemView.
     */
    inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
}
