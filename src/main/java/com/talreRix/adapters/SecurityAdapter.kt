/*
 * Shows each SecurityTransData as a list row and turns the row into navigation: tapping the row
 * opens OrderSummary, and its chat buttons open ChatActivity for either the other party or the
 * admin. onCreateViewHolder inflates item_security_view. onBindViewHolder fills the texts, picks
 * the one- or two-button layout and sets all three click listeners on every bind, so a recycled
 * view picks up its current transaction's values. The activity serves for string and color lookups
 * and as the starting point of each Transition.moveTo call. The array is only read by index.
 */
package com.talreRix.adapters

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.R
import com.talreRix.Utility.Transition
import com.talreRix.activity.ChatActivity
import com.talreRix.activity.OrderSummary
import com.talreRix.models.SecurityTransData

class SecurityAdapter(
    private val activity: Activity,
    private val transactions: Array<SecurityTransData>
) : RecyclerView.Adapter<SecurityAdapter.ViewHolder>() {

    /**
     * Caches no child views, so onBindViewHolder looks up each view with findViewById on every
     * bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The layout, strings and colors come from com.product.raseel.R, while view ids are read
         * from com.talreRix.R. Passing attachToRoot false leaves adding the row to RecyclerView.
         */
        val view = LayoutInflater.from(activity)
                .inflate(com.product.raseel.R.layout.item_security_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        // Inside this block, listingName, status and transactionId refer to the transaction at
        // this position.
        with(transactions[position]) {
            viewholder.itemView.findViewById<TextView>(R.id.listingName).text = listingName
            viewholder.itemView.findViewById<TextView>(R.id.statusTV).text =
                    activity.getString(com.product.raseel.R.string.status) + " " +this.status
            // No space is inserted between the order id label and transactionId.
            viewholder.itemView.findViewById<TextView>(R.id.orderIdTV).text =
                    activity.getString(com.product.raseel.R.string.order_id)+transactionId
        }

        // The other party's conversation detail, its otherParty and displayedName must all be
        // non-null, because any null makes the !! throw while the row is being bound.
        viewholder.itemView.findViewById<TextView>(R.id.chatWithUser).text =
                activity.getString(com.product.raseel.R.string.chat_with) + " "+ transactions[position].otherPartyConversationDetail!!.otherParty!!.displayedName!!

        // Only a grade of exactly 1 shows the positive text; null, 0 or 2 all fall through to
        // negative, so grade 2 yields "Grade negative"-style text.
        if (transactions[position].grade != null &&
                transactions[position].grade == 1) {
            viewholder.itemView.findViewById<TextView>(R.id.gradeTV).text =
                    activity.getString(com.product.raseel.R.string.grade_) + " " + activity.getString(com.product.raseel.R.string.postive)
        } else {
            viewholder.itemView.findViewById<TextView>(R.id.gradeTV).text =
                    activity.getString(com.product.raseel.R.string.grade_) + " " + activity.getString(com.product.raseel.R.string.negative)
        }

        // adminConversationDetail itself must be non-null, and an admin chat counts as present
        // only when its id is non-null.
        if (transactions[position].adminConversationDetail!!.id != null) {
            viewholder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
            viewholder.itemView.findViewById<TextView>(R.id.chatWithAdmin).visibility = View.VISIBLE
            // The weightSum matches the number of visible buttons: 2 with the admin button shown,
            // 1 when it is gone.
            viewholder.itemView.findViewById<LinearLayout>(R.id.buttonLL).weightSum = 2f
            viewholder.itemView.findViewById<TextView>(R.id.chatWithUser).setTextColor(
                    ContextCompat.getColor(activity, com.product.raseel.R.color.black)
            )
        } else {
            // Both branches set every property they touch, so a recycled row never keeps the admin
            // button, divider or color from an earlier transaction.
            viewholder.itemView.findViewById<View>(R.id.line).visibility = View.GONE
            viewholder.itemView.findViewById<TextView>(R.id.chatWithAdmin).visibility = View.GONE
            viewholder.itemView.findViewById<TextView>(R.id.chatWithUser).setTextColor(
                    ContextCompat.getColor(activity, com.product.raseel.R.color.colorAccent)
            )
            viewholder.itemView.findViewById<LinearLayout>(R.id.buttonLL).weightSum = 1f
        }

        // Sends the other party's conversation id as a string and their display name, flagged
        // is_from_inbox, to ChatActivity.
        viewholder.itemView.findViewById<TextView>(R.id.chatWithUser).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("conversation_id", transactions[position].otherPartyConversationDetail!!.id.toString())
                bundle.putString("conversation_name", transactions[position].otherPartyConversationDetail!!.otherParty!!.displayedName)
                bundle.putBoolean("is_from_inbox", true)
                Transition.moveTo(activity, ChatActivity::class.java, bundle, false)
            }
        })

        // Uses the same extras taken from adminConversationDetail. The button is visible only when
        // that conversation's id is non-null.
        viewholder.itemView.findViewById<TextView>(R.id.chatWithAdmin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("conversation_id", transactions[position].adminConversationDetail!!.id.toString())
                bundle.putString("conversation_name", transactions[position].adminConversationDetail!!.otherParty!!.displayedName)
                bundle.putBoolean("is_from_inbox", true)
                Transition.moveTo(activity, ChatActivity::class.java, bundle, false)
            }
        })

        // Tapping the row body opens OrderSummary with the other party's conversation id, but with
        // listingName under conversation_name.
        viewholder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val bundle = Bundle()
                bundle.putString("conversation_id", transactions[position].otherPartyConversationDetail!!.id.toString())
                bundle.putString("conversation_name", transactions[position].listingName)
                bundle.putBoolean("is_from_inbox", true)
                Transition.moveTo(activity, OrderSummary::class.java, bundle, false)
            }
        })

    }

    /**
     * An empty array shows no rows.
     */
    override fun getItemCount(): Int {
        return transactions.size
    }

}
