package com.draratix.android.sdk.preload2

import com.draratix.android.sdk.model.ad.VastAd
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Logger
import org.json.JSONObject

/**
 * Populates an ad cache based on what is in the ad cache journal (assuming that what
 * was saved in there can be deserialized).
 */
internal suspend fun CacheController.loadAdCacheMap(): MutableMap<String, VastAd> {
    val adCache = mutableMapOf<String, VastAd>()

    val adCacheString = adCacheSerializer.read(appContext)
    Logger.d("populateAdCacheJournal: $adCacheString")

    for (key in adCacheString.keys()) {
        val valueString = adCacheString.getString(key)
        val valueJsonObject = try { JSONObject(valueString) } catch (e: Exception) { JSONObject() }
        // If the record is not JSON or a required field is missing, a placeholder ad is still
        // stored under this key, so one bad record does not drop the others.
        val vastAd = try {
            VastAd(valueJsonObject.getString("identifier"), this).apply {
                url = valueJsonObject.getString("url")
                lastParseDate = JsonUtils.readString("last_parse_date", valueJsonObject)
                tagParseFailures = valueJsonObject.getInt("tag_parse_failures")
                tagDownloadFailures = valueJsonObject.getInt("tag_download_failures")
                vastJSONString = JsonUtils.readString("vastJSONString", valueJsonObject)
                mediaAssetURL = JsonUtils.readString("mediaAssetURL", valueJsonObject)
            }
        } catch (e: Exception) {
            VastAd("JSON deserialization error", this)
        }
        adCache.put(key, vastAd)
    }

    val returnMap = adCache.toMutableMap()
    // If the disk cache holds data but nothing could be loaded, the loaded state is treated as
    // unusable and an empty map is returned.
    if (diskLruCacheHelper.getSize() > 0 && returnMap.isEmpty()) {
        Logger.e("Error loading ad cache state from disk. Clearing cache.")

        diskLruCacheHelper.clearAllCache()
        returnMap.clear()
    }

    return returnMap
}
