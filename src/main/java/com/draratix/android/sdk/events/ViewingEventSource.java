/*
 * A source of viewing events that is also a listener itself. It adds registration of further
 * listeners and a periodic callback that receives elapsed milliseconds and an interval.
 */
package com.draratix.android.sdk.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ViewingEventSource extends ViewingEventListener {

    Object addListener(ViewingEventListener viewingEvent, Continuation<? super Unit> continuation);

    Object onIntervalElapsed(long milliseconds, long interval, Continuation<? super Unit> continuation);
}
