/*
 * Callback with separate hooks for submitted and edited feedback; each receives the feedback
 * model.
 */
package com.talreRix.listeners

import com.talreRix.models.localModels.FeedbackModel

interface OnFeedBackGiven {
    fun onFeedbackSubmitted(feedbackModel:FeedbackModel)
    fun onFeedbackEdited(feedbackModel:FeedbackModel)
}
