// Stand-in for Unity Ads' listener (ads are not served here).
package com.unity3d.ads

interface IUnityAdsListener {
    fun onUnityAdsReady(placementId: String?)
    fun onUnityAdsStart(placementId: String?)
    fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?)
    fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?)
}
