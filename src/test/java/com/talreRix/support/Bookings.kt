package com.talreRix.support

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.GridView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.product.raseel.R
import com.talreRix.activity.CheckoutActivity
import com.talreRix.activity.ProductDetailActivity
import com.talreRix.dialog.CalenderFragment
import com.talreRix.dialog.ProgressDialog
import com.talreRix.homepage.HomePageActivity
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/**
 * Booking test support: a fresh buyer, fresh listings and promos in the stand-in (taken out again,
 * and changed settings restored, by [clear]), the way from the app's start to checkout, the booking
 * calendar, and the web engine's part on the payment page.
 */
object Bookings {
    private val added = ArrayList<Pair<JsonArray, JsonObject>>()
    private val restores = ArrayList<() -> Unit>()
    private var count = 0

    val community: JsonObject get() = StandIn.server.state().getAsJsonObject("communities").getAsJsonObject("6570")

    /** Signs in a new person (no orders, no promos used); returns the person id. */
    fun signInNewBuyer(): String {
        StandIn.useServer()
        val (id, token) = StandIn.newPerson()
        StandIn.signIn(id, token)
        return id
    }

    fun clear() {
        added.forEach { (list, item) -> list.remove(item) }
        restores.reversed().forEach { it() }
        added.clear()
        restores.clear()
    }

    /** Adds [json] to the stand-in's list [name] (promos, transactions) until [clear]. */
    fun add(name: String, json: String): JsonObject {
        val list = StandIn.server.state().getAsJsonArray(name)
        val item = JsonParser.parseString(json).asJsonObject
        list.add(item)
        added.add(list to item)
        return item
    }

    /** Sets [key] of [owner] (e.g. the community's app_config or payments) to [json] until [clear]. */
    fun change(owner: JsonObject, key: String, json: String) {
        val old: JsonElement? = owner.get(key)
        owner.add(key, JsonParser.parseString(json))
        restores.add { if (old == null) owner.remove(key) else owner.add(key, old) }
    }

    /** A copy of listing [from] (id 7000 + n) of a new seller, with [fields], first in the home page's rows. */
    fun newListing(from: Int, title: String, fields: String = "{}"): JsonObject {
        val listings = StandIn.server.state().getAsJsonArray("listings")
        val listing = listings.first { it.asJsonObject["listing_id"].asInt == from }.asJsonObject.deepCopy()
        val seller = StandIn.newPerson().first
        listing.addProperty("listing_id", 7000 + ++count)
        listing.addProperty("title", title)
        listing.addProperty("author_id", seller)
        listing.getAsJsonObject("person").addProperty("id", seller)
        JsonParser.parseString(fields).asJsonObject.entrySet().forEach { (key, value) -> listing.add(key, value) }
        val rest = listings.toList()
        while (listings.size() > 0) listings.remove(0)
        listings.add(listing)
        rest.forEach(listings::add)
        added.add(listings to listing)
        return listing
    }

    /** Runs the main looper until the app's loader is gone: every answer it waits for has come. */
    fun answered() = StandIn.idleUntil { ProgressDialog.dialog?.isShowing != true && StandIn.callsAnswered() }

    /** From the app's start: the home page, the listing, its book button; the checkout screen. */
    fun openCheckout(title: String): CheckoutActivity {
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.idleUntil { StandIn.texts(home).contains(title) }
        StandIn.tap(home, title)
        val detail = StandIn.opened(ProductDetailActivity::class.java)
        answered()
        detail.findViewById<View>(R.id.btnBook).performClick()
        val checkout = StandIn.opened(CheckoutActivity::class.java)
        answered()
        return checkout
    }

    /** Today plus [offset] days, as the server writes days. */
    fun day(offset: Int): String {
        val day = Calendar.getInstance()
        day.add(Calendar.DATE, offset)
        return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.time)
    }

    /** [day] as the app shows it ("dd MMM yyyy"). */
    fun named(day: String): String =
        java.time.LocalDate.parse(day).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))

    /** Taps the checkout's dates; the calendar once its booked and blocked days have come. */
    fun calendar(checkout: CheckoutActivity): CalenderFragment {
        checkout.findViewById<View>(R.id.rlDates).performClick()
        return shownCalendar(checkout)
    }

    /** The calendar that [checkout] shows, once its booked and blocked days have come. */
    fun shownCalendar(checkout: CheckoutActivity): CalenderFragment {
        StandIn.idleUntil { checkout.supportFragmentManager.fragments.any { it is CalenderFragment } }
        answered()
        return checkout.supportFragmentManager.fragments.filterIsInstance<CalenderFragment>().last()
    }

    /** The calendar's grid and its cell of [day], paging the calendar forward to that month. */
    fun cell(fragment: CalenderFragment, day: String): Pair<GridView, View> {
        val calendar = fragment.getCalendarView()!!
        val grid = calendar.getChildAt(2) as GridView
        repeat(3) {
            StandIn.idleUntil { true }
            (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { it.contentDescription == day }
                ?.let { return grid to it }
            (calendar.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        }
        error("$day is not in the calendar")
    }

    /** Taps [day] as a finger does (a cell the grid has disabled takes no tap); the range check runs 200 ms later. */
    fun tapDay(fragment: CalenderFragment, day: String) {
        val (grid, cell) = cell(fragment, day)
        val position = grid.getPositionForView(cell)
        if (grid.adapter.isEnabled(position)) grid.performItemClick(cell, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** Picks the days [from] to [to] in the checkout's calendar, applies them, and waits for the price. */
    fun pickDays(checkout: CheckoutActivity, from: String, to: String) = pickDays(calendar(checkout), from, to)

    /** Picks the days [from] to [to] in the calendar [fragment], applies them, and waits for the price. */
    fun pickDays(fragment: CalenderFragment, from: String, to: String) {
        tapDay(fragment, from)
        tapDay(fragment, to)
        fragment.requireView().findViewById<View>(R.id.applyBT).performClick()
        answered()
    }

    /**
     * The web engine's part, which the host lacks: fetches the page that [web] loaded (the
     * stand-in's payment page, which pays only when the test asks with [pay]) and hands its
     * redirect to the app's WebViewClient, as the engine does.
     */
    fun browse(web: WebView, pay: Boolean) {
        val page = URL(shadowOf(web).lastLoadedUrl + if (pay) "&pay=1" else "").openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val next = Uri.parse(page.getHeaderField("Location"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = next
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }
}
