/*
 * Forwards ad-player and browser-bridge commands to a PlaybackListener without the caller ever
 * touching the listener directly. Each entry point schedules a coroutine on the injected scope and
 * returns at once, so callers never wait for the presenter's work. Every coroutine reads the weak
 * reference again, so it is the same presenter for as long as it lives. A failure thrown by a
 * presenter call goes to the scope's job and exception handler, not back to the caller.
 */
package com.draratix.android.sdk.fullscreen

import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * Bridge class which wraps each presenter operation in a launch on the given scope.
 * The presenter is only weakly referenced, so calls are dropped once it is gone.
 */
internal class FullScreenPresenterAdapter(
    presenter: PlaybackListener,
    private val scope: CoroutineScope
) : AdPlayer, CoroutineScope {
    /**
     * A WeakReference does not keep the presenter alive. Once it is collected, get() returns null,
     * and the safe call below skips the forward without raising an error.
     */
    private val presenterRef = WeakReference<PlaybackListener>(presenter)

    /**
     * Delegating coroutineContext to the injected scope makes every bare launch in this class
     * inherit that scope's job and dispatcher. Cancelling the scope therefore cancels forwards
     * that have not run yet, and launches made after that point do not run.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    override fun startCatalogDurationTracking(
        progress: Float,
        token: String,
        viewingId: String
    ) {
        // The reference is read inside the coroutine, not when this method is called. If the
        // presenter is collected between the call and the coroutine's start, the forward is
        // dropped.
        launch {
            presenterRef.get()?.startCatalogDurationTracking(progress, token, viewingId)
        }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch {
            presenterRef.get()?.setForwardButtonEnabled(enabled)
        }
    }

    override fun startCountDownTimer(duration: Int) {
        launch {
            presenterRef.get()?.startCountDownTimer(duration)
        }
    }

    override fun skipThankYouPage(skip: Boolean) {
        launch {
            // The presenter is only looked up; nothing is forwarded to it.
            presenterRef.get()
        }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch {
            presenterRef.get()?.setBackButtonEnabled(enabled)
        }
    }

    override fun loadThankYouPage(url: String) {
        launch {
            presenterRef.get()?.loadThankYouPage(url)
        }
    }

    override fun showNextButton() {
        launch {
            presenterRef.get()?.showNextButton()
        }
    }

    override fun showFinishButton() {
        launch {
            presenterRef.get()?.showFinishButton()
        }
    }

    override fun pauseCountDownTimer() {
        launch {
            presenterRef.get()?.pauseCountDownTimer()
        }
    }

    override fun resumeCountDownTimer() {
        launch {
            presenterRef.get()?.resumeCountDownTimer()
        }
    }

    override fun showLearnMore() {
        launch {
            presenterRef.get()?.showLearnMore()
        }
    }

    override fun showWebTrafficHeader(pageCount: Int) {
        launch {
            presenterRef.get()?.showWebTrafficHeader(pageCount)
        }
    }

    /**
     * This and the other methods without override are not part of AdPlayer. Callers must hold a
     * FullScreenPresenterAdapter to reach them.
     */
    fun startOMSession(args: String) {
        launch {
            presenterRef.get()?.startOMSession(args)
        }
    }

    fun endOMSession() {
        launch {
            presenterRef.get()?.endOMSession()
        }
    }

    fun closeAdExperience() {
        launch {
            presenterRef.get()?.closeAdExperience()
        }
    }

    fun reportPowerState() {
        launch {
            presenterRef.get()?.reportPowerState()
        }
    }

    fun draraTixBrowserClosed() {
        launch {
            presenterRef.get()?.draraTixBrowserClosed()
        }
    }

    fun showPlatformBrowser(url: String) {
        launch {
            presenterRef.get()?.showPlatformBrowser(url)
        }
    }

    fun showDraraTixBrowser(viewModelIdentifier: String) {
        launch {
            presenterRef.get()?.showDraraTixBrowser(viewModelIdentifier)
        }
    }

    fun openOutsideApplication(url: String) {
        launch {
            presenterRef.get()?.openOutsideApplication(url)
        }
    }

    /**
     * loadWebTrafficPage overrides AdPlayer, unlike the methods around it. The url and page index
     * are passed through unchanged.
     */
    override fun loadWebTrafficPage(url: String, index: Int) {
        launch {
            presenterRef.get()?.loadWebTrafficPage(url, index)
        }
    }

    fun captureImage() {
        launch {
            presenterRef.get()?.captureImage()
        }
    }

    fun storePicture(url: String) {
        launch {
            presenterRef.get()?.storePicture(url)
        }

    }

    /**
     * The permission string and callId reach the presenter exactly as given. Nothing is parsed or
     * checked here.
     */
    fun permissionRequest(permissions: String, callId: Int) {
        launch {
            presenterRef.get()?.permissionRequest(permissions, callId)
        }
    }

    fun useCustomClose(useCustomClose: Boolean) {
        launch {
            presenterRef.get()?.useCustomClose(useCustomClose)
        }
    }

    fun createCalendarEvent(data: String) {
        launch {
            presenterRef.get()?.createCalendarEvent(data)
        }
    }

    /**
     * Both orientation arguments are passed through as received. Any check on the value of
     * forceOrientationChange is up to the presenter.
     */
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String) {
        launch {
            presenterRef.get()?.setOrientationProperties(allowOrientationChange,forceOrientationChange)
        }
    }

    fun openShareSheet(data: String) {
        launch {
            presenterRef.get()?.openShareSheet(data)
        }
    }

    fun showToast(flag: Int) {
        launch {
            presenterRef.get()?.showToast(flag)
        }
    }

    fun setClosable(closable: Boolean) {
        launch {
            presenterRef.get()?.setClosable(closable)
        }
    }

    fun showErrorDialog(message: String) {
        launch {
            presenterRef.get()?.showErrorDialog(message)
        }
    }

    /**
     * The three strings keep their order: message, exit label, continue label.
     */
    fun showCancelDialog(message: String, exitButton: String, continueButton: String) {
        launch {
            presenterRef.get()?.showCancelDialog(message, exitButton, continueButton)
        }
    }

    fun dismissOfferCancellationDialog() {
        launch {
            presenterRef.get()?.dismissOfferCancellationDialog()
        }
    }

    /**
     * The configuration string is forwarded as raw text and is not parsed as JSON here, so
     * malformed input only fails, if at all, inside the presenter.
     */
    fun showDialog(jsonConfiguration: String) {
        launch {
            presenterRef.get()?.showDialog(jsonConfiguration)
        }
    }
}
