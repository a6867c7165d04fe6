/*
 * Local, non-Gson grouping of DetailMessage items under one date string.
 */
package com.talreRix.models.chatModles

class ChatModelLocal {
    var date: String? = null
    var arrayList: ArrayList<DetailMessage>? = ArrayList()
}
