/*
 * Callback for one visibility sample of a banner view. The tracker calls it on each tick, and the
 * banner's event publisher forwards the values to the script unchanged.
 */
package com.draratix.android.sdk.banner

/**
 * Hears one sample of a banner view's visibility: whether it is shown, its visible and measured
 * size, whether it is fully, mostly or not on screen, its position on screen, its alpha and
 * whether every ancestor is at least as opaque as the tracking threshold.
 */
interface ViewLayoutListener {
    fun applyLayout(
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
    )
}
