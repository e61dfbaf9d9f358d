/*
 * Holds the mutable record of one VAST ad and builds the JSON object the script receives from it,
 * adding the cached asset's failure count and completion flag when the asset cache has an entry
 * for the ad's identifier.
 */
package com.draratix.android.sdk.model.ad

import com.draratix.android.sdk.preload2.AdCache
import org.json.JSONObject

/**
 * The cache's record of one VAST offer, as the script commits it: where its VAST tag is, how parsing
 * and downloading it went, the parsed VAST as JSON and the URL of its media asset.
 *
 * @param identifier the ad's id.
 * @param assetCache the cache that holds the ad's media asset.
 */
class VastAd(var identifier: String, val assetCache: AdCache) {
    /** The URL of the VAST tag. */
    var url: String? = null
    var lastParseDate: String? = null
    var tagParseFailures: Int = 0
    var tagDownloadFailures: Int = 0
    /** The parsed VAST document as JSON text. */
    var vastJSONString: String? = null
    var mediaAssetURL: String? = null

    /**
     * The ad with the keys the script commits it with, plus the state of its cached media asset
     * (`media_download_failures`, `cache_complete`) when there is one.
     */
    fun toJsonObject(): JSONObject = JSONObject().apply {
        // In org.json a key put with a null value is removed, so unset fields such as url or
        // last_parse_date are absent from the JSON rather than null.
        put("identifier", identifier)
        put("url", url)
        put("last_parse_date", lastParseDate)
        put("tag_parse_failures", tagParseFailures)
        put("tag_download_failures", tagDownloadFailures)
        put("vastJSONString", vastJSONString)
        put("mediaAssetURL", mediaAssetURL)
        // The asset is looked up by the ad's identifier, not by mediaAssetURL; without an entry,
        // both asset keys are left out.
        assetCache.getAd(identifier)?.let { asset ->
            put("media_download_failures", asset.mediaDownloadFailures)
            put("cache_complete", asset.cacheComplete)
        }
    }

    fun toJsonString(): String = toJsonObject().toString()
}
