/*
 * Plays a cached VAST ad through a vast_main offer in the offer viewer under Robolectric. It
 * checks the overlay controls, the tracking pixels the local server receives and the Open
 * Measurement events. show() runs the setup in the order the tests need: initialize, load, wait
 * until the clip is cached and the OM script is loaded, then show, and capture the started viewer
 * and its VideoView. Playback is driven by hand: the shadow's prepared and completion listeners
 * are fired directly, and playTo seeks and then advances the main looper so the player's clock
 * ticks.
 */
package com.draratix.android.sdk.preload2

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.openmeasurement.DefaultOpenMeasurementController
import com.draratix.android.sdk.overlay.CloseButton
import com.draratix.android.sdk.overlay.LearnMoreButton
import com.draratix.android.sdk.overlay.SkipButton
import com.draratix.android.sdk.overlay.VideoControllerView
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener
import com.draratix.android.sdk.testsupport.SdkTestSupport.cachedMedia
import com.draratix.android.sdk.testsupport.SdkTestSupport.initialize
import com.draratix.android.sdk.testsupport.SdkTestSupport.showOffer
import com.draratix.android.sdk.testsupport.SdkTestSupport.startServer
import com.draratix.android.sdk.testsupport.SdkTestSupport.started
import com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor
import com.iab.omid.library.jungroup.adsession.l
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVideoView
import server.AdServerStandIn

/** show() of an offer that names a cached VAST ad plays it in the offer viewer with the overlay controls and its tracking. */
@RunWith(RobolectricTestRunner::class)
class ShowAdTest {
    private lateinit var server: AdServerStandIn
    /**
     * Assigned by show() or showOffer and read by view().
     */
    private lateinit var offer: ActivityController<DraraTixOfferViewerActivity>
    private val listener = RecordingListener()

    @After
    fun stop() = server.close()

    @Test
    fun cachedAdPlaysWithOverlayAndTheSkipButtonEndsItWithoutCompletingTheOffer() {
        server = startServer()
        val video = show()
        // Read once before playback; the later assertions rely on this being the list the session
        // keeps appending to.
        val omEvents = session().e.events
        // The player plays the cached file, not the remote URL.
        assertEquals(cachedMedia(clip()).path, shadowOf(video).videoPath)
        val controller = view<VideoControllerView>(R.id.draratix_video_controller_root_view)
        val skip = view<SkipButton>(R.id.draratix_skip_controller)
        assertEquals(View.VISIBLE, view<LearnMoreButton>(R.id.draratix_learn_more_button).visibility)

        // Fires the prepared callback a real media player would deliver, which starts playback.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        playTo(video, 1000)
        // At 1000 ms of the 4000 ms duration the countdown reads 00:03, and with the ad's 2000 ms
        // skip offset the label says 1 second remains.
        assertEquals("00:03", controller.countdownView.text.toString())
        assertEquals("Skip in 1", skip.skipLabel.text.toString())
        assertEquals(View.INVISIBLE, skip.visibility)
        // At 2000 ms the skip offset is reached, so the button shows and its label drops the
        // countdown.
        playTo(video, 2000)
        assertEquals(View.VISIBLE, skip.visibility)
        assertEquals("Skip", skip.skipLabel.text.toString())

        assertTrue(skip.performClick())
        // Skipping removes the player's controls, stops the video and then sends the skip and
        // close pixels.
        waitFor { offer.get().findViewById<View>(R.id.draratix_skip_controller) == null }
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
        waitFor { pixels().containsAll(listOf("skip", "close")) }
        assertEquals(listOf("skipped", "finishSession"), omEvents.takeLast(2))
        offer.pause().stop().destroy()
        // Closing after a skip reports the offer as not finished.
        waitFor { listener.events.contains("closed false") }
    }

    @Test
    fun playbackSendsVastPixelsAndOpenMeasurementEventsAndAVideoThatRanToItsEndCompletesTheOffer() {
        server = startServer()
        val video = show()
        val session = session()
        val omEvents = session.e.events
        // The OM session carries the offer's id as its custom reference data.
        assertEquals("offer-vast-1", session.context.customReferenceData)

        shadowOf(video).onPreparedListener.onPrepared(null)
        // Preparing sends three pixels at once; they are compared as a set so their arrival order
        // does not matter.
        waitFor { pixels().toSet() == setOf("impression", "creativeView", "start") }
        // Positions against the 4000 ms duration: 600 passes the 500 ms progress mark, and 1000,
        // 2000 and 3000 are the quarter points, each expected as the newest pixel.
        for ((position, pixel) in listOf(600 to "progress-500", 1000 to "firstQuartile", 2000 to "midpoint", 3000 to "thirdQuartile")) {
            playTo(video, position)
            waitFor { pixels().last() == pixel }
        }
        shadowOf(video).onCompletionListener.onCompletion(null)
        waitFor { pixels().last() == "complete" }
        view<LearnMoreButton>(R.id.draratix_learn_more_button).performClick()
        // Learn more opens the click-through with ACTION_VIEW and then sends the click pixel.
        assertEquals(Intent.ACTION_VIEW, shadowOf(offer.get()).nextStartedActivity.action)
        waitFor { pixels().last() == "click" }
        assertTrue(pixels().none { it == "error" })

        val root = view<View>(R.id.draratix_skip_controller).parent as ViewGroup
        // The close button has no id, so it is found by type among the skip controller's siblings;
        // single() fails unless exactly one is there.
        val close = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<CloseButton>().single()
        assertEquals(View.VISIBLE, close.visibility)
        // After completion, close is visible and skip is hidden.
        assertEquals(View.INVISIBLE, view<SkipButton>(R.id.draratix_skip_controller).visibility)
        close.performClick()
        waitFor { pixels().last() == "close" }
        assertEquals(listOf("adViewChanged", "sessionStart", "loaded", "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "adUserInteraction", "finishSession"), omEvents)
        assertTrue(session.g_3)
        // A video that ran to its end pays the reward and later closes with finished true.
        waitFor { listener.events.contains("rewarded coins 3") }
        offer.pause().stop().destroy()
        waitFor { listener.events.contains("closed true") }
    }

    @Test
    fun offerNamingAnAdNotInTheCacheGivesVastVideoNotFound() {
        // The offer now names ad-2, which was never cached.
        server = startServer("ads/vast_main.json", "\"vast_ad_id\": \"ad-1\"", "\"vast_ad_id\": \"ad-2\"")
        offer = showOffer("vast_main", listener)
        waitFor { offer.get().isFinishing }
        assertNull(offer.get().findViewById<View>(R.id.draratix_skip_controller))
        offer.pause().stop().destroy()
        waitFor { listener.events.contains("closed false") }
        // No player controls are added, and the listener hears a display error between started and
        // closed.
        assertEquals(listOf("available", "started", "displayError DISPLAY_ERROR", "closed false"), listener.events)
    }

    /** Loads vast_main and, once its VAST ad is cached and Open Measurement is ready, shows it; gives the player's video view. */
    private fun show(): VideoView {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN))
        val placement = DraraTixCore.getPlacement("vast_main")
        placement.setListener(listener)
        placement.load()
        // Both conditions are polled together because the clip download and the OM script load
        // finish independently.
        waitFor { cachedMedia(clip()).exists() && (DraraTixCore.draraTixController!!.omController as DefaultOpenMeasurementController).omSdkJs != null }
        placement.show()
        offer = started(DraraTixOfferViewerActivity::class.java)
        waitFor { offer.get().findViewById<View>(R.id.draratix_skip_controller) != null }
        // The VideoView is taken as the first child of the skip controller's parent, the player
        // container.
        val video = (view<View>(R.id.draratix_skip_controller).parent as ViewGroup).getChildAt(0) as VideoView
        // Robolectric's VideoView has no real duration, so 4000 ms is set; the countdown and
        // quartile positions in the tests are fractions of it.
        shadowOf(video).setDuration(4000)
        return video
    }

    private fun session() = (DraraTixCore.draraTixController!!.omController as DefaultOpenMeasurementController).adSession!!.adSession as l

    /** The media player reaches [position]; one tick of the player's clock passes. */
    private fun playTo(video: VideoView, position: Int) {
        video.seekTo(position)
        // Advancing the paused main looper by 250 ms lets the player's posted update run and read
        // the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    private fun <T : View> view(id: Int): T = offer.get().findViewById<T>(id)!!

    private fun clip() = "${server.baseUrl()}/media/clip.mp4"

    /**
     * Only GET requests under /tracking/ count, in arrival order and with the prefix stripped, so
     * last() is the newest pixel.
     */
    private fun pixels() = server.requests().filter { it.method == "GET" && it.path.startsWith("/tracking/") }.map { it.path.removePrefix("/tracking/") }
}
