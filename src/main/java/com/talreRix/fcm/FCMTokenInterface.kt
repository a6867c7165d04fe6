/*
 * Declares a one-method callback that hands over a token string.
 */
package com.talreRix.fcm

interface FCMTokenInterface {
    /**
     * The token parameter is non-null.
     */
    fun onTokenReceived(token : String)
}
