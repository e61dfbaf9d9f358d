package com.draratix.android.sdk.preload2

import com.draratix.android.sdk.model.ad.CachedAsset
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Logger
import org.json.JSONObject

/**
 * Populates an asset cache based on what is in the asset cache journal (assuming that what
 * was saved in there can be deserialized).
 */
internal suspend fun CacheController.loadAssetCacheMap(): MutableMap<String, CachedAsset> {

    Logger.d("loadAssetCacheMap")

    val assetCache = mutableMapOf<String, CachedAsset>()
    val assetCacheString = assetCacheSerializer.read(appContext)
    Logger.d("populateAssetCacheJournal: $assetCacheString")

    for (key in assetCacheString.keys()) {
        val valueString = assetCacheString.getString(key)
        val valueJsonObject = try { JSONObject(valueString) } catch (e: Exception) { JSONObject() }
        val cachedAsset = try {
            // Only mediaAssetURL is required here. The opt* reads fall back to 0, false or null
            // when a field is absent, so a missing URL (or a record that is not JSON) is what leads
            // to the placeholder.
            CachedAsset(valueJsonObject.getString("mediaAssetURL")).apply {
                length = valueJsonObject.optLong("Length")
                mediaDownloadFailures = valueJsonObject.optInt("media_download_failures")
                lastCacheDate = JsonUtils.readString("LastCacheDate", valueJsonObject)
                cacheComplete = valueJsonObject.optBoolean("CacheComplete")
                val preloadedOffersJsonArray =
                    valueJsonObject.optJSONArray("PreloadedOffers")
                // Restores which offers reference this asset. An asset restored without any offers
                // counts as unreferenced and can be cleaned up.
                if (preloadedOffersJsonArray != null) {
                    for (i in 0 until preloadedOffersJsonArray.length()) {
                        preloadedOffersJsonArray.getString(i).let {
                            this.preloadedOffers.add(it)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            CachedAsset("JSON deserialization error")
        }
        assetCache[key] = cachedAsset
    }

    val returnMap = assetCache.toMutableMap()
    // Same rule as for ads: data on disk with nothing loaded means an empty map is returned.
    if (diskLruCacheHelper.getSize() > 0 && returnMap.isEmpty()) {
        Logger.e("Error loading asset cache state from disk. Clearing cache.")

        diskLruCacheHelper.clearAllCache()
        returnMap.clear()
    }
    return returnMap
}
