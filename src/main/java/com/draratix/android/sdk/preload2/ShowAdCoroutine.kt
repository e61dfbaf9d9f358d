/*
 * showCachedAd checks that the ad, its media file and its VAST JSON are all available, then on the
 * main thread builds a CachedAdPlayer and suspends on its play. The player lays its views over the
 * activity and drives them from the VideoView callbacks and a 250 ms tick loop. It ends through
 * finish, which completes a deferred that play awaits. Every tracking event passes through track
 * to the VAST tracker and, when a native session has started, to the Open Measurement events.
 */
package com.draratix.android.sdk.preload2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.events.ViewingEventListener
import com.draratix.android.sdk.listener.ListenerHolder
import com.draratix.android.sdk.openmeasurement.OpenMeasurementController
import com.draratix.android.sdk.overlay.CloseButton
import com.draratix.android.sdk.overlay.LearnMoreButton
import com.draratix.android.sdk.overlay.SkipButton
import com.draratix.android.sdk.overlay.VideoControllerView
import com.draratix.android.sdk.preload.VastAd
import com.draratix.android.sdk.tracking.VastTracking
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Shows the cached ad [adId] in [activity]: its cached media file plays full screen with the overlay
 * controls, and the VAST tracking of the ad's stored VAST JSON is sent while it plays; the native
 * Open Measurement session (when Open Measurement has started, with [omCustomData]) hears the same
 * events. Suspends until the ad is closed, skipped or fails and returns whether the video played to
 * its end. An ad that is not cached, or whose media is not on disk, is reported as an ad display
 * error, nothing is shown and null is returned.
 */
internal suspend fun CacheController.showCachedAd(adId: String, activity: AppCompatActivity, omCustomData: String): Boolean? {
    val ad = adCacheMap[adId]
    // Null when the ad or its media URL is missing, or when the retriever returns no path for it.
    val filePath = ad?.mediaAssetURL?.let { AssetFilePathRetriever(it, this, appContext).retrieve() }
    val vastAd = try {
        // An ad without VAST JSON parses "{}", which gives a VastAd with empty tracking, so vastAd
        // is null only when the stored JSON cannot be read.
        VastAd.fromJson(ad?.vastJSONString ?: "{}")
    } catch (e: JSONException) {
        Logger.e("Unable to read the VAST JSON of ad $adId: ${e.message}")
        null
    }
    // Nothing has been added to the activity yet, so returning early leaves the screen untouched.
    if (ad == null || filePath == null || vastAd == null) {
        val message = "Unable to show ad $adId: it is not fully cached"
        Logger.e(message)
        clientErrorController.sendClientError(ErrorType.HYPRErrorAdDisplay, message, 3)
        return null
    }

    val tracking = VastTracking(vastAd, networkController)
    // Views are built and touched on the main thread, and the caller stays suspended until play
    // returns.
    return withContext(Dispatchers.Main) {
        val openMeasurement = DraraTixCore.draraTixController?.omController
        // The controller itself is the tracking scope, so tracking coroutines are not children of
        // play and are not cancelled when it returns.
        CachedAdPlayer(activity, filePath, vastAd, tracking, openMeasurement, omCustomData, assert, this@showCachedAd).play()
    }
}

/**
 * Plays one cached ad in a [VideoView] laid over [activity]'s content, with the logo and count-down
 * bar ([VideoControllerView]), the [SkipButton] from the skip offset on, the [LearnMoreButton] when
 * the ad has a click-through page and a [CloseButton] once the video has ended. Each playback event
 * goes to the VAST [tracking] and to the native Open Measurement session's events; they run in
 * [trackingScope] so they never hold up the player.
 */
private class CachedAdPlayer(
    private val activity: AppCompatActivity,
    private val filePath: String,
    private val vastAd: VastAd,
    tracking: VastTracking,
    private val openMeasurement: OpenMeasurementController?,
    private val omCustomData: String,
    assertions: ListenerHolder,
    private val trackingScope: CoroutineScope
) {
    private val root = RelativeLayout(activity)
    private val videoView = VideoView(activity)
    private val controller = VideoControllerView(activity, false)
    private val skipButton = SkipButton(activity, vastAd.videoProgress.offset.toInt(), assertions)
    private val learnMoreButton = LearnMoreButton(activity, assertions)
    private val closeButton = CloseButton(activity, true)
    /**
     * Only finish completes it; play awaits it, and onTick and finish check isCompleted to do
     * nothing after the end.
     */
    private val ended = CompletableDeferred<Unit>()
    /**
     * One flag for each entry in QUARTILES, so each quartile event is sent at most once.
     */
    private val quartilesSent = BooleanArray(3)
    /**
     * Starts at -1 so that a progress event at 0 ms fires on the first tick, since 0 > -1.
     */
    private var lastPosition = -1
    /**
     * Set only by onCompleted; a skip or an error before the end leaves it false, and play returns
     * it.
     */
    private var completed = false
    /**
     * Always holds the VAST tracker; play adds the Open Measurement events when a native session
     * starts.
     */
    private val eventListeners = mutableListOf<ViewingEventListener>(tracking)

    /** Shows the player and suspends until the ad ends; then the player is removed. Returns whether the video played to its end. */
    suspend fun play() = coroutineScope {
        layout()
        // The Open Measurement listener is added before the video path is set, so it also receives
        // load, view and start.
        if (openMeasurement != null && openMeasurement.startNativeSession(videoView, vastAd, omCustomData)) {
            eventListeners.add(openMeasurement.createAdEvents(VOLUME))
        }
        videoView.setOnPreparedListener {
            // Load, view and start are sent in that order, once the media is prepared; start
            // follows videoView.start.
            track { onLoad() }
            track { onView() }
            videoView.start()
            track { onStart() }
        }
        videoView.setOnCompletionListener { onCompleted() }
        // Returning true marks the error as handled, so VideoView does not also call the
        // completion listener and completed stays false.
        videoView.setOnErrorListener { _, what, extra ->
            Logger.e("Unable to play the cached ad $filePath ($what, $extra)")
            finish()
            true
        }
        // A skip sends skip tracking and then, through finish, close tracking, so a skipped ad
        // reports both.
        skipButton.setSkipControllerListener(object : SkipButton.SkipControllerListener {
            override fun onSkip() {
                track { onSkip() }
                finish()
            }
        })
        skipButton.setOnClickListener { skipButton.skipListener?.onSkip() }
        learnMoreButton.setOnClickListener { openClickThrough() }
        closeButton.setOnClickListener { finish() }
        controller.setCloseButtonOnClickListener { finish() }
        videoView.setVideoPath(filePath)

        // Ticks every TICK_MS while play waits; it is cancelled after the end, because
        // coroutineScope would otherwise wait for it forever.
        val ticker = launch {
            while (isActive) {
                onTick()
                delay(TICK_MS)
            }
        }
        ended.await()
        ticker.cancel()
        (root.parent as? ViewGroup)?.removeView(root)
        completed
    }

    private fun layout() {
        root.setBackgroundColor(Color.BLACK)
        root.addView(videoView, RelativeLayout.LayoutParams(MATCH, MATCH).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        root.addView(controller, VideoControllerView.LayoutParamsFactory.create(activity))
        val margin = DisplayUtils.dpToPx(12, activity)
        root.addView(skipButton, RelativeLayout.LayoutParams(WRAP, WRAP).apply {
            addRule(RelativeLayout.ABOVE, controller.id)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(margin, margin, margin, margin)
        })
        root.addView(learnMoreButton, RelativeLayout.LayoutParams(WRAP, WRAP).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(margin, margin, margin, margin)
        })
        root.addView(closeButton, RelativeLayout.LayoutParams(WRAP, WRAP).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(margin, margin, margin, margin)
        })
        closeButton.visibility = View.INVISIBLE
        // Learn more is made visible only when there is a click-through page to open.
        if (vastAd.clickThroughUrl != null) {
            learnMoreButton.visibility = View.VISIBLE
            learnMoreButton.isClickable = true
        }
        activity.addContentView(root, ViewGroup.LayoutParams(MATCH, MATCH))
    }

    /** Updates the count-down and the skip button and sends the progress and quartile tracking. */
    private fun onTick() {
        if (ended.isCompleted) return
        val position = videoView.currentPosition
        // When the view reports no positive duration, as before preparing, the VAST duration is
        // used instead.
        val duration = videoView.duration.takeIf { it > 0 } ?: vastAd.videoProgress.duration.toInt()
        // Time left never drops below zero: a 30000 ms duration at 12250 ms shows 17750 ms.
        controller.countdownView.text = controller.timeFormat.format(Date(maxOf(0, duration - position).toLong()))

        for (time in vastAd.progressEvents.keys) {
            // Sends each progress event whose time falls in (lastPosition, position], so each
            // fires once as playback passes it; with ticks at 3750 and 4000, an event at 4000
            // fires on the second tick.
            if (time > lastPosition && time <= position) {
                track { onTick(time) }
            }
        }
        // Without a known duration no quartile threshold exists, so none is sent.
        if (duration > 0) {
            QUARTILES.forEachIndexed { index, quartile ->
                if (!quartilesSent[index] && position >= duration * quartile) {
                    quartilesSent[index] = true
                    when (index) {
                        0 -> track { onFirstQuartile() }
                        1 -> track { onMidPoint() }
                        else -> track { onThirdQuartile() }
                    }
                }
            }
        }
        updateSkipButton(position, duration)
        lastPosition = position
    }

    /**
     * The ad can be skipped when its skip offset lies after the start and before the end. The button
     * shows the seconds left (from the last second before the offset, as [SkipButton] allows) and
     * becomes a clickable skip button at the offset.
     */
    private fun updateSkipButton(position: Int, duration: Int) {
        val offset = vastAd.videoProgress.offset
        // Stops when the ad is not skippable, when the offset is at or past a known end, or once
        // the button has switched to skip.
        if (offset <= 0 || (duration > 0 && offset >= duration) || skipButton.skipOffsetReached) return
        skipButton.currentPosition = position
        skipButton.elapsedMillis += TICK_MS.toInt()
        if (position >= offset) {
            skipButton.skipOffsetReached = true
            skipButton.visibleWhenSkipOffsetReached = true
            skipButton.skipLabel.text = SKIP_LABEL
            skipButton.isClickable = true
            skipButton.visibility = View.VISIBLE
        } else {
            // Rounds up to whole seconds: with offset 5000 and position 1250, 3750 ms are left,
            // shown as 4.
            val secondsLeft = ((offset - position + 999) / 1000).toInt()
            skipButton.skipLabel.text = activity.getString(R.string.draratix_skip_in, secondsLeft)
            skipButton.visibility = View.INVISIBLE
        }
    }

    private fun onCompleted() {
        // Marks the natural end before tracking it; the ad stays on screen until the close button
        // calls finish.
        completed = true
        track { onComplete() }
        controller.countdownView.text = controller.timeFormat.format(Date(0))
        // The skip window is over: reset, its elapsed time no longer forces the button visible.
        skipButton.elapsedMillis = 0
        skipButton.visibility = View.INVISIBLE
        closeButton.visibility = View.VISIBLE
    }

    private fun openClickThrough() {
        // A missing click-through sends no click tracking and opens nothing.
        val url = vastAd.clickThroughUrl ?: return
        track { onClick() }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.e("No activity can open $url")
        }
    }

    /** Ends the ad once: sends the close tracking, stops the video and lets [play] return. */
    private fun finish() {
        // Skip, close, the controller and playback errors can all call this, and the guard makes
        // close tracking and the session end happen once.
        if (ended.isCompleted) return
        track { onClose() }
        videoView.stopPlayback()
        openMeasurement?.endSession()
        ended.complete(Unit)
    }

    private fun track(event: suspend ViewingEventListener.() -> Unit) {
        for (listener in eventListeners.toList()) {
            // UNDISPATCHED starts each event on the calling thread and runs it until it first
            // suspends, so events start in call order; the rest continues on IO.
            trackingScope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { listener.event() }
        }
    }

    private companion object {
        const val TICK_MS = 250L
        const val VOLUME = 1.0f
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        const val SKIP_LABEL = "Skip"
        val QUARTILES = doubleArrayOf(0.25, 0.5, 0.75)
    }
}
