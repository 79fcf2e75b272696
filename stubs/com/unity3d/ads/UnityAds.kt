// Stand-in for Unity Ads (ads are not served here): ready shortly after initialize; show reports
// start at once and finish when the video has played, the ad is not ready while it plays, and
// show when not ready reports an error instead.
package com.unity3d.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

object UnityAds {
    enum class UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }
    enum class FinishState { ERROR, SKIPPED, COMPLETED }

    /** How long the stand-in video plays, in ms. */
    const val VIDEO_MS = 3000L

    private val listeners = LinkedHashSet<IUnityAdsListener>()
    private var ready = false

    @JvmStatic
    fun initialize(activity: Activity, gameId: String, testMode: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({ setReady(gameId) }, 100)
    }

    private fun setReady(placementId: String) {
        ready = true
        listeners.toList().forEach { it.onUnityAdsReady(placementId) }
    }

    @JvmStatic
    fun addListener(listener: IUnityAdsListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: IUnityAdsListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun isReady(): Boolean = ready

    @JvmStatic
    fun show(activity: Activity, placementId: String) {
        if (!ready) {
            listeners.toList().forEach { it.onUnityAdsError(UnityAdsError.SHOW_ERROR, "$placementId is not ready") }
            return
        }
        ready = false
        listeners.toList().forEach { it.onUnityAdsStart(placementId) }
        Handler(Looper.getMainLooper()).postDelayed({
            listeners.toList().forEach { it.onUnityAdsFinish(placementId, FinishState.COMPLETED) }
            setReady(placementId)
        }, VIDEO_MS)
    }
}
