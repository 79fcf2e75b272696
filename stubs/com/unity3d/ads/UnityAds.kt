// Stand-in for Unity Ads (ads are not served here): ready shortly after initialize; show reports
// start and finish to the listeners.
package com.unity3d.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

object UnityAds {
    enum class UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }
    enum class FinishState { ERROR, SKIPPED, COMPLETED }

    private val listeners = LinkedHashSet<IUnityAdsListener>()
    private var ready = false

    @JvmStatic
    fun initialize(activity: Activity, gameId: String, testMode: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({
            ready = true
            listeners.toList().forEach { it.onUnityAdsReady(gameId) }
        }, 100)
    }

    @JvmStatic
    fun addListener(listener: IUnityAdsListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun isReady(): Boolean = ready

    @JvmStatic
    fun show(activity: Activity, placementId: String) {
        listeners.toList().forEach { it.onUnityAdsStart(placementId) }
        listeners.toList().forEach { it.onUnityAdsFinish(placementId, FinishState.COMPLETED) }
    }
}
