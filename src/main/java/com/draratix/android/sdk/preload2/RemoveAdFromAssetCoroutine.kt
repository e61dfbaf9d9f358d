package com.draratix.android.sdk.preload2

import kotlinx.coroutines.withContext

/**
 * Remove an ad identifier within the existing [CachedAsset] state.  If there are no longer any ads
 * that use that [CachedAsset] asset, it will be deleted.
 * @param adIdentifier a string for the unique identifier for an ad impression
 */
internal suspend fun CacheController.removeAdFromAsset(adIdentifier: String) {
    val asset = getAd(adIdentifier) ?: return

    asset.preloadedOffers.remove(adIdentifier)
    // An unknown identifier returned early above. Removing the last offer that uses the asset
    // deletes its file and its map entry.
    if (asset.preloadedOffers.isEmpty()) {
        withContext(scope.coroutineContext) {
            removeAssetFromDiskAndCache(asset)
        }
    }
}
