package com.draratix.android.sdk.fullscreen;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * An interface for all playback actions.
 */
public interface PlaybackListener
{
    /**
     * Methods that take a Continuation are Kotlin suspend functions seen from Java. Each one
     * returns its result, or the coroutine suspension marker if it suspends.
     */
    Object showNextButton(Continuation<? super Unit> continuation);

    Object finish(Continuation<? super Unit> continuation);

    Object setTitle(String title, Continuation<? super Unit> continuation);

    Object showFinishButton(Continuation<? super Unit> continuation);

    Object show(Continuation<? super Unit> continuation);

    Object pauseCountDownTimer(Continuation<? super Unit> continuation);

    Object pause(Continuation<? super Unit> continuation);

    Object setVisible(boolean visible, Continuation<? super Unit> continuation);

    Object seekTo(int position, Continuation<? super Unit> continuation);

    Object setForwardButtonEnabled(boolean enabled, Continuation<? super Unit> continuation);

    Object setPlaybackState(boolean playing, String state, Continuation<? super Unit> continuation);

    Object resume(Continuation<? super Unit> continuation);

    Object setBackButtonEnabled(boolean enabled, Continuation<? super Unit> continuation);

    Object close(Continuation<? super Unit> continuation);

    Object setUrl(String url, Continuation<? super Unit> continuation);

    /**
     * resumeCountDownTimer and trackProgress take no Continuation, so they run synchronously.
     */
    void resumeCountDownTimer();

    Object startCountDownTimer(int duration, Continuation<? super Unit> continuation);

    /**
     * Has the same signature as TrackingListener.startCatalogDurationTracking, so one implementation can satisfy
     * both.
     */
    void trackProgress(float value, String token, String viewingId);

    Object showWebTrafficHeader(int pageCount, Continuation<? super Unit> continuation);

    Object setCaption(String caption, Continuation<? super Unit> continuation);

    Object hideMessage(String message, Continuation<? super Unit> continuation);

    Object setSubtitle(String subtitle, Continuation<? super Unit> continuation);

    Object loadWebTrafficPage(String url, int index, Continuation<? super Unit> continuation);

    Object trackEvent(String event, String key, String value, Continuation<? super Unit> continuation);

    Object play(Continuation<? super Unit> continuation);

    Object showMessage(String message, Continuation<? super Unit> continuation);

    Object setLabel(String label, Continuation<? super Unit> continuation);

    Object showLearnMore(Continuation<? super Unit> continuation);

    Object openUrl(String url, Continuation<? super Unit> continuation);

    Object setText(String text, Continuation<? super Unit> continuation);

    Object reportError(String message, int code, Continuation<? super Unit> continuation);

    Object setMuted(boolean muted, Continuation<? super Unit> continuation);

    Object loadPage(String url, Continuation<? super Unit> continuation);
}
