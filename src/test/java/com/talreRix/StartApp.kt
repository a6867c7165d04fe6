package com.talreRix

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talreRix.homepage.HomePageActivity
import com.talreRix.support.StandIn
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * The README's start command: the app starts from its LAUNCHER activity under Robolectric against
 * the stand-in server, runs until the home page has loaded, then prints the screen that shows and
 * draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a tall screen, so that the picture holds the whole home page
@Config(qualifiers = "w400dp-h1300dp")
class StartApp {

    @Test
    fun start() {
        StandIn.useServer()
        StandIn.startLauncher()
        val home = StandIn.opened(HomePageActivity::class.java)
        StandIn.idleUntil { StandIn.server.requests.any { it.key == "api/v2/landing_page" || it.key == "api/v2/get_listing" } }
        Thread.sleep(500)
        StandIn.idleUntil { true }
        show(home)
    }

    private fun show(activity: Activity) {
        println("Showing: " + activity.javaClass.name)
        fun walk(view: View, depth: Int) {
            if (!view.isShown) return
            val id = if (view.id != View.NO_ID) runCatching { activity.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (id != null || text != null) {
                println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
        }
        val root = activity.window.decorView
        walk(root, 0)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.parentFile.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen drawn into " + png.absolutePath)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            // the home page's banner timer is not a daemon thread
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
