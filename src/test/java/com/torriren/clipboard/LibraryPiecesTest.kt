/*
 * Robolectric tests of library-level pieces the app uses: the rating dialog's buttons,
 * MaterialThemeOverlay wrapping, UnityAdsHelper's banner, video and lifecycle handling, and
 * RecyclerItemTouchListener's tap and long-press detection. Each test runs on a plain
 * AppCompatActivity. log collects callback events in order, and idle advances the main looper's
 * clock so posted and delayed work runs.
 */
package com.torriren.clipboard

import android.os.*
import android.util.TypedValue
import android.view.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.*
import app.rating.RatingDialog
import com.google.android.material.theme.a.MaterialThemeOverlay
import com.torriren.clipboard.Helper.*
import com.unity3d.ads.UnityAds
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity and log.
     */
    private val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val log = ArrayList<Any>()
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun ratingDialog() {
        val l = object : RatingDialog.ClickListener {
            override fun onDecline() { log.add("no") }
            override fun onAccept() { log.add("ok") }
        }
        // The icon set before show must be the one the dialog's R.id.icon displays.
        val d = RatingDialog(act, l).apply { setIconResource(R.drawable.ic_copy); show() }
        assertEquals(R.drawable.ic_copy, shadowOf(d.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        log.add(d.isShowing)
        // Tapping ok logs "ok" and closes d; the second dialog's no button logs "no", so the log
        // reads true, "ok", "no", then false for d.
        d.findViewById<View>(R.id.ok).performClick()
        RatingDialog(act, l).apply { show(); findViewById<View>(R.id.no).performClick() }
        assertEquals(listOf(true, "ok", "no", false), log + d.isShowing)
    }

    @Test fun themeOverlay() {
        // The overlay attribute names the dark theme and android:theme the light one; the wrapper
        // must carry the dark overlay as its theme.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
            .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.MaterialComponents.Light").build()
        val c = MaterialThemeOverlay.wrap(act, attrs, 0, 0) as ContextThemeWrapper
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, c.themeResId)
        assertNotEquals(0, TypedValue().also { c.theme.resolveAttribute(R.attr.isLightTheme, it, true) }.data)
        // Wrapping an already wrapped context returns it unchanged, and attributes without an
        // overlay return the original context.
        assertSame(c, MaterialThemeOverlay.wrap(c, attrs, 0, 0))
        assertSame(act, MaterialThemeOverlay.wrap(act, Robolectric.buildAttributeSet().build(), 0, 0))
    }

    @Test fun ads() {
        val h = UnityAdsHelper(act)
        // Once ads are ready the callback loads the banner; a second later a view with text "Ad"
        // must be the last child of the content frame.
        h.setCallback(object : UnityAdsHelper.AdsReadyCallback { override fun onAdsReady() = h.loadBanner() })
        act.lifecycle.addObserver(h)
        idle(1000)
        val content = act.findViewById<ViewGroup>(android.R.id.content)
        assertEquals("Ad", (content.getChildAt(content.childCount - 1) as TextView).text)
        h.showVideoAd()
        assertFalse(UnityAds.isReady()) // shown: the video plays for VIDEO_MS
        h.showVideoAd() // not ready: five retries in 1 s, none left when the video ends
        // Waits past the video's length plus a margin, after which the ad is ready again.
        idle(UnityAds.VIDEO_MS + 2000)
        assertTrue(UnityAds.isReady())
        // A destroyed activity's helper hears no more ads events.
        val gone = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        gone.get().lifecycle.addObserver(UnityAdsHelper(gone.get()).apply {
            setCallback(object : UnityAdsHelper.AdsReadyCallback { override fun onAdsReady() { log.add("ready") } }) })
        // The activity is destroyed and the log cleared before initialize, so any "ready" entry
        // would have to come from the destroyed activity's helper.
        gone.destroy()
        log.clear()
        UnityAds.initialize(act, "game", false)
        idle(1000)
        assertEquals(listOf<Any>(), log)
    }

    @Test fun touchListener() {
        val rv = RecyclerView(act).apply { layoutManager = LinearLayoutManager(act) }
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 5
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(TextView(act).apply { width = 300; height = 100 }) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {}
        }
        act.setContentView(rv)
        val t = RecyclerItemTouchListener(act, rv, object : RecyclerItemTouchListener.ItemClickListener {
            override fun onItemClick(v: View, p: Int) { log.add("tap$p") }
            override fun onItemLongClick(v: View, p: Int) { log.add("long$p") }
        })
        // Feeds an event at x 10 and the given y straight to onInterceptTouchEvent; with 100 px
        // rows, y 150 falls in row 1 and y 250 in row 2.
        fun touch(a: Int, y: Float) = t.onInterceptTouchEvent(rv, SystemClock.uptimeMillis().let { MotionEvent.obtain(it, it, a, 10f, y, 0) })
        // Lets layout run so the rows have positions.
        idle(10)
        touch(MotionEvent.ACTION_DOWN, 150f)
        touch(MotionEvent.ACTION_UP, 150f)
        idle(400)
        // A down with no up, held for a second, must report a long press on row 2, after the
        // earlier down and up on row 1 reported a tap.
        touch(MotionEvent.ACTION_DOWN, 250f)
        idle(1000)
        assertEquals(listOf("tap1", "long2"), log)
    }
}
