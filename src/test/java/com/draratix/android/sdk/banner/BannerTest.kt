/*
 * Exercises the banner view controller against the local test server: loading a placement through
 * the core script, the MRAID actions a loaded page can trigger, failure when no ad comes back, and
 * the layout reports sent to the script. The last test drives the visibility tracker directly on a
 * hand-built view tree. It steps the main looper 100 ms at a time, so each tick yields exactly one
 * sample. The events list is filled by the listener that loadBanner installs, so each test reads
 * the callbacks in the order they arrived.
 */
package com.draratix.android.sdk.banner

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.widget.FrameLayout
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.jsbridge.MraidBridge
import com.draratix.android.sdk.testsupport.SdkTestSupport.initialize
import com.draratix.android.sdk.testsupport.SdkTestSupport.script
import com.draratix.android.sdk.testsupport.SdkTestSupport.startServer
import com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor
import com.draratix.android.sdk.webview.WebViewContainer
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowJsResult

/** Banner ads and their visibility tracking. */
@RunWith(RobolectricTestRunner::class)
class BannerTest {
    /**
     * Filled in callback order by the listener in loadBanner; JUnit makes a new instance per test,
     * so it starts empty each time.
     */
    private val events = mutableListOf<String>()

    /** An initialized SDK's banner view, 250 px high in an activity, loading [placementName]. */
    private fun loadBanner(placementName: String): AdViewController {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = AdViewController(activity)
        // The fixed 250 px height is what the layout test later expects as both measured and
        // visible height.
        activity.setContentView(banner, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250))
        banner.listener = object : AdViewController.BannerListener {
            override fun onAdLoaded(adView: AdViewController) { events += "loaded" }
            override fun onAdFailed(adView: AdViewController, error: String) { events += "failed $error" }
            override fun onAdClicked(adView: AdViewController) { events += "clicked" }
        }
        banner.loadAd(placementName)
        // Returns at the first callback, whether loaded or failed, so callers check which one
        // arrived.
        waitFor { events.isNotEmpty() }
        return banner
    }

    @Test
    fun bannerLoadsThroughScriptShowsAdAndPassesPageActionsToPresenter() {
        startServer().use { server ->
            val banner = loadBanner("banner_main")
            assertEquals(listOf("loaded"), events)
            assertTrue(server.requests().any { it.path == "/ads" && it.body.contains("banner_main") })
            val ad = banner.getChildAt(0) as WebViewContainer
            // The container loads the offer page asynchronously, so the test waits until the
            // shadow web view records the URL before using the bridge.
            waitFor { shadowOf(ad.webView).lastLoadedUrl == server.baseUrl() + "/offers/offer-banner-1" }
            // The bridge is taken from the web view's registered JavaScript interfaces, so it is
            // the same object the page script would call.
            val mraid = shadowOf(ad.webView).getJavascriptInterface(WebViewContainer.MRAID_BRIDGE_NAME) as MraidBridge

            // The page opens a link: the banner is clicked and the device's browser opens it.
            val app = shadowOf(RuntimeEnvironment.getApplication())
            // Calling bridge methods directly plays the part of the page script.
            mraid.open("https://example.com/a")
            waitFor { events.contains("clicked") }
            assertEquals("https://example.com/a", app.nextStartedActivity.dataString)

            // The page's calendar event opens the calendar; its picture is downloaded.
            mraid.createCalendarEvent("{\"description\":\"Sale\",\"start\":\"20300102T1000\"}")
            // Peeking leaves the intent queued, so the next line can still take it.
            waitFor { app.peekNextStartedActivity() != null }
            assertEquals(Intent.ACTION_INSERT, app.nextStartedActivity.action)
            mraid.storePicture("https://example.com/p.png")
            val downloads = shadowOf(banner.context.getSystemService(DownloadManager::class.java))
            // The picture goes to the system download manager, so the test counts its enqueued
            // requests instead of started activities.
            waitFor { downloads.requestCount == 1 }

            // The page's confirm is answered at once and its alert dropped: a banner shows no dialog.
            val answers = mutableListOf<String>()
            val chrome = shadowOf(ad.webView).webChromeClient
            // Each result's receiver records a label when that result completes, so the list shows
            // which of the two calls was answered.
            chrome.onJsConfirm(ad.webView, "http://a.b", "Sure?", JsResult { answers += "confirm" })
            val alert = JsResult { answers += "alert" }
            chrome.onJsAlert(ad.webView, "http://a.b", "Hi", alert)
            assertEquals(listOf("confirm"), answers)
            assertTrue((Shadow.extract(alert) as ShadowJsResult).wasCancelled())

            // A link the web view does not load itself opens in another application.
            ad.presenter!!.shouldOverrideUrl("market://details?id=x", false)
            waitFor { app.peekNextStartedActivity() != null }
            assertEquals(Intent.ACTION_VIEW, app.nextStartedActivity.action)
        }
    }

    @Test
    fun bannerWithoutAdHearsFailure() {
        startServer().use { _ ->
            val banner = loadBanner("no_fill_main")
            // The server returns no ad for this placement; the failure text reaches onAdFailed and
            // no web view container is added.
            assertEquals(listOf("failed No ad available"), events)
            assertEquals(0, banner.childCount)
        }
    }

    @Test
    fun loadedBannerReportsItsLayoutToScriptUntilDestroyed() {
        startServer().use { _ ->
            val banner = loadBanner("banner_main")
            // The view model identifier links the native container to its script-side view model,
            // which holds the layout reports.
            val vmId = (banner.getChildAt(0) as WebViewContainer).viewModelIdentifier!!
            // Reads one key of the view model's layout, or null when none has been reported;
            // stringifying with a null fallback turns an absent layout into the text null, which
            // is mapped to Kotlin null.
            fun layout(key: String) = script("JSON.stringify(ViewModelController.getViewModel('$vmId').layout || null)")
                .toString().let { if (it == "null") null else org.json.JSONObject(it).get(key) }
            waitFor { layout("isShown") != null }
            assertEquals(true, layout("isShown"))
            assertEquals(250, layout("measuredHeight"))
            assertEquals(250, layout("visibleHeight"))
            assertEquals(true, layout("fullyOnScreen"))
            assertEquals(true, layout("isOpaque"))

            banner.destroy()
            // Clearing the script's copy and then idling three seconds shows whether any later
            // report arrives; the value stays null because destroy ended the reports.
            script("ViewModelController.getViewModel('$vmId').layout = null")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertNull(layout("isShown"))
        }
    }

    /** Samples of a tracker on [view] with an opacity threshold of 50, one tick of 100 ms apart. */
    private class Samples(view: View) : ViewLayoutListener {
        val flags = mutableListOf<String>()
        /**
         * MainScope runs the tracker's sampling on the main looper, which tick advances; the test
         * cancels the scope when it is done.
         */
        val scope = MainScope()
        val tracker = ViewVisibilityTracker(scope)

        init {
            // Tracking starts in the constructor, so the very first tick already produces a
            // sample.
            tracker.startTracking(view, 100, 50, this)
        }

        override fun applyLayout(
            isShown: Boolean, visibleHeight: Int, visibleWidth: Int, measuredHeight: Int, measuredWidth: Int,
            fullyOnScreen: Boolean, mostlyOnScreen: Boolean, offScreen: Boolean, x: Int, y: Int, alpha: Float,
            isOpaque: Boolean
        ) {
            // Only the flags under test are kept, one string per sample, so each assertion
            // compares a single line.
            flags += "full=$fullyOnScreen mostly=$mostlyOnScreen off=$offScreen opaque=$isOpaque visible=$visibleHeight"
        }

        fun tick(): String {
            // Advancing the main looper by one interval produces exactly one new sample, so
            // flags.last() is the newest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return flags.last()
        }
    }

    @Test
    fun trackerFlagsFullPartialAndNoVisibilityAndTransparentAncestors() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val view = View(activity)
        parent.addView(view, FrameLayout.LayoutParams(100, 250))
        activity.setContentView(parent)
        // Idling lets layout run, so the view has its 100 by 250 size before sampling starts.
        shadowOf(Looper.getMainLooper()).idle()

        val samples = Samples(view)
        assertEquals("full=true mostly=false off=false opaque=true visible=250", samples.tick())
        view.translationY = -150f
        // Moving up 150 px leaves 100 of 250 px on screen, which the tracker reports as mostly but
        // not fully on screen.
        assertEquals("full=false mostly=true off=false opaque=true visible=100", samples.tick())
        view.translationY = -300f
        // At -300 px the view lies wholly above its parent, so the visible height is 0 and it
        // reads off screen.
        assertEquals("full=false mostly=false off=true opaque=true visible=0", samples.tick())
        view.translationY = 0f
        // An ancestor alpha of 0.49, that is 49 percent, is below the threshold of 50, so the view
        // reads not opaque while still fully on screen; the tracker therefore looks at ancestors,
        // not only at the view.
        parent.alpha = 0.49f
        assertEquals("full=true mostly=false off=false opaque=false visible=250", samples.tick())

        // A second start while running is ignored; stopping cancels the sampling.
        val count = samples.flags.size
        // A second startTracking while already running adds no sampler: one tick still yields just
        // one new sample.
        samples.tracker.startTracking(view, 100, 50, samples)
        samples.tick()
        assertEquals(count + 1, samples.flags.size)
        // After stopTracking a tick adds nothing, so the count stays the same.
        samples.tracker.stopTracking()
        samples.tick()
        assertEquals(count + 1, samples.flags.size)
        // Cancelling the scope ends any coroutine still running on the main looper.
        samples.scope.cancel()
    }
}
