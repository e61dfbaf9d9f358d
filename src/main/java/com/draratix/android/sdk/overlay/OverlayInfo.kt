/*
 * Each call reveals one control; the interface has no matching hide calls.
 */
package com.draratix.android.sdk.overlay

/**
 * The overlay controls shown over a playing video ([VideoControllerView], [SkipButton],
 * [LearnMoreButton], [CloseButton]) as their view model drives them.
 */
interface OverlayInfo {
    fun showSkipButton()

    fun showLearnMoreButton()

    fun showCloseButton()
}
