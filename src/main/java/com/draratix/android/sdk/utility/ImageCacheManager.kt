/*
 * Downloads an offer image once and keeps it under a file name made from its url, so a later call
 * for the same url returns without touching the network. cacheImage checks for the final file,
 * streams the response body into a sibling .tmp file, and renames that file into place only after
 * a 2xx success.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.network.RequestConfig
import java.io.File

/**
 * Caches the images of offers in the app's cache directory (`draratix_image_cache/<asset key>`), so
 * they are at hand when the offer shows. Downloads go over the [NetworkController].
 */
class ImageCacheManager(
    private val context: Context,
    private val networkController: NetworkController
) {

    /** Downloads the image at [url] unless it is cached already. A failure is only logged. */
    suspend fun cacheImage(url: String) {
        val file = File(File(context.cacheDir, IMAGE_CACHE_DIRECTORY), AssetKeyUtils.transformUrlIntoAssetKey(url))
        if (file.exists()) {
            Logger.d("Image already cached for $url")
            return
        }
        file.parentFile?.mkdirs()
        // Written to a temporary file first so that an interrupted download never looks cached.
        val partFile = File(file.path + ".tmp")
        val response = networkController.postRequest<Long>(
            url,
            null,
            "GET",
            RequestConfig(true, TIMEOUT_MS, TIMEOUT_MS, HashMap())
        ) { stream, _ ->
            partFile.outputStream().use { stream.copyTo(it) }
        }
        // A failed response, a status outside 200..299 or a failed rename deletes the partial
        // file, so only a complete download ever gets the final name.
        if (response is NetworkResponse.Success<*> && response.statusCode in 200..299 && partFile.renameTo(file)) {
            Logger.d("Image cached for $url")
        } else {
            partFile.delete()
            Logger.w("Unable to cache the image at $url (status ${response.statusCode})")
        }
    }

    private companion object {
        const val IMAGE_CACHE_DIRECTORY = "draratix_image_cache"
        /**
         * Thirty seconds, passed as both timeout values of the download request.
         */
        const val TIMEOUT_MS = 30000
    }
}
