package com.talreRix.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bridenia.utility.Utils
import com.talreRix.appdata.Config
import com.talreRix.appdata.Dependencies
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.models.CustomerDetail.CustomerProfileData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.nio.file.Paths

/**
 * Test support: one stand-in server (stubs/server) for the whole run, the app pointed at it
 * through its own MANUAL server mode, and the host's part of starting screens.
 */
object StandIn {

    init {
        // Retrofit posts its callbacks to the main thread only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik")
        // Robolectric's FileDescriptor interceptor (closing a content stream) needs java.io open, as
        // --add-opens java.base/java.io would; java.lang is open (the argLine), so Module can do it.
        Module::class.java.getDeclaredMethod("implAddOpens", String::class.java)
            .apply { isAccessible = true }.invoke(Any::class.java.module, "java.io")
    }

    val server: StubServer by lazy { StubServer(Paths.get("stubs/server/data.json"), 0).start() }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** What a tester sets in the app's prefs to use another server: app_mode and app_manual_code. */
    fun useServer() {
        endEarlierScreens()
        Config.saveAppMode(context, Config.AppMode.MANUAL.name)
        context.getSharedPreferences(context.packageName + "_prefs", Context.MODE_PRIVATE).edit()
            .putString("app_manual_code", server.url()).commit()
    }

    /**
     * Saves a signed-in person as the app's sign-in does: the profile that check_email answered
     * (e-mail accepted), then the person id and session token (e.g. "p-1", "token-sam").
     */
    fun signIn(personId: String, token: String) {
        val profile = CustomerProfileData()
        profile.personId = personId
        profile.emailStatus = "accepted"
        Dependencies.saveCustomerProfile(context, profile)
        val model = CustomerModel()
        model.data = CustomerData()
        model.data!!.personId = personId
        model.data!!.sessionToken = token
        Utils.saveCustomerData(context, model)
    }

    /** Clicks the shown view with [text], or its nearest ancestor that takes clicks (a list row). */
    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** Clicks the view with [text] under [root] (e.g. a dialog's view), as tap(activity, text). */
    fun tap(root: View, text: String) {
        fun find(view: View): View? {
            if (view.isShown && view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        // A list lays out its rows on the next frame: the looper's clock moves on until the text shows, at most 10 s.
        val end = System.currentTimeMillis() + 10_000
        var found = find(root)
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(10)
            found = find(root)
        }
        var view = found ?: error("\"$text\" is not shown")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Waits out the app's double-tap guard (Utils.isClickAllowed, 500 ms): the host's clock starts
     * anew in each test while the guard's last tap time stays from earlier tests.
     */
    fun waitBeforeTap() {
        while (!Utils.isClickAllowed) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
    }

    private var newPeople = 0

    /** A new person in the stand-in, a copy of Sam (p-1) with its own id, e-mail, token and [fields]; returns id and token. */
    fun newPerson(vararg fields: Pair<String, Any>): Pair<String, String> {
        val people = server.state().getAsJsonArray("people")
        val person = people.first { it.asJsonObject["person_id"].asString == "p-1" }.asJsonObject.deepCopy()
        val n = ++newPeople
        for ((key, value) in listOf("id" to 9000 + n, "person_id" to "p-new-$n", "email" to "new$n@example.com",
                "username" to "new$n", "session_token" to "token-new-$n", "favorite_listing_ids" to emptyList<Int>()) + fields) {
            person.add(key, com.google.gson.Gson().toJsonTree(value))
        }
        people.add(person)
        return person["person_id"].asString to person["session_token"].asString
    }

    /** Runs the main looper until [done] holds (answers arrive on other threads), at most 10 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Like idleUntil, with the main looper's clock following the real one, so that delayed posts
     * (debounced searches, delayed page loads, animations) run as they would on a device.
     */
    fun waitUntil(done: () -> Boolean) {
        var last = System.currentTimeMillis()
        idleUntil {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last))
            last = now
            done()
        }
    }

    /** Hands the result of [screen], started by [caller] for a result and now finished, back to [caller], as the system does. */
    fun returnResult(caller: Activity, screen: Activity) {
        check(screen.isFinishing) { "${screen.javaClass.simpleName} has not finished" }
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idleUntil { true }
    }

    /**
     * The stand-in's TLS listener on 443 for the fixed https hosts of the code (maps.googleapis.com),
     * which the run routes to 127.0.0.1: -Djdk.net.hosts.file=stubs/server/hosts and the trust store
     * stubs/server/standin-tls.p12 (the surefire argLine).
     */
    val fixedHosts: StubServer by lazy { server.startHttps(443, Paths.get("stubs/server/standin-tls.p12"), "standin") }

    /** The screens started here; an earlier test's are ended when the next test starts, as a new app process has none. */
    private val started = ArrayList<org.robolectric.android.controller.ActivityController<out Activity>>()

    /** No call of the app is under way (OkHttp names a call's thread after its URL while it runs and hands on the answer). */
    fun callsAnswered() = Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp http") }

    private fun endEarlierScreens() {
        // An earlier test's calls still under way reach its screens before they end, with what those
        // answers start in turn; what they open is forgotten, as a new process has none of it.
        val end = System.currentTimeMillis() + 10_000
        do {
            while (!callsAnswered() && System.currentTimeMillis() < end) Thread.sleep(10)
            runCatching { shadowOf(Looper.getMainLooper()).idle() }
        } while (!callsAnswered() && System.currentTimeMillis() < end)
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        // FileProvider keeps each authority's roots (the data directories of the test that first
        // asked) in a static cache, while each test has its own data directory.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    private fun <T : Activity> start(screen: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(screen, intent).also { started.add(it) }.setup().get()

    /** [screen] made again from its saved state, as the system does when the device turns; the new screen. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(screen: T): T = started.first { it.get() === screen }.recreate().get() as T

    /** Starts the manifest's LAUNCHER activity, as the launcher does. */
    fun startLauncher(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return start(screen, intent)
    }

    /** Waits until the app starts [screen], then starts it as the system would, with its intent. */
    fun <T : Activity> opened(screen: Class<T>): T {
        var intent: Intent? = null
        idleUntil {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component?.className == screen.name) intent = next
            intent != null
        }
        return start(screen, intent)
    }

    /** The texts of the shown TextViews (buttons and fields too), in screen order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The shown texts under [root] (e.g. a dialog's view), as texts(activity). */
    fun texts(root: View): List<String> {
        val found = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) found.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return found
    }
}
