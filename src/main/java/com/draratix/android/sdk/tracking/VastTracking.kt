/*
 * Sends VAST tracking pings for viewing events by looking up URL lists copied from the ad at
 * construction and fetching each URL through the network controller. Each listener callback maps
 * to a fixed key in the event, progress or viewability maps, or to the impression or click lists.
 * A missing key sends nothing. Requests run one after another inside the suspending caller.
 */
package com.draratix.android.sdk.tracking

import android.webkit.URLUtil
import com.draratix.android.sdk.events.ViewingEventListener
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.RequestConfig
import com.draratix.android.sdk.preload.VastAd
import com.draratix.android.sdk.utility.Logger

internal class VastTracking(hyprVastAd: VastAd, val networkController: NetworkController): ViewingEventListener {

    private val progressEvents: HashMap<Long, List<String>> = hyprVastAd.progressEvents
    private val impressionUrls: ArrayList<String> = hyprVastAd.impressionUrls
    private val eventUrls: HashMap<String, List<String>> = hyprVastAd.eventUrls
    private val errorUrls: ArrayList<String> = hyprVastAd.errorUrls
    private val clickUrls: ArrayList<String> = hyprVastAd.clickTrackingUrls
    private val viewabilityEvents: HashMap<String, List<String>> = hyprVastAd.viewabilityEvents

    suspend fun makeTrackingRequest(url: String) {
        // Invalid URLs are skipped without logging, so one malformed entry does not stop the rest
        // of its list.
        if (!URLUtil.isValidUrl(url))
            return

        Logger.d("Sending tracking to $url")
        val result = networkController.fetch(url, RequestConfig())
        // Any status outside 2xx, such as 302 or 404, is only logged; nothing is retried or
        // thrown.
        if (result.statusCode !in 200..299)
            Logger.e("Error sending vast tracking for url $url")
    }

    suspend fun makeTrackingRequest(urls: List<String>) {
        // URLs are fetched in list order, and each fetch finishes before the next one starts.
        urls.forEach { makeTrackingRequest(it) }
    }

    /**
     * The lookup needs an exact key match, so a tick at 5001 sends nothing when the map's key is
     * 5000; `?: Unit` covers the missing-key case.
     */
    override suspend fun onTick(time: Long) = progressEvents[time]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onStart() = eventUrls["start"]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onFirstQuartile() = eventUrls["firstQuartile"]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onMidPoint() = eventUrls["midpoint"]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onThirdQuartile() = eventUrls["thirdQuartile"]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onComplete() = eventUrls["complete"]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onSkip() = eventUrls["skip"]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onClick() { makeTrackingRequest(clickUrls) }
    override suspend fun onLoad() { makeTrackingRequest(impressionUrls) }
    override suspend fun onView() = eventUrls["creativeView"]?.let { makeTrackingRequest(it) } ?: Unit
    /**
     * Both keys are checked, so an ad that lists both sends the close URLs first, then the
     * closeLinear URLs.
     */
    override suspend fun onClose() {
        eventUrls["close"]?.let { makeTrackingRequest(it) }
        eventUrls["closeLinear"]?.let { makeTrackingRequest(it) }
    }
    override suspend fun onViewable() = viewabilityEvents["Viewable"]?.let { makeTrackingRequest(it) } ?: Unit
    override suspend fun onNonViewable() = viewabilityEvents["NotViewable"]?.let { makeTrackingRequest(it) } ?: Unit
}
