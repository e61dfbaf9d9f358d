/*
 * Checks the duration samples of a shown offer in two ways. The first test edits the ad data so
 * the offer carries a viewing id, a token and sample rate 1. It then signals page ready through
 * the AdEventBridge JavaScript interface and reads the local server's /tracking/duration requests.
 * The second test drives ViewabilityTracker directly with a fake EventController to pin down which
 * ticks each sample rate sends.
 */
package com.draratix.android.sdk.tracking

import android.os.Looper
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.jsbridge.AdEventBridge
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener
import com.draratix.android.sdk.testsupport.SdkTestSupport.showOffer
import com.draratix.android.sdk.testsupport.SdkTestSupport.startServer
import com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor
import com.draratix.android.sdk.webview.WebViewContainer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Viewability (duration) sampling of a running offer. */
@RunWith(RobolectricTestRunner::class)
class ViewabilityTest {

    @Test
    fun runningOfferSendsItsElapsedTime() {
        // Keeps the trailing comma so the edited JSON stays valid; rate 1 means every tick is
        // sent.
        val viewing = "\"id\": \"offer-rewarded-1\", \"viewing_id\": \"viewing-7\", \"viewing_token\": \"token-7\", \"duration_sample_rate\": 1,"
        startServer("ads/rewarded_main.json", "\"id\": \"offer-rewarded-1\",", viewing).use { server ->
            val activity = showOffer("rewarded_main", RecordingListener()).get()
            val webView = activity.findViewById<WebViewContainer>(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID)!!.webView
            val page = shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge") as AdEventBridge
            // Called as the page's script would call it; the ticks are awaited only after this.
            page.pageReady()

            fun durations() = server.requests().filter { it.path == "/tracking/duration" }.map { JSONObject(it.body) }
            waitFor {
                // Moves the looper clock 500 ms on each poll, so the ticks run in virtual time,
                // not real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                durations().size >= 2
            }
            // Each duration is the elapsed milliseconds as a string: ticks one and two give "1000"
            // and "2000".
            assertEquals(listOf("1000", "2000"), durations().take(2).map { it.getString("duration") })
            assertEquals("token-7", durations()[0].getString("token"))
            assertEquals("viewing-7", durations()[0].getString("viewing_id"))
        }
    }

    @Test
    fun sampleRateDecidesWhichTicksAreSent() {
        fun sentOf(sampleRate: Float, ticks: Int): List<String> {
            val sent = mutableListOf<String>()
            val events = object : EventController {
                override suspend fun sendSharingTracking(viewingId: String?) = Unit
                override fun setSharingEndpoint(sharingEndpoint: String) = Unit
                override fun sendDurationUpdateTracking(token: String, viewingId: String, duration: String) {
                    sent += duration
                }
            }
            val tracker = ViewabilityTracker(events, sampleRate, "token", "viewing")
            runBlocking { for (tick in 1..ticks) tracker.onTick(tick * 1000L) }
            return sent
        }
        // Rate 0 sends no tick and rate 1 sends every one, each as tick × 1000.
        assertEquals(emptyList<String>(), sentOf(0f, 500))
        assertEquals((1..500).map { "${it * 1000}" }, sentOf(1f, 500))
        // -1 is the default rate 0.2: about 400 of 2000 ticks.
        val defaultRate = sentOf(-1f, 2000).size
        // A range, not an exact count: 2000 × 0.2 = 400 is expected, and 300..500 leaves room for
        // chance in which ticks are picked.
        assertTrue("$defaultRate of 2000 sent", defaultRate in 300..500)
    }
}
