/*
 * Turns the banner's native events into named events on the bridge to its script-side view model:
 * a load request, visibility samples, the browser close button, and finally the removal of the
 * view model. As a ViewLayoutListener it receives the visibility tracker's samples, which the
 * presenter forwards to it by delegation.
 */
package com.draratix.android.sdk.banner

import com.draratix.android.sdk.presentation.JsViewModelBridge

/**
 * Sends the banner view's native events to its script-side view model.
 */
internal class AdViewEventPublisher(
    private val eventPublisher: JsViewModelBridge
) : ViewLayoutListener {

    /** Asks the script to load an ad for the banner's placement. */
    fun loadAd() {
        eventPublisher.publishEvent("loadAd", null)
    }

    override fun applyLayout(
        isShown: Boolean,
        visibleHeight: Int,
        visibleWidth: Int,
        measuredHeight: Int,
        measuredWidth: Int,
        fullyOnScreen: Boolean,
        mostlyOnScreen: Boolean,
        offScreen: Boolean,
        x: Int,
        y: Int,
        alpha: Float,
        isOpaque: Boolean
    ) {
        // Each sample becomes a map keyed by the parameter names. Alpha is widened to Double, so
        // the map holds only Boolean, Int and Double values.
        eventPublisher.publishEvent(
            "viewLayoutChange",
            mapOf(
                "isShown" to isShown,
                "visibleHeight" to visibleHeight,
                "visibleWidth" to visibleWidth,
                "measuredHeight" to measuredHeight,
                "measuredWidth" to measuredWidth,
                "fullyOnScreen" to fullyOnScreen,
                "mostlyOnScreen" to mostlyOnScreen,
                "offScreen" to offScreen,
                "x" to x,
                "y" to y,
                "alpha" to alpha.toDouble(),
                "isOpaque" to isOpaque
            )
        )
    }

    /** The close button of the SDK's own browser was pressed; the script closes the browser. */
    fun browserClosePressed() {
        eventPublisher.publishEvent("clearBrowserRequest", null)
    }

    /** The banner is gone: its script-side view model is removed. */
    fun destroy() {
        eventPublisher.removeViewModel()
    }
}
