package com.draratix.android.sdk.utility

/**
 * What the offer viewer does with a url the page navigates to or downloads.
 */
sealed class UrlResult {
    /** The web view loads the url itself. */
    object Allowed : UrlResult()

    /** The url is not loaded. */
    object Blocked : UrlResult()

    /** The url is not a web page; it is handed to the script instead of being loaded. */
    object Unhandled : UrlResult()

    /** The view loads [url] on its own. */
    data class Download(val url: String) : UrlResult()
}
