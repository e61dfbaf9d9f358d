/*
 * Robolectric tests that start a local test server, initialize the SDK with consent, and then wait
 * for the HTTP posts it makes, checking their paths, queries and JSON bodies. The waits poll
 * through waitFor, so each assertion runs only after the matching request has arrived.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.testsupport.SdkTestSupport.initialize
import com.draratix.android.sdk.testsupport.SdkTestSupport.startServer
import com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AdServerStandIn

/** Sharing and duration tracking, client errors. */
@RunWith(RobolectricTestRunner::class)
class EventTrackingTest {

    /**
     * Returns the newest POST to path whose body contains holding; the default empty text matches
     * any body. The lookup runs twice because waitFor only reports that a match exists.
     */
    private fun AdServerStandIn.awaitPost(path: String, holding: String = ""): AdServerStandIn.Request {
        fun found() = requests().lastOrNull { it.method == "POST" && it.path == path && it.body.contains(holding) }
        waitFor { found() != null }
        return found()!!
    }

    @Test
    fun sharingGoesToTheScriptsEndpointAndDurationUpdatesThroughTheScript() {
        // The sharing post carries the configured query, which shows that the endpoint used is the
        // third argument, not the second.
        startServer("placements.json", "{{base_url}}/sharings", "{{base_url}}/sharings?from=config").use { server ->
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
            val events = DraraTixCore.draraTixController!!.durationTracker

            // Run blocking because sendSharingTracking suspends; the duration call below does not.
            runBlocking { events.sendSharingTracking("viewing-1") }
            val sharing = server.awaitPost("/sharings")
            assertEquals("from=config", sharing.query)
            val body = JSONObject(sharing.body)
            assertEquals("viewing-1", body.getString("viewing_id"))
            assertEquals("0", body.getString("bypass_redirect"))
            assertEquals("cta", body.getString("sharing_category"))

            events.sendDurationUpdateTracking("token-1", "viewing-1", "1500")
            val duration = JSONObject(server.awaitPost("/tracking/duration").body)
            assertEquals("token-1", duration.getString("token"))
            assertEquals("1500", duration.getString("duration"))
            assertEquals("viewing-1", duration.getString("viewing_id"))
        }
    }

    @Test
    fun invalidSharingEndpointReportsClientErrorAndKeepsTheDefault() {
        // Here the endpoints are JSON-quoted and the configured one is not a url, so
        // initialization reports a client error and sharing falls back to the plain /sharings
        // path.
        startServer("placements.json", "\"{{base_url}}/sharings\"", "\"not an endpoint\"").use { server ->
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
            val error = JSONObject(server.awaitPost("/client_errors", "InvalidEndpoint").body)
            assertEquals("HYPRErrorInvalidEndpoint", error.getString("type"))
            assertEquals("Invalid Endpoint: not an endpoint", error.getString("message"))
            assertEquals(4, error.getInt("severity"))

            // With a null viewing id the body leaves out viewing_id instead of sending null, and
            // the fallback endpoint has no query.
            runBlocking { DraraTixCore.draraTixController!!.durationTracker.sendSharingTracking(null) }
            val sharing = server.awaitPost("/sharings")
            assertEquals(null, sharing.query)
            assertFalse(JSONObject(sharing.body).has("viewing_id"))
        }
    }

    /** Open Measurement called off the main thread: the thread check reports it as a client error. */
    @Test
    fun wrongThreadCallIsReportedToTheServer() {
        startServer().use { server ->
            assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
            // The Open Measurement controller may appear after initialize returns, so the test
            // waits for it.
            waitFor { DraraTixCore.draraTixController!!.omController != null }
            val om = DraraTixCore.draraTixController!!.omController!!
            // Joined so that the off-main-thread call finishes before the error post is awaited.
            Thread { om.endSession() }.apply { start(); join() }

            val error = JSONObject(server.awaitPost("/client_errors", "SDKInternalError").body)
            assertEquals("HYPRErrorTypeSDKInternalError", error.getString("type"))
            // The message is passed first as the failure text, so a mismatch shows what was
            // actually sent.
            assertTrue(error.getString("message"), error.getString("message").startsWith("Method endSession must called on the Main Thread"))
            assertEquals(5, error.getInt("severity"))
        }
    }
}
