/*
 * Holds one mutable base url shared across the process. Every reader, including the nested player
 * config, sees the latest value passed to setBaseUrl.
 */
package com.draratix.android.sdk.utility

/**
 * The ad server's base URL. It is a setting: it starts from the system property
 * `draratix.baseUrl` when one is given, otherwise from [DEFAULT_BASE_URL], and [setBaseUrl]
 * replaces it (runs and tests point it at their own server, e.g. `http://127.0.0.1:8080`).
 */
object ServiceUrls {
    const val DEFAULT_BASE_URL = "https://ads.draratix.com"

    /**
     * Volatile so that a change made on one thread is seen by the others; trimEnd strips every
     * trailing slash, so base/ and base// both become base.
     */
    @Volatile
    private var currentBaseUrl: String = (System.getProperty("draratix.baseUrl") ?: DEFAULT_BASE_URL).trimEnd('/')

    /** The ad server's base URL, without a trailing slash. */
    @JvmStatic
    fun baseUrl(): String = currentBaseUrl

    @JvmStatic
    fun setBaseUrl(url: String) {
        currentBaseUrl = url.trimEnd('/')
    }

    /** The server that serves the offer player page: the ad server. */
    object HYPRPlayerConfig {
        @JvmStatic
        fun baseUrl(): String = ServiceUrls.baseUrl()
    }
}
