package com.draratix.android.sdk.tracking;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.draratix.android.sdk.analytics.EventController;
import com.draratix.android.sdk.events.ViewingEventListener;

import java.util.Random;

/**
 * Reports elapsed viewing time, sampled at a configurable rate.
 */
public final class ViewabilityTracker implements ViewingEventListener {

    public final EventController eventController;
    public final float sampleRate;
    public final String viewingToken;
    public final String viewingId;
    public final Random random = new Random();
    /**
     * @param sampleRate - the probability of sending tracking data; -1 uses the default of 0.2
     */
    public ViewabilityTracker(EventController eventController,
                              float sampleRate,
                              String viewingToken,
                              String viewingId) {
        Intrinsics.checkNotNullParameter(eventController, "eventController");
        Intrinsics.checkNotNullParameter(viewingToken, "viewingToken");
        Intrinsics.checkNotNullParameter(viewingId, "viewingId");
        this.eventController = eventController;
        this.sampleRate = sampleRate;
        this.viewingToken = viewingToken;
        this.viewingId = viewingId;
    }

    /**
     * Sends the elapsed time if it is positive and this tick is sampled.
     *
     * @param milliseconds - the elapsed time milliseconds
     */
    @Override
    public final Object onTick(long milliseconds, Continuation<? super Unit> continuation) {
        // Zero or negative elapsed times are never sent and draw no random number.
        if (milliseconds > 0) {
            // A rate of -1 selects the 0.2 default, compared with <=; an explicit rate uses <.
            // nextFloat is in [0, 1), so a rate of 0 never sends and 1 always does.
            boolean shouldTrack = sampleRate == -1f
                    ? random.nextFloat() <= 0.2f
                    : random.nextFloat() < sampleRate;
            if (shouldTrack) {
                // The elapsed time is sent as decimal text, e.g. 1500 becomes "1500".
                eventController.sendDurationUpdateTracking(viewingToken, viewingId,
                        String.valueOf(milliseconds));
            }
        }
        return Unit.INSTANCE;
    }
}
