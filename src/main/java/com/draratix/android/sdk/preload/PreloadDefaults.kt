/*
 * Builds the JSON describing preloaded ads from the ads held by the preload data's cache
 * controller, with one JSON object per ad under the key preloaded_ads.
 */
package com.draratix.android.sdk.preload

import org.json.JSONArray
import org.json.JSONObject

internal object PreloadDefaults {

    suspend fun getPreloadedAds(preloadedVastData: PreloadedVastData): JSONObject =
        buildPreloadJson(preloadedVastData)

    @JvmStatic suspend fun buildPreloadJson(preloadedVastData: PreloadedVastData): JSONObject {
        return JSONObject().apply {
            val ads = collectPreloadAds(preloadedVastData)
            // This return leaves buildPreloadJson itself, so with zero cached ads the result is an
            // empty object with no preloaded_ads key.
            if (ads.length() == 0) {
                return this
            }
            put("preloaded_ads", ads)
        }
    }

    @JvmStatic suspend fun collectPreloadAds(preloadedVastData: PreloadedVastData): JSONArray {
        return JSONArray().also { preloadedAdsArray ->
            for ((_, ad) in preloadedVastData.cacheController.ads) {
                // Only the map's values are used; the keys are ignored, and entries appear in the
                // map's iteration order.
                preloadedAdsArray.put(ad.toJsonObject())
            }
        }
    }
}
