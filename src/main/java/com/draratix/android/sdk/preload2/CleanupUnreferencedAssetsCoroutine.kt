package com.draratix.android.sdk.preload2

import kotlinx.coroutines.withContext

/**
 * If an [CachedAsset] are not actively referenced, delete it rather
 * than keeping it around.
 */
internal suspend fun CacheController.cleanupUnreferencedAssets() {
    // The matching assets are first copied into a separate list, so entries can be removed from
    // assetCacheMap inside the loop without disturbing iteration.
    val unreferencedAssets = assetCacheMap.values.filter { it.preloadedOffers.isEmpty() }

    for (asset in unreferencedAssets) {
        withContext(scope.coroutineContext) {
            removeAssetFromDiskAndCache(asset)
        }
    }
}
