/*
 * Checks that the splash screen shows the version text and then, once its delay has passed, starts
 * MainActivity.
 */
package com.torriren.clipboard

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun showsVersionThenStartsHome() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertEquals("Version: 1.9.4", splash.findViewById<TextView>(R.id.ver).text.toString())
        // Advances the paused main looper's clock by 1400 ms, running the delayed task that
        // launches the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }
}
