// Stand-in for Unity Ads' banner positions (ads are not served here).
package com.unity3d.services.banners.view

enum class BannerPosition { TOP_CENTER, BOTTOM_CENTER }
