/*
 * Callback that receives the deleted comment together with its position.
 */
package com.talreRix.listeners

import com.talreRix.models.product.Comment

interface OnCommentDeletedListener {
    fun onCommentDeleted(comment: Comment,position: Int)
}
