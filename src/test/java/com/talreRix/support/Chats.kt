package com.talreRix.support

import com.bridenia.utility.Utils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.firebase.messaging.RemoteMessage
import com.talreRix.fcm.MyFirebaseInstanceIdService
import com.talreRix.models.CustomerDetail.CustomerModel
import org.robolectric.Robolectric

/**
 * Fresh people, conversations and orders in the stand-in for the messaging tests (so that no test
 * reads what another one changes); [clear] takes them out again.
 */
object Chats {
    private val added = ArrayList<Pair<String, JsonObject>>()
    private var count = 0

    private fun list(name: String): JsonArray = StandIn.server.state().getAsJsonArray(name)

    private fun add(name: String, item: JsonObject): JsonObject {
        list(name).add(item)
        added.add(name to item)
        return item
    }

    private fun nextId(name: String, key: String) = list(name).maxOf { it.asJsonObject[key].asInt } + 1

    fun clear() {
        added.forEach { (name, item) -> list(name).remove(item) }
        added.clear()
    }

    /** A new member called [name]: person id "p-<name>-<n>", session token "token-p-<name>-<n>". */
    fun person(name: String): JsonObject {
        val id = "p-${name.lowercase()}-${++count}"
        val person = list("people")[0].asJsonObject.deepCopy()
        person.addProperty("id", nextId("people", "id"))
        for ((key, value) in listOf("person_id" to id, "session_token" to "token-$id", "email" to "$id@example.com",
                "username" to id, "given_name" to name, "displayed_name" to name)) person.addProperty(key, value)
        return add("people", person)
    }

    /** A conversation of [a] and [b] without messages yet (so nothing unread) (about an order when [transactionId] is given). */
    fun conversation(a: JsonObject, b: JsonObject, transactionId: Int? = null): JsonObject = add("conversations", JsonObject().apply {
        addProperty("id", nextId("conversations", "id"))
        addProperty("community_id", 6570)
        addProperty("listing_id", 102)
        add("participants", JsonArray().apply { add(a["person_id"]); add(b["person_id"]) })
        addProperty("transaction_id", transactionId)
        add("read_by", JsonArray().apply { add(a["person_id"]); add(b["person_id"]) })
        add("messages", JsonArray())
        addProperty("created_at", "2026-12-01T08:00:00.000Z")
    })

    /** An order of [buyer] from [seller] (accepted and paid), with its conversation. */
    fun booking(buyer: JsonObject, seller: JsonObject): JsonObject {
        val order = list("transactions")[1].asJsonObject.deepCopy()
        order.addProperty("transaction_id", nextId("transactions", "transaction_id"))
        val conversation = conversation(buyer, seller, order["transaction_id"].asInt)
        order.add("conversation_id", conversation["id"])
        order.add("buyer_id", buyer["person_id"])
        order.add("seller_id", seller["person_id"])
        add("transactions", order)
        return conversation
    }

    /** [from] writes [content] into [conversation] at [at] (yyyy-MM-dd'T'HH:mm); the other one has it unread. */
    fun say(conversation: JsonObject, from: JsonObject, content: String, at: String) {
        val id = list("conversations").flatMap { it.asJsonObject.getAsJsonArray("messages") }.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0
        conversation.getAsJsonArray("messages").add(JsonObject().apply {
            addProperty("id", id + 1)
            add("person_id", from["person_id"])
            addProperty("content", content)
            addProperty("updated_at", "$at:00.000Z")
        })
        conversation.add("read_by", JsonArray().apply { add(from["person_id"]) })
    }

    fun unread(person: JsonObject) = list("conversations").count {
        val conversation = it.asJsonObject
        conversation.getAsJsonArray("participants").contains(person["person_id"]) &&
            !conversation.getAsJsonArray("read_by").contains(person["person_id"])
    }

    /** Saves [person] as the app does after a login answer (with the unread count the stand-in answers). */
    fun signIn(person: JsonObject) {
        StandIn.signIn(person["person_id"].asString, person["session_token"].asString)
        val data = person.deepCopy()
        data.remove("password")
        data.addProperty("notification_count", unread(person))
        val model = Gson().fromJson(JsonObject().apply { add("data", data) }, CustomerModel::class.java)
        Utils.saveCustomerData(StandIn.context, model)
    }

    /** What FCM hands the app's messaging service for a push with this data payload. */
    fun push(vararg data: Pair<String, String>): MyFirebaseInstanceIdService {
        val service = Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get()
        val bundle = android.os.Bundle()
        bundle.putString("from", "1234567890")
        data.forEach { (key, value) -> bundle.putString(key, value) }
        service.onMessageReceived(RemoteMessage(bundle))
        return service
    }

    /** A chat push as the server sends it for [from]'s message in [conversation]. */
    fun chatPush(conversation: JsonObject, from: JsonObject, text: String, type: Int = 1) = push(
        "notification_type" to "$type", "conversation_id" to conversation["id"].asString, "title" to from["given_name"].asString,
        "text_message" to text, "sender_name" to from["given_name"].asString, "starting_page" to "chat")
}
