/*
 * Posts listings through the home page's post button and checks both what the server stores and
 * which validation toasts the screen shows. The top-level helpers drive the shared steps of that
 * flow: the category pickers, the side menu, the date picker, the blocked-dates calendar and the
 * image chooser. Each test signs in a fresh person whose id marks their listings. @After deletes
 * those listings and restores the Tools custom fields if fieldsOfEachKind changed them.
 */
package com.talreRix.activity

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.product.raseel.R
import com.talreRix.calendarDateRangePicker.CalendarView
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.Bookings
import com.talreRix.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The home page's post button and the posting screen it opens, once the categories have come. */
fun postScreen(): Pair<HomePageActivity, PostListingActivity> {
    StandIn.startLauncher()
    val home = StandIn.opened(HomePageActivity::class.java)
    home.findViewById<View>(R.id.postMenu).performClick()
    val post = StandIn.opened(PostListingActivity::class.java)
    Bookings.answered()
    return home to post
}

/** Picks [choices] in order in the category, sub-category (when shown) and listing type pickers. */
fun PostListingActivity.choose(vararg choices: String) {
    val fields = mutableListOf(R.id.etCategory, R.id.etSubCategory, R.id.etListingType)
    for (choice in choices) {
        // Each choice consumes the next picker field, skipping a hidden one. For ("Cameras",
        // "Sell"), "Cameras" takes etCategory; etSubCategory is then hidden, so it is dropped and
        // "Sell" goes to etListingType. More choices than fields makes removeAt throw.
        val field = fields.removeAt(0).takeIf { findViewById<View>(it).isShown } ?: fields.removeAt(0)
        findViewById<View>(field).performClick()
        val picker = StandIn.opened(SelectCategoriesActivity::class.java)
        StandIn.tap(picker, choice)
        StandIn.returnResult(this, picker)
        Bookings.answered()
    }
}

/** Opens the side menu of [home] and its row [row]: the screen the app starts. */
fun <T : android.app.Activity> sideMenu(home: HomePageActivity, row: Int, screen: Class<T>): T {
    home.findViewById<View>(R.id.menuIV).performClick()
    val drawer = home.findViewById<DrawerLayout>(R.id.mDrawerLayout)
    // Each poll advances the main looper by one 16 ms frame and calls computeScroll so the
    // drawer's slide animation moves on; without that the drawer never reports open.
    StandIn.idleUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
    StandIn.waitBeforeTap()
    home.findViewById<View>(row).performClick()
    return StandIn.opened(screen)
}

/** Sets the date picker dialog on show to [day] (yyyy-MM-dd) and confirms it. */
fun pickDate(day: String) {
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    val date = LocalDate.parse(day)
    // DatePickerDialog months are zero-based, so a May date is set as month 4.
    dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    StandIn.idleUntil { !dialog.isShowing } // the button's answer comes through the main looper
}

/** Taps [days] (yyyy-MM-dd) in the blocked dates calendar on show, paging forward as needed, and confirms. */
fun blockDays(vararg days: String) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // Depth-first search of the dialog's view tree, returning the first CalendarView found.
    fun find(view: View): CalendarView? = view as? CalendarView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    val calendar = find(dialog.window!!.decorView)!!
    // Child 2 of the CalendarView is taken as its day grid; cells are matched by a content
    // description equal to the date text.
    val grid = calendar.getChildAt(2) as GridView
    for (day in days) {
        // A poll that is true at once, used to drain pending main-looper work so the grid reflects
        // the previous tap.
        StandIn.idleUntil { true }
        var cell = (0 until grid.childCount).map { grid.getChildAt(it) }.firstOrNull { it.contentDescription == day }
        // A day not on the shown page triggers one click on the header's child 2 and a second
        // lookup, where first() throws if the day is still absent. Days are handled in the order
        // given, so later days are searched on whichever page is now shown.
        if (cell == null) {
            (calendar.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
            StandIn.idleUntil { true }
            cell = (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.contentDescription == day }
        }
        val position = grid.getPositionForView(cell)
        // performItemClick fires the grid's item click listener as a tap would, with the position
        // doubling as the id.
        grid.performItemClick(cell, position, position.toLong())
    }
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    StandIn.idleUntil { !dialog.isShowing } // the button's answer comes through the main looper
}

/** Adds a picture through the image row's add tile, the chooser's gallery, and waits for its upload. */
fun addImage(screen: android.app.Activity, name: String) {
    val images = screen.findViewById<RecyclerView>(R.id.rvImagePosting)
    // Counted before picking, so the wait below ends on exactly one new image.
    val count = images.adapter!!.itemCount
    chooseImage(screen, name)
    StandIn.idleUntil { images.adapter!!.itemCount == count + 1 }
}

/** Picks a picture through the image row's add tile and the chooser's gallery; its upload starts. */
fun chooseImage(screen: android.app.Activity, name: String) {
    val images = screen.findViewById<RecyclerView>(R.id.rvImagePosting)
    val count = images.adapter!!.itemCount
    // Granted up front so tapping the add tile does not stop at a permission request.
    shadowOf(StandIn.context as android.app.Application).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // Waits until every adapter item has a child view, so the last child is the add tile.
    StandIn.idleUntil { images.childCount == count }
    images.getChildAt(images.childCount - 1).performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    screen.pick(picture(name))
}

/** The stand-in's Tools category (id 1), whose fields Power tools takes too. */
val tools: JsonObject get() = Bookings.community.getAsJsonObject("app_config")
    .getAsJsonArray("categories").first { it.asJsonObject["id"].asInt == 1 }.asJsonObject

@RunWith(RobolectricTestRunner::class)
class PostListingActivityTest {

    /**
     * The Tools custom fields as they were before fieldsOfEachKind; null means no test changed
     * them and nothing is restored.
     */
    private var toolsFields: JsonElement? = null
    private lateinit var seller: String

    @Before
    fun signIn() {
        StandIn.useServer()
        val (id, token) = StandIn.newPerson()
        StandIn.signIn(id, token)
        seller = id
    }

    @After
    fun restore() {
        // Puts the saved array back in place of the one a test added fields to.
        toolsFields?.let { tools.add("listing_custom_fields", it) }
        // Listings are shared server state; deleting this person's listings keeps the single()
        // lookups of later tests unambiguous.
        StandIn.server.state().getAsJsonArray("listings").removeAll { it.asJsonObject["author_id"].asString == seller }
    }

    /** Gives Tools (and so Power tools) a field of each kind besides its Condition drop-down until the test ends. */
    private fun fieldsOfEachKind() {
        // Copied deeply because the live array is then mutated in place.
        toolsFields = tools["listing_custom_fields"].deepCopy()
        // Appended after the seeded Condition drop-down, so the form rows run 0 Condition, 1
        // Brand, 2 Weight, 3 Bought, 4 Extras, which field(index) relies on.
        tools.getAsJsonArray("listing_custom_fields").addAll(JsonParser.parseString("""[
            {"id":12,"type":"TextField","name":"Brand","required":true,"custom_field_options":[]},
            {"id":13,"type":"NumericField","name":"Weight","required":false,"min":1,"max":50,"custom_field_options":[]},
            {"id":14,"type":"DateField","name":"Bought","required":false,"custom_field_options":[]},
            {"id":15,"type":"CheckboxField","name":"Extras","required":false,"custom_field_options":[{"id":151,"title":"Case"},{"id":152,"title":"Charger"}]}
        ]""").asJsonArray)
    }

    private fun PostListingActivity.field(index: Int): View = findViewById<ViewGroup>(R.id.rlCustomFieldPosting).getChildAt(index)

    private fun PostListingActivity.fill(title: String, price: String) {
        findViewById<EditText>(R.id.etListingTitle).setText(title)
        findViewById<EditText>(R.id.etPriceValue).setText(price)
        findViewById<View>(R.id.etExpiryDate).performClick()
        pickDate(Bookings.day(30))
    }

    private fun PostListingActivity.save() = findViewById<View>(R.id.btnSavePostListing).performClick()

    @Test
    fun aListingIsPostedWithItsPlaceDatesImageAndFieldsAndShowsInMyListings() {
        StandIn.fixedHosts // Places and the upload host, answered by the stand-in
        fieldsOfEachKind()
        val (home, post) = postScreen()
        post.choose("Tools", "Power tools", "Rent")
        post.fill("Orbital sander", "9.5")
        post.findViewById<EditText>(R.id.etDescriptionContent).setText("With a dust bag")
        post.findViewById<View>(R.id.etLocationPosting).performClick()
        val places = StandIn.opened(PlacesSearchActivity::class.java)
        places.findViewById<EditText>(R.id.etSearch).setText("Park")
        StandIn.waitUntil { StandIn.texts(places).contains("9 Park Ave") }
        StandIn.tap(places, "9 Park Ave")
        StandIn.idleUntil { places.isFinishing }
        StandIn.returnResult(post, places)
        post.findViewById<View>(R.id.tvAddMore).performClick()
        blockDays(Bookings.day(40), Bookings.day(41))
        addImage(post, "sander.png")
        // Spinner position 2 of Condition is expected to be stored as "Used".
        post.field(0).findViewById<Spinner>(R.id.spnCustomFieldValues).setSelection(2)
        post.field(1).findViewById<EditText>(R.id.etCustomFieldValue).setText("Bosch")
        post.field(2).findViewById<EditText>(R.id.etNumericValueset).setText("3")
        post.field(3).findViewById<View>(R.id.etDateValue).performClick()
        pickDate("2025-05-04")
        val extras = post.field(4).findViewById<RecyclerView>(R.id.rvCheckBoxContent)
        StandIn.idleUntil { extras.childCount == 2 }
        // Only the second option, Charger, is ticked, so it is the only Extras value sent.
        extras.getChildAt(1).findViewById<CheckBox>(R.id.cbTick).performClick()
        post.save()
        StandIn.idleUntil { post.isFinishing }

        val listing = StandIn.server.state().getAsJsonArray("listings").map { it.asJsonObject }.single { it["author_id"].asString == seller }
        // The Rent listing type is stored as unit_type "day".
        assertEquals(listOf("Orbital sander", "With a dust bag", "day"), listOf("title", "description", "unit_type").map { listing[it].asString })
        assertEquals(9.5, listing["price_float"].asDouble, 0.0)
        assertEquals(3, listing["sub_category_id"].asInt)
        assertEquals("9 Park Ave, New York, NY 10016, USA", listing["location"].asJsonObject["address"].asString)
        // Blocked dates are stored in the order they were tapped.
        assertEquals(listOf(Bookings.day(40), Bookings.day(41)), listing["listing_blockdates"].asJsonArray.map { it.asJsonObject["date"].asString })
        assertTrue(listing["valid_until"].asString.startsWith(Bookings.day(30)))
        assertTrue(listing["listing_images"].asJsonArray[0].asJsonObject["get_image_url"].asString
            .startsWith("https://media-uploads.example/images/uploads/listing"))
        // The first final_value of each custom field, in form order.
        assertEquals(listOf("Used", "Bosch", "3", "2025-05-04", "Charger"),
            listing["custom_field_values"].asJsonArray.map { it.asJsonObject["final_value"].asJsonArray[0].asString })

        val mine = sideMenu(home, R.id.llMyListings, MyListingActivity::class.java)
        StandIn.idleUntil { StandIn.texts(mine).contains("Orbital sander") }
    }

    @Test
    fun requiredFieldsAreAskedForByTheAppAndARefusedPostShowsTheServersMessage() {
        fieldsOfEachKind()
        val (_, post) = postScreen()
        // Each save stops at the first failing check, so the toasts below arrive in this fixed
        // order: category, title, minimum price, required Brand, Weight range.
        post.save()
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast())
        post.choose("Tools", "Power tools", "Rent")
        post.save()
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast())
        post.findViewById<EditText>(R.id.etListingTitle).setText("Nail gun")
        post.findViewById<EditText>(R.id.etPriceValue).setText("0.5")
        post.save()
        assertEquals("Minimum price should be $1.0", ShadowToast.getTextOfLatestToast())
        post.fill("Nail gun", "5")
        post.save()
        assertEquals("Brand is required", ShadowToast.getTextOfLatestToast())
        post.field(1).findViewById<EditText>(R.id.etCustomFieldValue).setText("Makita")
        post.field(2).findViewById<EditText>(R.id.etNumericValueset).setText("80")
        post.save()
        // 80 lies outside Weight's range of 1 to 50.
        assertEquals("Weight should be between 1.0 - 50.0", ShadowToast.getTextOfLatestToast())
        // None of the refused saves reached the server.
        assertFalse(StandIn.server.requests.any { it.key == "api/v2/post_listing" && it.value["person_id"] == seller })
        StandIn.person("person_id", seller).addProperty("is_post_listing_allowed", false)
        // Weight is optional, so clearing it lets every check in the app pass. The server then
        // refuses because the person's flag is now false; its message shows as a toast and the
        // screen stays open.
        post.field(2).findViewById<EditText>(R.id.etNumericValueset).setText("")
        post.save()
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "You are not allowed to post listings" }
        assertFalse(post.isFinishing)
    }

    @Test
    fun aSaleWithoutSubCategoriesAsksForStockAndADeliveryMethodAndPostsItsShippingFees() {
        val (_, post) = postScreen()
        // Cameras has no sub-categories, so choose() skips the hidden sub-category field and
        // "Sell" goes to the listing type picker.
        post.choose("Cameras", "Sell")
        assertFalse(post.findViewById<View>(R.id.llSubcategory).isShown)
        post.fill("Tripod", "30")
        post.findViewById<CompoundButton>(R.id.inventoryToggle).isChecked = true
        post.findViewById<EditText>(R.id.inventoryET).setText("0")
        post.save()
        // A stock of 0 is refused before the delivery method is checked.
        assertEquals("Please enter a value greater than 0", ShadowToast.getTextOfLatestToast())
        post.findViewById<EditText>(R.id.inventoryET).setText("4")
        post.save()
        assertEquals("Please select a delivery method", ShadowToast.getTextOfLatestToast())
        post.findViewById<CheckBox>(R.id.cbShipping).isChecked = true
        assertTrue(post.findViewById<View>(R.id.etAdditionalItem).isShown)
        post.findViewById<EditText>(R.id.etShippingFee).setText("7.5")
        post.findViewById<EditText>(R.id.etAdditionalItem).setText("2")
        post.save()
        StandIn.idleUntil { post.isFinishing }
        val listing = StandIn.server.state().getAsJsonArray("listings").map { it.asJsonObject }.single { it["author_id"].asString == seller }
        // Fees are stored in cents: 7.5 becomes 750 and the additional-item fee 2 becomes 200,
        // next to the stock of 4.
        assertEquals(listOf(2, 4, 750, 200), listOf("category_id", "available_quantity", "shipping_price_cents", "shipping_price_additional_cents")
            .map { listing[it].asInt })
        assertFalse(listing["pickup_enabled"].asBoolean)
    }

    @Test
    fun aLonePointAsThePriceIsRefusedAsBelowTheMinimum() {
        val (_, post) = postScreen()
        post.choose("Tools", "Power tools", "Rent")
        // A lone "." is refused with the same minimum-price toast as 0.5.
        post.fill("Nail gun", ".")
        post.save()
        assertEquals("Minimum price should be $1.0", ShadowToast.getTextOfLatestToast())
    }
}
