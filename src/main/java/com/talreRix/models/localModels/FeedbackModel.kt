/*
 * Holds feedback state: a given flag, an integer grade, a status and text.
 */
package com.talreRix.models.localModels

class FeedbackModel {

    var feedBackGiven: Boolean = false
    var grade: Int = 0
    var status: Boolean = false
    var feedBackText: String = ""
}
