package com.draratix.android.sdk.preload2

import com.draratix.android.sdk.model.ad.CachedAsset
import com.draratix.android.sdk.utility.AssetKeyUtils

/**
 * Delete an asset from both disk and memory.
 * @param assetEntry is the asset [CachedAsset] to remove
 */
internal suspend fun CacheController.removeAssetFromDiskAndCache(assetEntry: CachedAsset) {
    removeAd(assetEntry.assetUrl)
    assetCacheMap.remove(AssetKeyUtils.getAssetKey(assetEntry.assetUrl))
    // Saves the map after the removal, so the journal no longer lists the asset.
    writeAssetsToDisk()
}
