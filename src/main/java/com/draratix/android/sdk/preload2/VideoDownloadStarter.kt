package com.draratix.android.sdk.preload2

import com.draratix.android.sdk.model.ad.CachedAsset
import com.draratix.android.sdk.utility.DownloadResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A simple class that manages starting the download of an ads video asset.
 * @param cachedAsset [CachedAsset] that holds the data needed to retrieve the video.
 * @param cacheController [CacheController] that has access to the cache manager needed to start
 * the download.
 */
class VideoDownloadStarter(
    private val cachedAsset: CachedAsset,
    private val cacheController: CacheController,
) {

    /**
     * Suspends until the download has finished and its result has been processed; a failure that
     * may be retried starts the download again.
     */
    suspend fun start() {
        // Avoids starting the video download if the video was already downloaded.
        if (cachedAsset.cacheComplete) return

        // The download runs on the IO dispatcher so it does not block the caller's thread.
        val result: DownloadResult = withContext(Dispatchers.IO) {
            cacheController.videoCacheHelper.downloadVideo(cachedAsset.assetUrl)
        }

        // Make sure that [processVideoDownloadResult] is called on the [cacheController]'s [CoroutineScope]
        withContext(cacheController.scope.coroutineContext) {
            if (cacheController.processVideoDownloadResult(result, cachedAsset)) start()
        }
    }
}
