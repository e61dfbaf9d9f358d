/*
 * Combines the skip listener's onSkip with the outgoing learn-more and close clicks and the
 * incoming requests to show controls.
 */
package com.draratix.android.sdk.overlay

/**
 * The view model behind the overlay controls: it hears the controls' clicks and lets the script
 * show them.
 */
interface OverlayViewModel : SkipButton.SkipControllerListener {
    override fun onSkip()

    fun onLearnMore()

    fun onClose()

    fun showSkipButton()

    fun showLearnMoreButton()

    fun showCloseButton()
}
