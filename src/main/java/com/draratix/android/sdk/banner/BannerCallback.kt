/*
 * Contract for the visibility tracker that the banner presenter holds, so the presenter can start
 * and stop sampling without knowing how samples are taken.
 */
package com.draratix.android.sdk.banner

import android.view.View

/**
 * Visibility tracking of a banner view: [startTracking] samples the view every tick and reports
 * to a [ViewLayoutListener]; [stopTracking] ends the tracking so a later start begins anew.
 */
interface BannerCallback {
    fun stopTracking()

    fun startTracking(view: View, tickTime: Long, opacityThreshold: Int, listener: ViewLayoutListener)
}
