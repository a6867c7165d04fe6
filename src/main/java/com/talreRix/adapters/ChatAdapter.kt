/*
 * Displays a chat conversation in a RecyclerView, choosing a sent or received layout for each
 * message. A message whose content is a single https link with no whitespace is shown as a
 * Glide-loaded image; any other content is shown as a text bubble. getItemViewType picks the
 * layout, onCreateViewHolder inflates it, and onBindViewHolder looks up views by id on every bind
 * to fill in text, times and an optional date header. Assigning a new list to messages redraws
 * every row, and tapping an image opens ProductImageActivity with its link.
 */
package com.talreRix.adapters

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R
import com.talreRix.Utility.DateUtils
import com.talreRix.Utility.Transition
import com.talreRix.activity.ProductImageActivity
import com.talreRix.models.chatModles.DetailMessage

@Suppress("DEPRECATION")
class ChatAdapter(mContext: Context, messages: ArrayList<DetailMessage>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    var context: Context = mContext
    /**
     * Every method dereferences this list with !!, so it must not be null while the adapter is
     * attached, or getItemCount and binding throw.
     */
    var messages: ArrayList<DetailMessage>? = messages
        set(value) {
            field = value
            // Replacing the whole list gives no per-item change information, so every row is
            // rebound.
            notifyDataSetChanged()
        }
    /**
     * Type 1 marks messages sent by the current user; every other message gets type 0 and the
     * received layout.
     */
    private val selfViewType = 1
    override fun getItemViewType(position: Int): Int {
        // The result decides which layout the holder has, so it must not change for a message
        // between calls, or a recycled holder would be bound with the other layout's view ids.
        val isSelf = messages!![position].isSelfMessage(context!!)
        return if (isSelf) selfViewType else 0
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder?
        holder = if (viewType == selfViewType) {
            val view: View =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_text_message_self,
                    parent,
                    false
                )
            // Holders keep no view references, so onBindViewHolder calls findViewById on each
            // bind.
            SelfMessageViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_text_message_other,
                    parent,
                    false
                )
            OtherMessageViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {
        // A new spinner is made for each bind and used as the Glide placeholder; the stroke width
        // and radius are in pixels.
        val circularProgressDrawable = CircularProgressDrawable(context!!)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        (viewholder.itemView.tag as? CircularProgressDrawable)?.stop()
        // The tag lets the next bind of this recycled row stop the spinner stored here before
        // replacing it, so a spinner from an earlier image row does not keep animating.
        viewholder.itemView.tag = circularProgressDrawable
        if (viewholder.itemViewType == selfViewType) {
            // Content that is a single "https" link is shown as an image and its text bubble
            // is hidden. A null content throws here.
            if (messages!![position].content!!.let { it.startsWith("https") && it.none(Char::isWhitespace) }) {
                circularProgressDrawable.start()
                viewholder.itemView.findViewById<CardView>(R.id.cvImage).visibility = View.VISIBLE
                viewholder.itemView.findViewById<CardView>(R.id.cvMsgSelf).visibility = View.GONE
                // override asks Glide for an image sized from the _80sdp and _100sdp dimensions,
                // each truncated to whole pixels.
                Glide.with(context!!).load(messages!![position].content)
                    .apply(
                        RequestOptions().placeholder(circularProgressDrawable).override(
                            context!!.resources.getDimension(R.dimen._80sdp).toInt(),
                            context!!.resources.getDimension(R.dimen._100sdp).toInt()
                        )
                    ).into(viewholder.itemView.findViewById<ImageView>(R.id.ivImage))
                // The link is also written into the hidden bubble's text view, so that view never
                // keeps text from a message bound earlier.
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvMsg).text = messages!![position].content
                // updatedAt must be non-null; it is read with an ISO-style pattern ending in
                // milliseconds and a literal Z, then shown as hour, minute and AM/PM marker.
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvImageTime).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",messages!![position].updatedAt!!)
                // When showDateView is set on the message, a day header is shown above the row
                // with day, short month name and year; otherwise the header is hidden.
                if (messages!![position].showDateView){
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.VISIBLE
                    viewholder.itemView.findViewById<TextView>(R.id.tvTimeStamp).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy",messages!![position].updatedAt!!)
                } else
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.GONE
                // The click reads the message at the position captured when this row was bound.
                viewholder.itemView.findViewById<CardView>(R.id.cvImage).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putBoolean("is_single_image", true)
                    bundle.putString("image_link", messages!![position].content)
                    // The cast requires the adapter to be built with an Activity context; any
                    // other context throws here when an image is tapped.
                    Transition.openActivity(
                        context as Activity,
                        ProductImageActivity::class.java,
                        bundle,
                        false
                    )
                }
            } else {
                // Both cards' visibility is set on every bind because a recycled holder may last
                // have shown an image.
                viewholder.itemView.findViewById<CardView>(R.id.cvImage).visibility = View.GONE
                viewholder.itemView.findViewById<CardView>(R.id.cvMsgSelf).visibility = View.VISIBLE
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvMsg).text = messages!![position].content
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvTime).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",messages!![position].updatedAt!!)
                if (messages!![position].showDateView){
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.VISIBLE
                    viewholder.itemView.findViewById<TextView>(R.id.tvTimeStamp).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy",messages!![position].updatedAt!!)
                } else
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.GONE
            }
        } else {
            // Received messages use the same link test as sent ones, and a null content throws
            // here as well.
            if (messages!![position].content!!.let { it.startsWith("https") && it.none(Char::isWhitespace) }) {
                circularProgressDrawable.start()
                viewholder.itemView.findViewById<CardView>(R.id.cvImage).visibility = View.VISIBLE
                viewholder.itemView.findViewById<CardView>(R.id.cvMsgOther).visibility = View.GONE
                // Received images cross-fade in once loaded, while sent images appear without a
                // transition.
                Glide.with(context!!).load(messages!![position].content)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(
                        RequestOptions().placeholder(circularProgressDrawable).override(
                            context!!.resources.getDimension(R.dimen._80sdp).toInt(),
                            context!!.resources.getDimension(R.dimen._100sdp).toInt()
                        )
                    )
                    .into(viewholder.itemView.findViewById<ImageView>(R.id.ivImageOther))
                // tvMsg has the same id in both layouts, so the same lookup serves either holder.
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvMsg).text = messages!![position].content
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvImageTimeOther).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",messages!![position].updatedAt!!)
                if (messages!![position].showDateView){
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.VISIBLE
                    viewholder.itemView.findViewById<TextView>(R.id.tvTimeStamp).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy",messages!![position].updatedAt!!)
                } else
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.GONE
                viewholder.itemView.findViewById<CardView>(R.id.cvImage).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putBoolean("is_single_image", true)
                    bundle.putString("image_link", messages!![position].content)
                    Transition.openActivity(
                        context as Activity,
                        ProductImageActivity::class.java,
                        bundle,
                        false
                    )
                }
            } else {
                // Mirrors the sent text branch but uses the received bubble, cvMsgOther.
                viewholder.itemView.findViewById<CardView>(R.id.cvImage).visibility = View.GONE
                viewholder.itemView.findViewById<CardView>(R.id.cvMsgOther).visibility = View.VISIBLE
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvMsg).text = messages!![position].content
                viewholder.itemView.findViewById<AppCompatTextView>(R.id.tvTime).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa",messages!![position].updatedAt!!)

                if (messages!![position].showDateView){
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.VISIBLE
                    viewholder.itemView.findViewById<TextView>(R.id.tvTimeStamp).text = DateUtils.convertDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy",messages!![position].updatedAt!!)
                } else
                    viewholder.itemView.findViewById<RelativeLayout>(R.id.rlTimeStamp).visibility = View.GONE
            }
        }
    }

    /**
     * Throws if messages is null.
     */
    override fun getItemCount(): Int {
        return messages!!.size
    }

    /**
     * A plain wrapper that only marks the holder as using the sent layout.
     */
    inner class SelfMessageViewHolder(view: View?) : RecyclerView.ViewHolder(
        view!!
    )

    /**
     * A plain wrapper that only marks the holder as using the received layout.
     */
    inner class OtherMessageViewHolder(view: View?) : RecyclerView.ViewHolder(
        view!!
    )
}
