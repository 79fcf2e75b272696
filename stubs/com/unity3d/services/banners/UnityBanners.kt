// Stand-in for Unity Ads' banners (ads are not served here): loadBanner hands a plain View to the
// listener.
package com.unity3d.services.banners

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.unity3d.services.banners.view.BannerPosition

object UnityBanners {
    private var listener: IUnityBannerListener? = null
    private var position = BannerPosition.BOTTOM_CENTER
    private var banner: View? = null

    @JvmStatic
    fun setBannerListener(listener: IUnityBannerListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun setBannerPosition(position: BannerPosition) {
        this.position = position
    }

    @JvmStatic
    fun loadBanner(activity: Activity, placementId: String) {
        val gravity = if (position == BannerPosition.TOP_CENTER) Gravity.TOP else Gravity.BOTTOM
        val view = TextView(activity).apply {
            text = "Ad"
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 120, gravity or Gravity.CENTER_HORIZONTAL)
        }
        banner = view
        // The listener hears before loadBanner returns; Unity's banners fetch a served ad first
        // and report later.
        listener?.onUnityBannerLoaded(placementId, view)
    }

    @JvmStatic
    fun destroy() {
        (banner?.parent as? android.view.ViewGroup)?.removeView(banner)
        banner = null
    }
}
