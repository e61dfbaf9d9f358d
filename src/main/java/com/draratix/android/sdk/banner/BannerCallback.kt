package com.draratix.android.sdk.banner

import android.view.View

/**
 * Visibility tracking of a banner view: [startTracking] samples the view every tick and reports
 * to a [ViewLayoutListener]; [onBannerReady] ends the tracking so a later start begins anew.
 */
interface BannerCallback {
    fun onBannerReady()

    fun startTracking(view: View, tickTime: Long, opacityThreshold: Int, vcl: ViewLayoutListener)
}
