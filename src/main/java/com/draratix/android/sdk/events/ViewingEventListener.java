/*
 * Declares callbacks for playback progress, quartile milestones, user actions and viewability
 * changes. Each one takes a Kotlin Continuation and returns an Object, following the Kotlin
 * coroutine calling convention. Every default returns Unit.INSTANCE, so an implementer overrides
 * only the events it needs and inherits no-ops for the rest.
 */
package com.draratix.android.sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Listener to be notified for viewing events. All callbacks default to doing nothing.
 */
public interface ViewingEventListener {

    /**
     * @param milliseconds - the elapsed time in milliseconds
     */
    default Object onTick(long milliseconds, Continuation<? super Unit> continuation) {
        // Returning Unit.INSTANCE means the call finishes at once without suspending, so the
        // caller resumes straight away.
        return Unit.INSTANCE;
    }

    default Object onStart(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onFirstQuartile(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onPause(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onResume(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onMidPoint(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onThirdQuartile(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onSkip(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onView(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onClick(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onLoad(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onComplete(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onClose(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * onViewable and onNonViewable are a pair, and neither default does anything. An implementer
     * that tracks visibility state should override both so the state cannot get stuck on one side.
     */
    default Object onViewable(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    default Object onNonViewable(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
