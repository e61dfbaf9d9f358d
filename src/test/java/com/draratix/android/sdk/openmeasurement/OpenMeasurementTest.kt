/*
 * Checks the Open Measurement controller that the script starts after initialization: fetching and
 * caching the OM SDK script, and opening, obstructing and closing ad sessions. startedOm
 * initializes the SDK and waits until the controller holds the script text. sessionOf casts the
 * controller's current session to l so the tests can read its fields. Sessions are started either
 * through the offer page's AdEventBridge or directly with startSession, whose JSON carries
 * forVideo and customData.
 */
package com.draratix.android.sdk.openmeasurement

import android.view.View
import android.webkit.WebView
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.jsbridge.AdEventBridge
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener
import com.draratix.android.sdk.testsupport.SdkTestSupport.initialize
import com.draratix.android.sdk.testsupport.SdkTestSupport.showOffer
import com.draratix.android.sdk.testsupport.SdkTestSupport.startServer
import com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor
import com.draratix.android.sdk.webview.WebViewContainer
import com.iab.omid.library.jungroup.adsession.g
import com.iab.omid.library.jungroup.adsession.l
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Open Measurement, started by the script's initializeOMSDK. */
@RunWith(RobolectricTestRunner::class)
class OpenMeasurementTest {

    /**
     * The script text arrives asynchronously after initialize, so callers wait for omSdkJs before
     * touching sessions.
     */
    private fun startedOm(): DefaultOpenMeasurementController {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
        val om = DraraTixCore.draraTixController!!.omController as DefaultOpenMeasurementController
        waitFor { om.omSdkJs != null }
        return om
    }

    /**
     * Throws when there is no current session, since both the !! and the cast reject null.
     */
    private fun sessionOf(om: DefaultOpenMeasurementController) = om.adSession!!.adSession as l

    @Test
    fun omScriptIsDownloadedStoredAndThenReadFromItsFile() {
        startServer().use { server ->
            val om = startedOm()
            val stored = File(RuntimeEnvironment.getApplication().cacheDir, "draratix_omsdk/omsdk-v1.js")
            // The first run downloads the script from the server and writes it under the cache
            // directory.
            assertEquals(File("stubs/server/data/omsdk-v1.js").readText(), om.omSdkJs)
            assertEquals(om.omSdkJs, stored.readText())

            // Overwriting the cached file and rerunning the initializer shows the file is
            // preferred: the text changes, and the server still saw only one download.
            stored.writeText("// stored copy")
            runBlocking { OmInitializer(om).initialize() }
            assertEquals("// stored copy", om.omSdkJs)
            assertEquals(1, server.requests().count { it.path == "/omsdk/omsdk-v1.js" })
        }
    }

    @Test
    fun offerPageStartsAndEndsItsSessionWithObstructions() {
        startServer().use {
            val activity = showOffer("rewarded_main", RecordingListener()).get()
            val om = DraraTixCore.draraTixController!!.omController as DefaultOpenMeasurementController
            val webView = activity.findViewById<WebViewContainer>(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID)!!.webView
            val page = shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge") as AdEventBridge

            // Called as the page's script would call it, through the interface the WebView
            // exposes, and the session is created asynchronously.
            page.startOMSession("""{"forVideo": false, "customData": "offer-rewarded-1"}""")
            waitFor { om.adSession != null }
            val session = sessionOf(om)
            assertTrue(session.started)
            assertSame(webView, session.context.webView)
            assertEquals("offer-rewarded-1", session.context.customReferenceData)

            val closeButton = View(activity)
            val header = View(activity)
            // Removing one obstruction leaves the other registered, and removeAllObstructions then
            // empties the list.
            om.registerObstruction(closeButton, g.CLOSE_AD, null)
            om.registerObstruction(header, g.OTHER, null)
            om.removeObstruction(closeButton)
            assertEquals(listOf(header), session.c.map { it.a.get() })
            om.removeAllObstructions()
            assertEquals(0, session.c.size)

            // Ending the session clears the controller's reference, so the old session object is
            // kept for the final check.
            page.endOMSession()
            waitFor { om.adSession == null }
            assertTrue(session.g_3)
        }
    }

    @Test
    fun oneSessionAtATimeAndAFinishedOneTakesNoObstructions() {
        startServer().use {
            val om = startedOm()
            val webView = WebView(RuntimeEnvironment.getApplication())
            // 257 characters exceeds the 256 limit: the wrapper is still created but holds no
            // session, and endSession clears it before the next start.
            om.startSession(webView, """{"forVideo": false, "customData": "${"x".repeat(257)}"}""")
            assertNull("custom data over 256 characters is rejected", om.adSession!!.adSession)
            om.endSession()

            om.startSession(webView, """{"forVideo": true}""")
            val first = sessionOf(om)
            // A second start while one is open keeps the first session instead of replacing it.
            om.startSession(webView, """{"forVideo": false}""")
            assertSame(first, sessionOf(om))

            om.endSession()
            // After endSession a new obstruction does not reach the finished session, and the next
            // start creates a fresh one.
            om.registerObstruction(View(webView.context), g.OTHER, null)
            assertEquals(0, first.c.size)
            om.startSession(webView, """{"forVideo": false}""")
            assertNotSame(first, sessionOf(om))
        }
    }
}
