/*
 * A FrameLayout banner that an app puts in its layout. loadAd takes the view model factory from
 * the current controller, replaces any earlier presenter with a new one for the placement, and
 * starts that presenter's load. The presenter calls back the internal onAdLoaded, onAdFailed and
 * onAdClicked methods. These show the ad's view here and pass each event on to listener. destroy
 * releases the presenter and empties the view.
 */
package com.draratix.android.sdk.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.utility.Logger

/**
 * The banner view an app puts in its layout for a BANNER placement. [loadAd] asks the script for
 * an ad; the ad's web view is shown inside this view once it has loaded, and [listener] hears
 * loaded, failed and clicked.
 */
class AdViewController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface BannerListener {
        fun onAdLoaded(adView: AdViewController)

        fun onAdFailed(adView: AdViewController, error: String)

        fun onAdClicked(adView: AdViewController)
    }

    var listener: BannerListener? = null

    private var presenter: DraraTixBannerPresenter? = null

    /**
     * Loads a banner for [placementName]. Before the SDK is initialized the listener hears a
     * failure.
     */
    fun loadAd(placementName: String) {
        // The factory is reached through DraraTixCore's current controller, which is null before
        // initialize, so an early call takes the failure branch instead of creating a presenter.
        val viewModelFactory = DraraTixCore.draraTixController?.viewModelFactory
        if (viewModelFactory == null) {
            Logger.e("loadAd called on a banner before the SDK was initialized")
            listener?.onAdFailed(this, "SDK not initialized")
            return
        }
        // Only one presenter lives per banner: calling loadAd again destroys the old one, and with
        // it its script-side view model, before the new one is made and loaded.
        presenter?.destroy()
        presenter = viewModelFactory.createPlacementViewModel(this, placementName).also { it.loadAd() }
    }

    /** Removes the ad and its script-side view model. */
    fun destroy() {
        presenter?.destroy()
        presenter = null
        removeAllViews()
    }

    internal fun onAdLoaded(adView: View?) {
        // A view that is already inside this banner is left alone, so a repeated success does not
        // re-add it. A view held by another parent is detached first, because a View can have only
        // one parent and addView would throw.
        if (adView != null && adView.parent !== this) {
            (adView.parent as? ViewGroup)?.removeView(adView)
            removeAllViews()
            addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        listener?.onAdLoaded(this)
    }

    internal fun onAdFailed(error: String) {
        listener?.onAdFailed(this, error)
    }

    internal fun onAdClicked() {
        listener?.onAdClicked(this)
    }
}
