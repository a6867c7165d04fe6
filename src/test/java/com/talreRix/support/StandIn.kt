package com.talreRix.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talreRix.appdata.Config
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
    }

    val server: StubServer by lazy { StubServer(Paths.get("stubs/server/data.json"), 0).start() }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** What a tester sets in the app's prefs to use another server: app_mode and app_manual_code. */
    fun useServer() {
        Config.saveAppMode(context, Config.AppMode.MANUAL.name)
        context.getSharedPreferences(context.packageName + "_prefs", Context.MODE_PRIVATE).edit()
            .putString("app_manual_code", server.url()).commit()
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

    /** Starts the manifest's LAUNCHER activity, as the launcher does. */
    fun startLauncher(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Waits until the app starts [screen], then starts it as the system would, with its intent. */
    fun <T : Activity> opened(screen: Class<T>): T {
        var intent: Intent? = null
        idleUntil {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component?.className == screen.name) intent = next
            intent != null
        }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The texts of the shown TextViews (buttons and fields too), in screen order. */
    fun texts(activity: Activity): List<String> {
        val found = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) found.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }
}
