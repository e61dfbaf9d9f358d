/*
 * Static no-op helpers that each take a PlaybackListener and ignore all arguments. The ones that
 * take a Continuation return Unit.INSTANCE at once, which under the Kotlin suspend convention
 * means they completed without suspending. Their continuation is therefore never resumed and must
 * not be waited on. Only four names (permissionRequest, draraTixBrowserClosed, loadThankYouPage,
 * startCatalogDurationTracking) match PlaybackListener methods.
 */
package com.draratix.android.sdk.fullscreen;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Default implementations for [PlaybackListener].
 */
public final class PlaybackListenerDefaults {

    public static void stop(PlaybackListener listener) {}

    /**
     * Void like the interface method, so it takes no continuation.
     */
    public static void startCatalogDurationTracking(PlaybackListener listener, float progress, String token, String viewingId) {
    }

    /**
     * Returns Unit without doing anything with the permissions string or callId.
     */
    public static Object permissionRequest(PlaybackListener listener, String permissions, int callId, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object setVolume(PlaybackListener listener, int volume, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object setFullscreen(PlaybackListener listener, boolean fullscreen, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object hide(PlaybackListener listener, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object draraTixBrowserClosed(PlaybackListener listener, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object start(PlaybackListener listener, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object loadThankYouPage(PlaybackListener listener, String url, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object setClickable(PlaybackListener listener, boolean clickable, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object mute(PlaybackListener listener, Continuation continuation) {
        return Unit.INSTANCE;
    }

    public static Object skipBy(PlaybackListener listener, int amount, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
