/*
 * Declares the playback actions a full-screen player can be asked to perform, almost all in the
 * compiled form of Kotlin suspend functions. Each of those takes a trailing Continuation and
 * returns Object: either the result (Unit) or the COROUTINE_SUSPENDED marker when the call will
 * finish later through the continuation. Only resumeCountDownTimer and
 * startCatalogDurationTracking are plain void methods. Many names repeat BrowserListener or
 * TrackingListener methods, and the extra Continuation makes them separate overloads in a class
 * that implements both interfaces.
 */
package com.draratix.android.sdk.fullscreen;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * An interface for all playback actions.
 */
public interface PlaybackListener
{
    /**
     * A Java caller must pass a Continuation and, if the result is COROUTINE_SUSPENDED, wait until
     * that continuation is resumed.
     */
    Object showNextButton(Continuation<? super Unit> continuation);

    Object closeAdExperience(Continuation<? super Unit> continuation);

    Object storePicture(String url, Continuation<? super Unit> continuation);

    Object showFinishButton(Continuation<? super Unit> continuation);

    Object draraTixBrowserClosed(Continuation<? super Unit> continuation);

    Object pauseCountDownTimer(Continuation<? super Unit> continuation);

    Object dismissOfferCancellationDialog(Continuation<? super Unit> continuation);

    Object useCustomClose(boolean useCustomClose, Continuation<? super Unit> continuation);

    Object showToast(int flag, Continuation<? super Unit> continuation);

    Object setForwardButtonEnabled(boolean enabled, Continuation<? super Unit> continuation);

    /**
     * Orientation arrives as a boolean plus a free-form string, and nothing here restricts which
     * strings are accepted.
     */
    Object setOrientationProperties(boolean allowOrientationChange, String forceOrientationChange, Continuation<? super Unit> continuation);

    Object endOMSession(Continuation<? super Unit> continuation);

    Object setBackButtonEnabled(boolean enabled, Continuation<? super Unit> continuation);

    Object captureImage(Continuation<? super Unit> continuation);

    Object showDraraTixBrowser(String viewModelIdentifier, Continuation<? super Unit> continuation);

    /**
     * resumeCountDownTimer and startCatalogDurationTracking take no Continuation, so they run synchronously.
     */
    void resumeCountDownTimer();

    /**
     * Shares its name with BrowserListener.startCountDownTimer(int), but the continuation makes it
     * a different signature.
     */
    Object startCountDownTimer(int duration, Continuation<? super Unit> continuation);

    /**
     * Has the same signature as TrackingListener.startCatalogDurationTracking, so one implementation can satisfy
     * both.
     */
    void startCatalogDurationTracking(float progress, String token, String viewingId);

    Object showWebTrafficHeader(int pageCount, Continuation<? super Unit> continuation);

    Object createCalendarEvent(String data, Continuation<? super Unit> continuation);

    Object showPlatformBrowser(String url, Continuation<? super Unit> continuation);

    Object loadThankYouPage(String url, Continuation<? super Unit> continuation);

    Object loadWebTrafficPage(String url, int index, Continuation<? super Unit> continuation);

    /**
     * Takes three strings in order: the message, the exit button label, then the continue button
     * label.
     */
    Object showCancelDialog(String message, String exitButton, String continueButton, Continuation<? super Unit> continuation);

    Object reportPowerState(Continuation<? super Unit> continuation);

    Object showErrorDialog(String message, Continuation<? super Unit> continuation);

    Object openShareSheet(String data, Continuation<? super Unit> continuation);

    Object showLearnMore(Continuation<? super Unit> continuation);

    Object showDialog(String jsonConfiguration, Continuation<? super Unit> continuation);

    Object openOutsideApplication(String url, Continuation<? super Unit> continuation);

    Object permissionRequest(String permissions, int callId, Continuation<? super Unit> continuation);

    Object setClosable(boolean closable, Continuation<? super Unit> continuation);

    Object startOMSession(String args, Continuation<? super Unit> continuation);
}
