package com.torriren.clipboard

import android.os.Looper
import android.util.TypedValue
import android.view.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.*
import app.rating.RatingDialog
import com.google.android.material.theme.a.a_2
import com.torriren.clipboard.Helper.*
import com.unity3d.ads.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val log = ArrayList<Any>()
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun ratingDialog() {
        val l = object : RatingDialog.ClickListener {
            override fun onDecline() { log.add("no") }
            override fun onAccept() { log.add("ok") }
        }
        val d = RatingDialog(act, l).apply { setIconResource(R.drawable.ic_copy); show() }
        assertEquals(R.drawable.ic_copy, shadowOf(d.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        d.findViewById<View>(R.id.ok).performClick()
        assertFalse(d.isShowing)
        RatingDialog(act, l).apply { show(); findViewById<View>(R.id.no).performClick() }
        assertEquals(listOf("ok", "no"), log)
    }

    @Test fun themeOverlay() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
            .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.MaterialComponents.Light").build()
        val c = a_2.c(act, attrs, 0, 0) as ContextThemeWrapper
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, c.themeResId)
        val light = TypedValue().also { c.theme.resolveAttribute(R.attr.isLightTheme, it, true) }
        assertNotEquals(0, light.data)
        assertSame(c, a_2.c(c, attrs, 0, 0))
        assertSame(act, a_2.c(act, Robolectric.buildAttributeSet().build(), 0, 0))
    }

    @Test fun ads() {
        val c = Robolectric.buildActivity(AppCompatActivity::class.java)
        val h = UnityAdsHelper(c.get())
        h.setCallback(object : UnityAdsHelper.AdsReadyCallback { override fun onAdsReady() = h.loadBanner() })
        c.get().lifecycle.addObserver(h)
        c.setup()
        idle(1000)
        val content = c.get().findViewById<ViewGroup>(android.R.id.content)
        assertEquals("Ad", (content.getChildAt(content.childCount - 1) as TextView).text)
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(p: String?) {}
            override fun onUnityAdsStart(p: String?) { log.add(p!!) }
            override fun onUnityAdsError(e: UnityAds.UnityAdsError?, m: String?) {}
            override fun onUnityAdsFinish(p: String?, s: UnityAds.FinishState?) {}
        })
        h.showVideoAd()
        h.showVideoAd() // not ready while the first plays: five retries, 1 s
        idle(UnityAds.VIDEO_MS + 2000)
        assertEquals(listOf(c.get().getString(R.string.videoId)), log)
    }

    @Test fun touchListener() {
        val rv = RecyclerView(act).apply { layoutManager = LinearLayoutManager(act) }
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 5
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(TextView(act).apply { width = 300; height = 100 }) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {}
        }
        act.setContentView(rv)
        idle(10)
        val t = RecyclerItemTouchListener(act, rv, object : RecyclerItemTouchListener.ItemClickListener {
            override fun onItemClick(view: View, position: Int) { log.add("tap$position") }
            override fun onItemLongClick(view: View, position: Int) { log.add("long$position") }
        })
        fun ev(a: Int, y: Float) = MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), a, 10f, y, 0)
        t.onInterceptTouchEvent(rv, ev(MotionEvent.ACTION_DOWN, 150f))
        t.onInterceptTouchEvent(rv, ev(MotionEvent.ACTION_UP, 150f))
        idle(400)
        t.onInterceptTouchEvent(rv, ev(MotionEvent.ACTION_DOWN, 250f))
        idle(1000)
        assertEquals(listOf("tap1", "long2"), log)
    }
}
