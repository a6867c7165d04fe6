/*
 * Broadcast receiver whose onReceive is empty, so every delivered intent is ignored.
 */
package com.talreRix.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class GpsLocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
