package com.draratix.android.sdk.preload2

import android.content.Context

import com.draratix.android.sdk.utility.AssetKeyUtils

/**
 * A class that is used to retrieve the [String] file path of the asset with [assetName].
 * @param assetName is the file name that will be used in the file path identification.
 * @param cacheController [CacheController] that has access to the information needed to determine the
 * [String] file path of [assetName].
 */
class AssetFilePathRetriever(
    private val assetName: String,
    private val cacheController: CacheController,
    private val context: Context
) {

    /**
     * Returns null when the key is not in the disk cache or when any step of the lookup throws, so
     * callers never receive an exception from here.
     */
    suspend fun retrieve(): String? {

        // Key under which the asset is stored in the disk cache.
        val assetKey = AssetKeyUtils.getAssetKey(assetName)

        // Retrieve the disk cache data from the disk cache and return the file path of the given
        // [assetName] using it's [assetKey].
        return try {

            if (cacheController.diskLruCacheHelper.containsKeyDiskCache(assetKey)) {
                // The value returned by getFilePathDiskCache is handed back as the asset's file path.
                cacheController.diskLruCacheHelper.getFilePathDiskCache(context, assetKey)
            } else {
                null
            }

        } catch (exception: Exception) {
            null
        }
    }
}
