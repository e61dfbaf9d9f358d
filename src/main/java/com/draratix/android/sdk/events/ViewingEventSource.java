package com.draratix.android.sdk.events;

import a.c.d;
import a.v;

public interface ViewingEventSource extends ViewingEventListener {

    /**
     * Registers a listener for the viewing events this source itself receives.
     */
    Object addListener(ViewingEventListener viewingEvent, d<? super v> continuation);

    Object onIntervalElapsed(long milliseconds, long interval, d<? super v> continuation);
}
