package com.torriren.clipboard

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ClipboardServer
import java.time.Duration

/**
 * Starts the app as its launcher does, under Robolectric, with the stand-in back-up server of
 * stubs/ running, and prints what each screen shows. Run by `mvn -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = ClipboardServer().start()
        System.setProperty("clipboard.server", server.url)
        println("Stand-in server: ${server.url}")
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        println("Splash: " + splash.findViewById<TextView>(R.id.ver).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.list)
        // The list loads in the background; give it time to arrive.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("Home (${home.supportActionBar?.title ?: home.title}): ${list.adapter?.itemCount ?: 0} clips")
        for (i in 0 until list.childCount) {
            println("  - " + list.getChildAt(i).findViewById<TextView>(R.id.tex)?.text)
        }
        server.stop()
    }
}
