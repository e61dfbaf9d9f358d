/*
 * Sorts urls by scheme: http, https, about and data count as web pages. Navigation to a web page
 * is allowed at once, while any other scheme is published to the script and reported unhandled.
 * Downloads are published only for web urls, and every window the page opens is published and then
 * loaded as given. Each event goes out in a coroutine launched on the supplied scope, so the
 * decision returns without waiting for the script.
 */
package com.draratix.android.sdk.utility

import android.net.Uri
import com.draratix.android.sdk.presentation.JsViewModelBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A [UrlFilter] that lets the web view load web pages itself and passes every other url (store
 * links, telephone numbers, app intents, windows the page opens) to the script-side view model,
 * which decides what to do with it.
 */
internal class JsCallDispatcher(
    private val eventPublisher: JsViewModelBridge,
    scope: CoroutineScope
) : UrlFilter, CoroutineScope by scope {

    override fun resolveNavigationUrl(url: String, wasRedirectedFromIntent: Boolean): UrlResult {
        if (isWebUrl(url)) return UrlResult.Allowed
        launch {
            eventPublisher.publishEvent(
                "shouldRedirectURL",
                mapOf("url" to url, "redirectedFromIntent" to wasRedirectedFromIntent)
            )
        }
        return UrlResult.Unhandled
    }

    override fun resolveDownloadUrl(url: String, mimeType: String): UrlResult.Download? {
        if (!isWebUrl(url)) return null
        launch {
            eventPublisher.publishEvent("downloadAttempt", mapOf("url" to url, "mimeType" to mimeType))
        }
        return UrlResult.Download(url)
    }

    override fun getFilteredUrl(url: String): String {
        launch {
            eventPublisher.publishEvent("windowOpenAttempt", mapOf("url" to url))
        }
        return url
    }

    private fun isWebUrl(url: String): Boolean {
        // Case-insensitive, so HTTPS counts as web; a url with no scheme gives null and is not
        // web.
        val scheme = Uri.parse(url).scheme?.lowercase()
        return scheme == "http" || scheme == "https" || scheme == "about" || scheme == "data"
    }
}
