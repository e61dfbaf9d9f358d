/*
 * Turns each overlay click into a named event published through the bridge with a null payload,
 * for the script-side view model to handle.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.presentation.JsViewModelBridge

/**
 * Sends the overlay controls' clicks to the overlay's script-side view model.
 */
class OverlayEventDispatcher(private val eventPublisher: JsViewModelBridge) {
    fun onSkip() {
        eventPublisher.publishEvent("skipPressed", null)
    }

    fun onLearnMore() {
        eventPublisher.publishEvent("learnMorePressed", null)
    }

    fun onClose() {
        eventPublisher.publishEvent("closePressed", null)
    }
}
