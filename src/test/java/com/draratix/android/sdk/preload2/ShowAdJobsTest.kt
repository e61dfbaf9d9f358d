package com.draratix.android.sdk.preload2

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.openmeasurement.DefaultOpenMeasurementController
import com.draratix.android.sdk.overlay.CloseButton
import com.draratix.android.sdk.overlay.LearnMoreButton
import com.draratix.android.sdk.overlay.SkipButton
import com.draratix.android.sdk.overlay.VideoControllerView
import com.draratix.android.sdk.testsupport.SdkTestSupport.initialize
import com.draratix.android.sdk.testsupport.SdkTestSupport.script
import com.draratix.android.sdk.testsupport.SdkTestSupport.startServer
import com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor
import com.draratix.android.sdk.utility.AssetKeyUtils
import com.iab.omid.library.jungroup.adsession.l
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import server.AdServerStandIn

/** Issue 7: a cached VAST video ad played by CacheController.showAd with the overlay controls and its tracking. */
@RunWith(RobolectricTestRunner::class)
class ShowAdJobsTest {
    private lateinit var server: AdServerStandIn
    private lateinit var activity: AppCompatActivity
    private val ended = AtomicReference<Boolean>()

    @Before
    fun start() {
        server = startServer()
    }

    @After
    fun stop() = server.close()

    @Test
    fun showAdPlaysCachedMediaWithOverlayAndTheSkipButtonEndsIt() {
        val video = show(cacheAd())
        val omEvents = ((DraraTixCore.draraTixController!!.omController as DefaultOpenMeasurementController).adSession!!.adSession as l).e.events
        val clip = "${server.baseUrl()}/media/clip.mp4"
        val cached = File(RuntimeEnvironment.getApplication().filesDir, "draratix_cache/${AssetKeyUtils.transformUrlIntoAssetKey(clip)}.0")
        assertEquals(cached.path, shadowOf(video).videoPath)
        val controller = view<VideoControllerView>(R.id.draratix_video_controller_root_view)
        val skip = view<SkipButton>(R.id.draratix_skip_controller)
        assertEquals(View.VISIBLE, view<LearnMoreButton>(R.id.draratix_learn_more_button).visibility)

        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        playTo(video, 1000)
        assertEquals("00:03", controller.countdownView.text.toString())
        assertEquals("Skip in 1", skip.skipLabel.text.toString())
        assertEquals(View.INVISIBLE, skip.visibility)
        playTo(video, 2000)
        assertEquals(View.VISIBLE, skip.visibility)
        assertEquals("Skip", skip.skipLabel.text.toString())

        assertTrue(skip.performClick())
        waitFor { ended.get() != null }
        assertFalse("a skipped ad did not play to its end", ended.get())
        assertNull(activity.findViewById<View>(R.id.draratix_skip_controller))
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
        waitFor { pixels().containsAll(listOf("skip", "close")) }
        assertEquals(listOf("skipped", "finishSession"), omEvents.takeLast(2))
    }

    @Test
    fun playbackSendsVastPixelsAndTheNativeOpenMeasurementSessionGetsTheSameEvents() {
        val video = show(cacheAd())
        val om = DraraTixCore.draraTixController!!.omController as DefaultOpenMeasurementController
        val session = om.adSession!!.adSession as l
        val omEvents = session.e.events

        shadowOf(video).onPreparedListener.onPrepared(null)
        waitFor { pixels().toSet() == setOf("impression", "creativeView", "start") }
        for ((position, pixel) in listOf(600 to "progress-500", 1000 to "firstQuartile", 2000 to "midpoint", 3000 to "thirdQuartile")) {
            playTo(video, position)
            waitFor { pixels().last() == pixel }
        }
        shadowOf(video).onCompletionListener.onCompletion(null)
        waitFor { pixels().last() == "complete" }
        view<LearnMoreButton>(R.id.draratix_learn_more_button).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        waitFor { pixels().last() == "error" }

        val root = view<View>(R.id.draratix_skip_controller).parent as ViewGroup
        val close = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<CloseButton>().single()
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        waitFor { ended.get() != null }
        assertTrue("a completed ad played to its end", ended.get())
        waitFor { pixels().last() == "close" }
        assertEquals(listOf("adViewChanged", "sessionStart", "loaded", "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "adUserInteraction", "finishSession"), omEvents)
        assertTrue(session.g_3)
    }

    @Test
    fun adWithoutCachedMediaIsReportedAsDisplayErrorAndNothingIsShown() {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
        showAd(cache(), "ad-x")
        waitFor { ended.get() != null }
        assertFalse(ended.get())
        assertNull(activity.findViewById<View>(R.id.draratix_skip_controller))
        waitFor { server.requests().any { it.path == "/client_errors" && it.body.contains("HYPRErrorAdDisplay") } }
    }

    /** Caches ad-1 as the script does through HYPRCacheListener, with the stand-in's clip as its media; Open Measurement is ready. */
    private fun cacheAd(): CacheController {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
        val clip = "${server.baseUrl()}/media/clip.mp4"
        val events = JSONObject()
        listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "creativeView", "close")
            .forEach { events.put(it, JSONArray().put(pixel(it))) }
        val vast = JSONObject().put("skip_offset", 2000).put("duration", 4000).put("click_through", "${server.baseUrl()}/offers/ad-1")
            .put("impressions", JSONArray().put(pixel("impression"))).put("error_urls", JSONArray().put(pixel("error")))
            .put("tracking_events", events).put("progress_events", JSONObject().put("500", JSONArray().put(pixel("progress-500"))))
        val state = JSONObject().put("identifier", "ad-1").put("url", "${server.baseUrl()}/vast/ad-1").put("tag_parse_failures", 0)
            .put("tag_download_failures", 0).put("vastJSONString", vast.toString()).put("mediaAssetURL", clip)
        script("HYPRCacheListener.setAdState(${JSONObject.quote(state.toString())}, 'ad-1')")
        script("HYPRCacheListener.setAdFlag('ad-1', '$clip', false)")
        val cache = cache()
        waitFor { cache.getAd("ad-1")?.cacheComplete == true && cache.adCacheMap["ad-1"]?.vastJSONString != null }
        waitFor { (DraraTixCore.draraTixController!!.omController as DefaultOpenMeasurementController).omSdkJs != null }
        return cache
    }

    private fun cache() = DraraTixController::class.java.getDeclaredField("cacheController").apply { isAccessible = true }
        .get(DraraTixCore.draraTixController) as CacheController

    /** Calls showAd in a new activity; the caller's result lands in [ended]. */
    private fun showAd(cache: CacheController, adId: String) {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DraraTixCore.draraTixController!!.launch { ended.set(cache.showAd(activity, adId)) }
    }

    /** Shows ad-1 and gives the player's video view. */
    private fun show(cache: CacheController): VideoView {
        showAd(cache, "ad-1")
        waitFor { activity.findViewById<View>(R.id.draratix_skip_controller) != null }
        val video = (view<View>(R.id.draratix_skip_controller).parent as ViewGroup).getChildAt(0) as VideoView
        shadowOf(video).setDuration(4000)
        return video
    }

    /** The media player reaches [position]; one tick of the player's clock passes. */
    private fun playTo(video: VideoView, position: Int) {
        video.seekTo(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    private fun pixel(name: String) = "${server.baseUrl()}/tracking/$name"

    private fun pixels() = server.requests().filter { it.method == "GET" && it.path.startsWith("/tracking/") }.map { it.path.removePrefix("/tracking/") }
}
