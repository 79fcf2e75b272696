/*
 * Wraps Unity Ads video and banner display for one activity and follows that activity's lifecycle
 * as a LifecycleObserver. initAds runs on ON_CREATE: it initializes the SDK, registers this object
 * as listener and creates the Handler that every delayed post needs. Video and banner requests go
 * through that handler with 200 ms delays, and an AdsReadyCallback is told when ads become ready.
 * destroy runs on ON_DESTROY.
 */
package com.torriren.clipboard.Helper

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.torriren.clipboard.R
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners
import com.unity3d.services.banners.view.BannerPosition

class UnityAdsHelper(private val activity: Activity) : IUnityAdsListener, IUnityBannerListener,
    LifecycleObserver {

    /**
     * Shows the video placement when the SDK is ready; otherwise it schedules another attempt 200
     * ms later, and calls made before initAds do nothing because handler is still null.
     */
    fun showVideoAd() {

        if (UnityAds.isReady()) {
            retryCount = 0
            UnityAds.show(activity, activity.resources.getString(R.string.videoId))

        } else {
            // retry up to five times while the ad is not ready yet
            if (retryCount < 5) {
                // retryCount is checked before posting and increased inside the post. Starting
                // from 0, five retries run (counts 1 to 5), and at 5 no further post is made, so
                // an ad that is never ready is given up on after about one second.
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        retryCount++
                        showVideoAd()
                    }

                }, 200)
            }
        }
    }


    private var retryCount: Int = 0
    /**
     * Must be set before initAds runs for the immediate readiness check there to reach it.
     */
    fun setCallback(callback: AdsReadyCallback) {
        this.callback = callback

    }

    private var handler: Handler? = null
    /**
     * Lets onUnityAdsReady deliver the callback only once, even though the SDK can report
     * readiness several times.
     */
    private var readyPending = true
    private var callback: AdsReadyCallback? = null

    /**
     * Drops pending retry and banner posts and stops ads events, so they do not touch the
     * activity after it is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {

        UnityBanners.destroy()
        handler?.removeCallbacksAndMessages(null)
        UnityAds.removeListener(this)


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun initAds() {

        retryCount = 0
        UnityAds.initialize(
            activity,
            activity.resources.getString(R.string.unity),
            false
        )
        UnityAds.addListener(this)

        if (UnityAds.isReady()) {
            callback?.onAdsReady()
        }


        // Created after initialize, so posts are possible only once ON_CREATE has run.
        handler = Handler()

    }

    /**
     * Configures the banner listener and bottom-center position, then loads the banner placement,
     * all inside a post 200 ms later.
     */
    fun loadBanner() {

        handler?.postDelayed(object : Runnable {
            override fun run() {

                UnityBanners.setBannerListener(this@UnityAdsHelper)
                UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER)
                UnityBanners.loadBanner(
                    activity,
                    activity.resources.getString(R.string.bannerId)
                )
            }
        }, 200)

    }


    override fun onUnityAdsReady(placementId: String?) {

        if (readyPending) {
            readyPending = false
            callback?.onAdsReady()
        }

    }

    override fun onUnityAdsStart(placementId: String?) {


    }

    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {

    }

    override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {

    }

    override fun onUnityBannerClick(placementId: String?) {
        Log.d("stop", "")
    }

    override fun onUnityBannerError(message: String?) {
        Log.d("stop", "")
    }

    override fun onUnityBannerHide(placementId: String?) {
        Log.d("stop", "")
    }

    override fun onUnityBannerLoaded(placementId: String?, view: View?) {

        handler?.postDelayed(object : Runnable {
            override fun run() {
                // A view that already has a parent is skipped, because adding a view that already
                // has a parent throws; this stops a repeated load event from attaching the banner
                // twice.
                if (view?.parent == null) {
                    activity.addContentView(view, view?.layoutParams)
                }
            }
        }, 200)


    }

    override fun onUnityBannerShow(placementId: String?) {
        Log.d("stop", "")
    }

    override fun onUnityBannerUnloaded(placementId: String?) {
        Log.d("stop", "")
    }

    interface AdsReadyCallback {
        fun onAdsReady()
    }


}
