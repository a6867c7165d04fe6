/*
 * Shows a dialog listing a product's comments, passed in through the fragment arguments, and lets
 * the user delete one. A delete request from the adapter's listener goes to deleteComment2, which
 * calls the server. On success it removes the row locally, refreshes the adapter and hands the
 * response's comments to the hosting ProductDetailActivity. The fragment needs "commentData" and
 * "product_id" arguments and must be shown from that activity.
 */
package com.talreRix.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.product.raseel.R
import com.talreRix.activity.ProductDetailActivity
import com.talreRix.adapters.CommentAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.bridenia.utility.Utils
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.models.BaseModel
import com.talreRix.models.product.Comment
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

import kotlinx.android.synthetic.main.fragment_all_comment.*

@Suppress("UNCHECKED_CAST")
class AllCommentFragment : DialogFragment() {
    // This list is handed to the adapter and shrinks by position after each successful delete.
    private var comments: ArrayList<Comment>? = null
    // Stays -1 until onViewCreated reads the argument, which reads as 0 if the key is absent.
    private var productId = -1
    private var adapter: CommentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing arguments bundle throws here; the unchecked cast is why the class suppresses
        // the warning.
        comments = arguments!!.getSerializable("commentData") as ArrayList<Comment>
        productId = arguments!!.getInt("product_id")


        allCommentRC.layoutManager = LinearLayoutManager(activity)
        // The listener routes each delete tap from a row to deleteComment2 with that comment and
        // its row index.
        adapter = CommentAdapter(activity!!,
            comments,
            productId,
            Dependencies.getPersonId(activity!!),
            object : OnCommentDeletedListener {
                override fun onCommentDeleted(comt: Comment, i: Int) {
                    deleteComment2(comt, i)
                }
            },"Allcomment")
        allCommentRC.adapter = adapter
        backIV.setOnClickListener {
            dismiss()
        }

    }


    private fun deleteComment2(comment: Comment, position: Int) {
        val params = CommonParams.Builder()
            .add("community_id", Keys.DeviceConst.deviceCode)
            .add("session_token", Dependencies.getSessionToken(activity!!))
            .add("listing_id", productId)
            .add("comment_id", comment.id!!).build()

        // Both result callbacks use activity!!, so a reply arriving after the fragment detaches
        // would throw.
        RestClient.getApiInterface(activity!!).deleteComment(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel) {
                    // Uses the index captured when the request was sent, so it assumes the list
                    // has not changed since.
                    comments!!.removeAt(position)
                    adapter!!.setComments(comments)

                    // The response carries the remaining comments of the listing
                    val comments =
                        baseModel.toResponseModel(Array<Comment>::class.java)
                    // Copies the response array into an ArrayList for the activity callback.
                    val commentList = ArrayList<Comment>()
                    commentList.addAll(comments)
                    (activity as ProductDetailActivity).onCommentRemoved(commentList, 4)
                }

                override fun failure(error: APIError) {
                    // Failure only shows the server's message and leaves the list untouched.
                    Utils.showToast(
                        activity as Activity,
                        error.message,
                        Toast.LENGTH_SHORT
                    )
                }
            })
    }

    // Gives the dialog the app theme in place of the default dialog theme.
    override fun getTheme(): Int {
        return R.style.AppTheme
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
