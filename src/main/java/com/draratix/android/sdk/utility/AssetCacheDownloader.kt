/*
 * Fetches a video with a GET request whose body is written straight into the disk cache helper
 * under the URL's MD5 asset key, then sorts the response into a result. A status outside 200–299
 * or an unwritten body gives Failure, and only a good status with a failed write is also sent to
 * the client error controller. On success the stored length is read back, and the file is
 * test-opened with MediaMetadataRetriever to set isPlayable.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.media.MediaMetadataRetriever
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.network.RequestConfig
import com.draratix.android.sdk.preload2.DiskLruCacheHelper
import java.io.InputStream
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Downloads media assets over the [NetworkController] straight into the disk cache, under the key
 * [AssetKeyUtils.transformUrlIntoAssetKey] gives their URL.
 */
class AssetCacheDownloader(
    private val appContext: Context,
    private val clientErrorController: ClientErrorController,
    private val networkController: NetworkController,
    private val diskLruCacheHelper: DiskLruCacheHelper,
    scope: CoroutineScope
) {

    /**
     * Downloads the video at [url] into the disk cache. A failure says whether a partly written
     * entry was left behind; a success says the stored length and whether the file reads as media.
     */
    suspend fun downloadVideo(url: String): DownloadResult {
        // The key is the lower-case hex MD5 of the exact URL string, so URLs that differ only in a
        // query parameter are cached apart.
        val assetKey = AssetKeyUtils.transformUrlIntoAssetKey(url)
        Logger.d("Downloading video $url into the disk cache as $assetKey")

        // The stream is copied into the disk cache while the connection is open; the network
        // controller takes the suspending block in its compiled (stream, continuation) form.
        val writeToDiskCache: suspend (InputStream) -> Boolean = { stream ->
            diskLruCacheHelper.putToDiskCache(assetKey, stream)
        }
        @Suppress("UNCHECKED_CAST")
        val response = networkController.postRequest<Boolean>(
            url,
            null,
            "GET",
            RequestConfig(true, DOWNLOAD_TIMEOUT_MS, DOWNLOAD_TIMEOUT_MS, HashMap()),
            writeToDiskCache as (InputStream, Continuation<Boolean>) -> Any?
        )

        val statusOk = response.statusCode in 200..299
        // A Success whose body is false or null, or any other response type, counts as not
        // written.
        val written = response is NetworkResponse.Success<*> && response.body == true
        if (!statusOk || !written) {
            Logger.w("Video download failed for $url with status ${response.statusCode}")
            // A bad status is only logged: a 500 sends no client error, while a 200 whose write
            // returned false does.
            if (statusOk) {
                clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeSDKInternalError,
                    "Unable to write the video of $url to the disk cache",
                    4
                )
            }
            // The flag is true whenever the helper still reports the key as present after the
            // failed attempt.
            return DownloadResult.Failure(shouldRemove = diskLruCacheHelper.containsKeyDiskCache(assetKey))
        }

        val contentLength = diskLruCacheHelper.getLength(assetKey)
        return DownloadResult.Success(contentLength, isPlayable(assetKey, contentLength))
    }

    /** A stored file is playable when it is not empty and the media framework can open it. */
    private suspend fun isPlayable(assetKey: String, contentLength: Long): Boolean {
        // A length of 0 or below is treated as unplayable without opening the file.
        if (contentLength <= 0) {
            return false
        }
        val path = diskLruCacheHelper.getFilePathDiskCache(appContext, assetKey)
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            true
        } catch (e: Exception) {
            Logger.w("Cached video $path cannot be opened: ${e.message}")
            false
        } finally {
            // This runs on both outcomes so the retriever's native resources are freed; an
            // exception here does not change the result.
            try {
                retriever.release()
            } catch (e: Exception) {
                // releasing a retriever that failed to open has no further effect
            }
        }
    }

    private companion object {
        /**
         * This is 30 seconds, used for both timeout values of the request.
         */
        const val DOWNLOAD_TIMEOUT_MS = 30000
    }
}
