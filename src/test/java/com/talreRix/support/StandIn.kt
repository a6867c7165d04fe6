package com.talreRix.support

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.talreRix.appdata.Config
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.nio.file.Paths

/**
 * Test support: one stand-in server (stubs/server) for the whole run, and the app pointed at it
 * through its own MANUAL server mode.
 */
object StandIn {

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
}
