package com.draratix.android.sdk.preload2

import com.draratix.android.sdk.model.ad.CachedAsset
import com.draratix.android.sdk.utility.DownloadResult
import com.draratix.android.sdk.utility.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Process the result of a video download attempt, and handle either success or failure within.
 *
 * @param result is a [DownloadResult] for the result of attempting to download a video.
 * @param cachedAsset is the [CachedAsset] that uses the video.
 * @return true if the download was a failure, but is retriable, otherwise false.
 */

internal suspend fun CacheController.processVideoDownloadResult(
    result: DownloadResult,
    cachedAsset: CachedAsset
): Boolean {
    return try {
        when (result) {
            is DownloadResult.Failure -> {
                Logger.w("Error caching video for url: ${cachedAsset.assetUrl}")

                cachedAsset.mediaDownloadFailures++
                if (result.shouldRemove) {
                    removeAd(cachedAsset.assetUrl)
                    writeAssetsToDisk()
                }
                // Failures 1 and 2 return true so the caller may retry, and the count is not saved
                // here. From the third failure on, the count is saved and false is returned.
                if (cachedAsset.mediaDownloadFailures <= 2) {
                    return true
                }
                writeAssetsToDisk()
                false
            }
            is DownloadResult.Success -> {
                if (result.isPlayable) {
                    Logger.d("Video successfully cached for url: ${cachedAsset.assetUrl}")
                    cachedAsset.length = result.contentLength
                    val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                    dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
                    cachedAsset.lastCacheDate = dateFormatter.format(Date())
                    // A successful download resets the retry budget.
                    cachedAsset.mediaDownloadFailures = 0
                    cachedAsset.cacheComplete = true
                } else {
                    Logger.d("Video is not playable for url: ${cachedAsset.assetUrl}")
                    // An unplayable download is deleted, but the asset is still stored with a
                    // raised failure count.
                    removeAd(cachedAsset.assetUrl)
                    cachedAsset.mediaDownloadFailures++
                }
                storeAd(cachedAsset.assetUrl, cachedAsset)
                false
            }
            else -> false
        }
    } catch (e: IllegalStateException) {
        Logger.e("Exception while putting video to disk", e)
        false
    }
}
