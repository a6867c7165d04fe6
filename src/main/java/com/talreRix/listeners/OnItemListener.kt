/*
 * Callback that receives the place prediction the user selected.
 */
package com.talreRix.listeners

import com.talreRix.Utility.placeapi.Predictions

interface OnItemListener {
    fun onPredictionSelected(predictionModel: Predictions)
}
