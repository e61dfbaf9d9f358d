/*
 * The three decisions the offer viewer asks for: whether a navigation loads in the view, whether a
 * download is taken, and which url a window opened by the page loads.
 */
package com.draratix.android.sdk.utility

/**
 * Decides which urls the offer viewer's web view may open.
 */
interface UrlFilter {
    fun resolveNavigationUrl(url: String, wasRedirectedFromIntent: Boolean): UrlResult

    /**
     * The download to load in the view, or null when the url is not downloaded.
     */
    fun resolveDownloadUrl(url: String, mimeType: String): UrlResult.Download?

    /**
     * The url to load for a window the page opens.
     */
    fun getFilteredUrl(url: String): String
}
