package com.draratix.android.sdk.preload2

import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger

/**
 * Removal of an asset from disk.
 * @param assetKey a string representing the unique identifier to delete for a video asset
 */
internal suspend fun CacheController.removeAssetFromDiskByAssetKey(assetKey: String) {

    Logger.d("Removing asset from disk with key: $assetKey")
    // A failed removal is only logged and reported as a cache journal error. The caller gets no
    // signal.
    if (!diskLruCacheHelper.removeFromDiskCache(assetKey)) {
        val msg = "There was an error removing the asset with assetKey: $assetKey"
        Logger.e(msg)
        clientErrorController.sendClientError(
            ErrorType.HYPRErrorTypeCacheJournal, msg, 4
        )
    }
}
