/*
 * Shows comments in a RecyclerView. Each row gets the poster's avatar, cropped to a circle by
 * Glide, plus the display name, the age of updatedAt relative to now, and the comment text. A
 * delete icon appears only for a logged-in customer who is an admin (isAdmin == 1) or whose id
 * matches the comment person's id against user_id. Tapping it opens a confirmation dialog, and the
 * dialog's callback reports the comment and its row position to the OnCommentDeletedListener. The
 * list lives in a nullable field that setComments replaces.
 */
package com.talreRix.adapters

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.product.raseel.R.layout
import com.product.raseel.R.string
import com.bridenia.utility.Utils
import com.talreRix.R
import com.talreRix.Utility.Log
import com.talreRix.appdata.Dependencies
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.models.ImageListItem
import com.talreRix.models.product.Comment
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

/**
 * getItemCount and onBindViewHolder read comments with !!, so it must be non-null whenever
 * RecyclerView queries the adapter.
 */
class CommentAdapter(
    private val context: Context,
    private var comments: ArrayList<Comment>?,
    extra: Int?, val user_id: String?,
    val listener: OnCommentDeletedListener,
    status: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds no cached views, so each bind looks its views up again through itemView.findViewById.
     */
    inner class imagePlaceHolderView(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    // Turns a UTC timestamp into a span relative to now, or "" when it can't be used
    fun formatRelativeTime(dateTime: String?): String {
        /**
         * Expects year-month-day, a literal T, the time with milliseconds and a literal Z; input
         * in any other shape fails to parse.
         */
        val simpleDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        var timeInMilliseconds: Long
        /**
         * The literal Z is not read as a zone, so UTC must be set here. Otherwise the text would
         * be read in the device's zone and shifted by its offset.
         */
        simpleDate.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val date = simpleDate.parse(dateTime)
            timeInMilliseconds = date.time

            if (!Utils.isNullOrEmpty(dateTime)) {
                Log.debug("timeInMilliseconds=", timeInMilliseconds.toString() + "")
                // With SECOND_IN_MILLIS as the minimum resolution, spans under a minute are shown
                // in seconds: a time 45000 ms ago gives "45 seconds ago".
                return DateUtils.getRelativeTimeSpanString(
                    timeInMilliseconds,
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS
                ).toString()
            }
        } catch (e: Exception) {
            // A parse failure is printed and falls through to the empty result below.
            e.printStackTrace()
        }

        return ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false lets the row's XML layout params resolve against
        // the parent while RecyclerView does the attaching.
        val inflatedView = LayoutInflater.from(parent.context).inflate(
            layout.layout_custom_field_review,
            parent, false
        )

        return imagePlaceHolderView(inflatedView)
    }

    override fun getItemCount(): Int {
        return comments!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Glide.with(context).load(comments!!.get(position).person?.imageUrl).apply(RequestOptions.circleCropTransform())
            .into(holder.itemView.findViewById(R.id.ivReviewPoster) as ImageView)
        holder.itemView.findViewById<TextView>(R.id.tvReviewPosterName).setText(
            comments!!.get(
                position
            ).person?.displayedName
        )
        holder.itemView.findViewById<TextView>(R.id.tvDays)
            .setText(formatRelativeTime(comments!!.get(position).updatedAt))

        // Guests never see the delete icon.
        if (!Dependencies.isLoggedIn(context!!)) {
            holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.GONE
        } else {
            val user = Dependencies.getCustomer(context)

            // Visibility is set on both branches because recycled holders would otherwise keep the
            // icon state of a previous row.
            if (user?.data?.isAdmin == 1 || comments!!.get(position).person?.id == user_id) {
                 holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.VISIBLE
                 holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview)
                     .setOnClickListener(object : View.OnClickListener {
                         override fun onClick(p0: View?) {

                             val message =
                                 context!!.getString(string.are_you_sure_you_want_to_delte_the_comment)
                             AlertDialogSingleButton.doubleShow(
                                 context!!,
                                 message,
                                 false,
                                 object : OnImageDeletedListener {
                                     override fun onImagesDeleted(imageListItem: ArrayList<ImageListItem>) {
                                         // The image-deleted callback serves as the confirm hook.
                                         // Its list argument is ignored, and the comment and
                                         // position captured at bind time are reported.
                                         listener.onCommentDeleted(comments!!.get(position), position)
                                     }

                                 })
                         }
                     })
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.GONE

            }
        }
        holder.itemView.findViewById<TextView>(R.id.tvReviewDetails).setText(
            comments!!.get(
                position
            ).content
        )
    }

    /**
     * Stores the given list reference and rebinds every row, since no finer change notification is
     * sent.
     */
    fun setComments(comments: ArrayList<Comment>?) {
        this.comments = comments
        notifyDataSetChanged()
    }
}
