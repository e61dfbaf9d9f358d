/*
 * Hashes asset URLs into cache keys and reads asset URLs out of offer JSON, reporting malformed
 * ones to the client error controller; @JvmStatic lets Java callers use both as plain static
 * methods.
 */
package com.draratix.android.sdk.utility

import android.webkit.URLUtil
import com.draratix.android.sdk.analytics.ClientErrorController
import java.security.MessageDigest
import org.json.JSONObject

/** Keys of cached assets, and asset URLs read from offer JSON. */
object AssetKeyUtils {

    /**
     * The key under which the asset at [url] is kept in the asset journal and the disk cache: the
     * MD5 of the URL in lower-case hex, which is a valid disk cache key.
     */
    @JvmStatic
    fun transformUrlIntoAssetKey(url: String): String =
        MessageDigest.getInstance("MD5").digest(url.toByteArray())
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /** The asset key of [url], the same as [transformUrlIntoAssetKey]. */
    @JvmStatic
    fun getAssetKey(url: String): String = transformUrlIntoAssetKey(url)

    /**
     * The URL under [key] in [json]. [defaultUrl] when the key is absent or empty; an invalid URL is
     * reported as an invalid endpoint and [defaultUrl] is used instead.
     */
    @JvmStatic
    fun getAssetKey(
        json: JSONObject,
        key: String,
        defaultUrl: String,
        clientErrorController: ClientErrorController
    ): String {
        val url = JsonUtils.optStringOrNull(key, json) ?: return defaultUrl
        // A string without a recognised scheme fails isValidUrl and falls through to the report
        // and the default.
        if (URLUtil.isValidUrl(url)) {
            return url
        }
        val message = "Invalid url for $key: $url"
        Logger.e(message)
        clientErrorController.sendClientError(ErrorType.HYPRErrorInvalidEndpoint, message, 3)
        return defaultUrl
    }
}
