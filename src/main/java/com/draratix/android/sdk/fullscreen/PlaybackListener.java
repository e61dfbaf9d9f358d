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
    Object start(Continuation<? super Unit> continuation);

    Object finish(Continuation<? super Unit> continuation);

    Object setTitle(String title, Continuation<? super Unit> continuation);

    Object reset(Continuation<? super Unit> continuation);

    Object show(Continuation<? super Unit> continuation);

    Object mute(Continuation<? super Unit> continuation);

    Object pause(Continuation<? super Unit> continuation);

    Object setVisible(boolean visible, Continuation<? super Unit> continuation);

    Object seekTo(int position, Continuation<? super Unit> continuation);

    Object setFullscreen(boolean fullscreen, Continuation<? super Unit> continuation);

    Object setPlaybackState(boolean playing, String state, Continuation<? super Unit> continuation);

    Object resume(Continuation<? super Unit> continuation);

    Object setClickable(boolean clickable, Continuation<? super Unit> continuation);

    Object close(Continuation<? super Unit> continuation);

    Object setUrl(String url, Continuation<? super Unit> continuation);

    /**
     * stop and trackProgress take no Continuation, so they run synchronously.
     */
    void stop();

    Object skipBy(int amount, Continuation<? super Unit> continuation);

    /**
     * Has the same signature as TrackingListener.trackProgress, so one implementation can satisfy
     * both.
     */
    void trackProgress(float value, String token, String viewingId);

    Object setVolume(int volume, Continuation<? super Unit> continuation);

    Object setCaption(String caption, Continuation<? super Unit> continuation);

    Object hideMessage(String message, Continuation<? super Unit> continuation);

    Object setSubtitle(String subtitle, Continuation<? super Unit> continuation);

    Object reportWarning(String message, int code, Continuation<? super Unit> continuation);

    Unit trackEvent(String event, String key, String value, Continuation continuation);

    Object play(Continuation<? super Unit> continuation);

    Object showMessage(String message, Continuation<? super Unit> continuation);

    Object setLabel(String label, Continuation<? super Unit> continuation);

    Object hide(Continuation<? super Unit> continuation);

    Object openUrl(String url, Continuation<? super Unit> continuation);

    Object setText(String text, Continuation<? super Unit> continuation);

    Object reportError(String message, int code, Continuation<? super Unit> continuation);

    Object setMuted(boolean muted, Continuation<? super Unit> continuation);

    Object loadPage(String url, Continuation<? super Unit> continuation);
}
