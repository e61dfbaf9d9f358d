/*
 * Connects the overlay controls to the script: clicks go to OverlayEventDispatcher, show requests
 * run as coroutines in the supplied scope and reach OverlayInfo, and lifecycle and coroutine
 * behaviour are delegated to the constructor's handler and scope.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.lifecycle.LifecycleObserver
import com.draratix.android.sdk.presentation.JsViewModelBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Joins the overlay controls ([OverlayInfo]) to the script-side view model [viewModelIdentifier]:
 * clicks go to the script through [eventDispatcher], and the script, which gets this object as its
 * presenter, shows the controls.
 */
class OverlayViewModelImpl(
    private val info: OverlayInfo?,
    val viewModelIdentifier: String,
    private val jsEngine: ScriptEngine,
    private val coroutineScope: CoroutineScope,
    private val eventPublisher: JsViewModelBridge,
    private val lifecycleHandler: LifecycleObserver,
    private val eventDispatcher: OverlayEventDispatcher
) : OverlayViewModel, LifecycleObserver by lifecycleHandler, CoroutineScope by coroutineScope {

    init {
        // Runs during construction, so the bridge already has this presenter before the script can
        // ask to show any control.
        eventPublisher.setPresenter(this)
    }

    override fun onSkip() = eventDispatcher.onSkip()

    override fun onLearnMore() = eventDispatcher.onLearnMore()

    override fun onClose() = eventDispatcher.onClose()

    override fun showSkipButton() {
        // Launched in the delegated scope, so the view call runs on that scope's dispatcher; with
        // a null info nothing is shown.
        launch { info?.showSkipButton() }
    }

    override fun showLearnMoreButton() {
        launch { info?.showLearnMoreButton() }
    }

    override fun showCloseButton() {
        launch { info?.showCloseButton() }
    }
}
