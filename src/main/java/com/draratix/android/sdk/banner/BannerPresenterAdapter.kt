package com.draratix.android.sdk.banner

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BannerPresenterAdapter(
    presenter: AdWebController,
    private val scope: CoroutineScope
) : CoroutineScope by scope {
    /**
     * Held weakly so this adapter does not keep the presenter alive; once it is collected, every
     * call below does nothing.
     */
    private val presenterRef = WeakReference(presenter)

    fun loadAdSuccess() {
        // Each method only launches on the scope and returns at once; the presenter call runs
        // later on the scope's dispatcher, and never if the scope is cancelled.
        launch { presenterRef.get()?.dispose() }
    }

    fun startVisibilityTracking(intervalTime: Long, threshold: Int) {
        launch { presenterRef.get()?.setVisibility(intervalTime, threshold) }
    }

    fun loadAdFailed(error: String) {
        launch { presenterRef.get()?.loadUrl(error) }
    }

    fun onAdClicked() {
        launch { presenterRef.get()?.start() }
    }

    fun storePicture(url: String) {
        launch { presenterRef.get()?.setContent(url) }
    }

    fun stopVisibilityTracking() {
        launch { presenterRef.get()?.reset() }
    }

    fun createCalendarEvent(data: String) {
        launch { presenterRef.get()?.evaluate(data) }
    }

    fun draraTixBrowserClosed() {
        launch { presenterRef.get()?.stop() }
    }

    fun openOutsideApplication(data: String) {
        launch { presenterRef.get()?.postEvent(data) }
    }

    fun showDraraTixBrowser(viewModelIdentifier: String) {
        launch { presenterRef.get()?.navigate(viewModelIdentifier) }
    }

    fun showPlatformBrowser(url: String) {
        launch { presenterRef.get()?.sendMessage(url) }
    }
}
