// Stand-in for Unity Ads' banner listener (ads are not served here).
package com.unity3d.services.banners

import android.view.View

interface IUnityBannerListener {
    fun onUnityBannerLoaded(placementId: String?, view: View?)
    fun onUnityBannerUnloaded(placementId: String?)
    fun onUnityBannerShow(placementId: String?)
    fun onUnityBannerClick(placementId: String?)
    fun onUnityBannerHide(placementId: String?)
    fun onUnityBannerError(message: String?)
}
