/*
 * Tracks one downloaded media file's size, failure count, completion state and the set of ad ids
 * that use it, and AssetJson writes that state as one JSON record.
 */
package com.draratix.android.sdk.model.ad

import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONArray
import org.json.JSONObject

/**
 * A media asset in the cache, kept once per URL however many ads use it.
 *
 * @param assetUrl the URL the asset is downloaded from.
 */
class CachedAsset(var assetUrl: String) {
    /** Size of the stored file in bytes. */
    var length: Long = 0
    var mediaDownloadFailures: Int = 0
    /** When the download completed (UTC), or null before that. */
    var lastCacheDate: String? = null
    var cacheComplete: Boolean = false
    /** The ids of the ads that use this asset; read and changed from several threads. */
    val preloadedOffers: MutableSet<String> = CopyOnWriteArraySet()

    /** The asset journal's record of a [CachedAsset]. */
    object AssetJson {
        @JvmStatic
        fun toJson(asset: CachedAsset): String = JSONObject().apply {
            put("mediaAssetURL", asset.assetUrl)
            put("Length", asset.length)
            put("media_download_failures", asset.mediaDownloadFailures)
            put("LastCacheDate", asset.lastCacheDate)
            put("CacheComplete", asset.cacheComplete)
            put("PreloadedOffers", JSONArray(asset.preloadedOffers.toList()))
        }.toString()
    }
}
