package com.draratix.android.sdk.events;

import a.c.d;
import a.v;

/**
 * Listener to be notified for viewing events. All callbacks default to doing nothing.
 */
public interface ViewingEventListener {

    /**
     * @param milliseconds - the elapsed time in milliseconds
     */
    default Object onTick(long milliseconds, d<? super v> continuation) {
        // The defaults return without using the continuation, so calling one has no effect.
        // Implementers override only the events they need.
        return v.a;
    }

    default Object onStart(d<? super v> continuation) {
        return v.a;
    }

    default Object onStop(d<? super v> continuation) {
        return v.a;
    }

    default Object onPause(d<? super v> continuation) {
        return v.a;
    }

    default Object onResume(d<? super v> continuation) {
        return v.a;
    }

    default Object onVisible(d<? super v> continuation) {
        return v.a;
    }

    default Object onHidden(d<? super v> continuation) {
        return v.a;
    }

    default Object onAttach(d<? super v> continuation) {
        return v.a;
    }

    default Object onDetach(d<? super v> continuation) {
        return v.a;
    }

    default Object onClick(d<? super v> continuation) {
        return v.a;
    }

    default Object onLoad(d<? super v> continuation) {
        return v.a;
    }

    default Object onComplete(d<? super v> continuation) {
        return v.a;
    }

    default Object onRefresh(d<? super v> continuation) {
        return v.a;
    }

    default Object onReset(d<? super v> continuation) {
        return v.a;
    }

    default Object onExpire(d<? super v> continuation) {
        return v.a;
    }
}
