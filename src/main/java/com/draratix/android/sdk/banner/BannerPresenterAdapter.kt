/*
 * Forwards banner events to an AdWebController by launching one coroutine per call in the supplied
 * scope. Every method returns at once, and the controller method runs on the scope's dispatcher.
 * Calls made after the controller has been garbage collected are dropped without error.
 */
package com.draratix.android.sdk.banner

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BannerPresenterAdapter(
    presenter: AdWebController,
    private val scope: CoroutineScope
) : CoroutineScope by scope {
    /**
     * A weak reference keeps the adapter from holding the controller in memory; once it is
     * collected, get() returns null and the safe call skips the forwarded method.
     */
    private val presenterRef = WeakReference(presenter)

    fun loadAdSuccess() {
        // Each method follows this same pattern: look up the controller inside the coroutine, then
        // call the matching method on it.
        launch { presenterRef.get()?.loadAdSuccess() }
    }

    fun startVisibilityTracking(intervalTime: Long, threshold: Int) {
        launch { presenterRef.get()?.startVisibilityTracking(intervalTime, threshold) }
    }

    fun loadAdFailed(error: String) {
        launch { presenterRef.get()?.loadAdFailed(error) }
    }

    fun onAdClicked() {
        launch { presenterRef.get()?.onAdClicked() }
    }

    fun storePicture(url: String) {
        launch { presenterRef.get()?.storePicture(url) }
    }

    fun stopVisibilityTracking() {
        launch { presenterRef.get()?.stopVisibilityTracking() }
    }

    fun createCalendarEvent(data: String) {
        launch { presenterRef.get()?.createCalendarEvent(data) }
    }

    fun draraTixBrowserClosed() {
        launch { presenterRef.get()?.draraTixBrowserClosed() }
    }

    fun openOutsideApplication(data: String) {
        launch { presenterRef.get()?.openOutsideApplication(data) }
    }

    fun showDraraTixBrowser(viewModelIdentifier: String) {
        launch { presenterRef.get()?.showDraraTixBrowser(viewModelIdentifier) }
    }

    fun showPlatformBrowser(url: String) {
        launch { presenterRef.get()?.showPlatformBrowser(url) }
    }
}
