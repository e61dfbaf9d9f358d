/*
 * Bridges one offer between its activity and the offer's script view model. The activity calls
 * attach once in onCreate. attach takes a preloaded web view container from the view model
 * provider, or binds and loads a new one; it builds the FullScreenPresenter that acts on the
 * activity, hands it to the script and starts a network monitor. Later lifecycle calls forward
 * visibility, results and the back key to the event bridge or the presenter. attach fills
 * container, presenter and connectivity, and onDestroy empties them and cancels scope, so
 * coroutines still running on it are cancelled with the activity.
 */
package com.draratix.android.sdk.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.fullscreen.FullScreenPresenter
import com.draratix.android.sdk.fullscreen.FullScreenPresenterAdapter
import com.draratix.android.sdk.fullscreen.PresentationEventBridge
import com.draratix.android.sdk.model.ad.AdContent
import com.draratix.android.sdk.network.ConnectivityFactory
import com.draratix.android.sdk.network.NetworkAvailabilityListener
import com.draratix.android.sdk.network.NetworkMonitor
import com.draratix.android.sdk.presentation.JsViewModel
import com.draratix.android.sdk.presentation.ViewModelListener
import com.draratix.android.sdk.webview.WebViewContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The offer view model: what DraraTixOfferViewerActivity shows ([ad]) and the native side of the
 * offer's script view model. It builds the offer's web view, hands the script the presenter that
 * drives the activity, and reports the activity's events to the script.
 */
class DraraTixBaseViewController internal constructor(
    private val applicationModule: ApplicationModule,
    val ad: AdContent,
    private val listener: ViewModelListener,
    private val jsViewModel: JsViewModel,
    private val eventBridge: PresentationEventBridge
) : NetworkAvailabilityListener {
    /**
     * Main.immediate: calls made on the main thread run at once; calls from the script's thread are
     * posted to the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Set by attach and cleared by onDestroy, like presenter and connectivity below. They are null
     * before attach and after onDestroy.
     */
    private var container: WebViewContainer? = null
    private var presenter: FullScreenPresenter? = null
    private var connectivity: NetworkMonitor? = null

    /**
     * Gives the offer's web view for [activity]: the one preloaded for the offer's view model as it
     * is, or a new one, bound (with its web view presenter) to the offer's view model, that starts
     * loading the catalog frame; the script gets the presenter that acts on [activity]. The cached
     * VAST ad the offer names plays over it.
     */
    internal fun attach(activity: AppCompatActivity): WebViewContainer {
        // The provider is asked by the view model's identifier and its placementName property. A
        // container that already carries a viewModelIdentifier counts as preloaded and is used
        // without binding or loading again.
        val container = applicationModule.viewModelProvider
            .getViewModel(jsViewModel.viewModelIdentifier, jsViewModel.getProperty("placementName"))
        val preloaded = container.viewModelIdentifier != null
        if (!preloaded) container.bindViewModel(jsViewModel.viewModelIdentifier, applicationModule.viewModelFactory)
        // Only a real size change is reported. A move from (0,0)-(1080,1920) to
        // (0,100)-(1080,2020) keeps width 1080 and height 1920, so setDimensions is not called.
        container.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                eventBridge.setDimensions(right - left, bottom - top)
            }
        }
        this.container = container

        val presenter = FullScreenPresenter(activity, eventBridge, container)
        this.presenter = presenter
        // The presenter reaches the script, wrapped with this scope, before the catalog frame
        // starts loading below.
        eventBridge.sendNativeObject(FullScreenPresenterAdapter(presenter, scope))
        // The monitor is made from the application context. onDestroy removes this listener again;
        // until then a lost network dismisses the offer.
        connectivity = ConnectivityFactory.create(activity.applicationContext).also { it.addListener(this) }
        if (!preloaded) container.loadUrl(ad.catalogFrameUrl, null)
        // When the vastAdId property is missing, nothing is played.
        jsViewModel.getProperty<String?>("vastAdId")?.let { playCachedVastAd(activity, it) }
        return container
    }

    /**
     * Plays the cached VAST ad [adId] through the cache: a video that ran to its end completes the
     * offer, and an ad not in the cache is reported to the script.
     */
    private fun playCachedVastAd(activity: AppCompatActivity, adId: String) {
        // The URL is read now, on the calling thread, before the coroutine is launched.
        val omCustomData = eventBridge.getUrl()
        scope.launch {
            // A false result changes nothing. Only true completes the offer, and only null is
            // passed to the script.
            when (applicationModule.adCache.showAd(activity, adId, omCustomData)) {
                true -> listener.onOfferCompleted()
                null -> eventBridge.onShow()
                else -> Unit
            }
        }
    }

    internal fun onResume() {
        // Controls are shown while the activity is resumed and hidden from onPause on.
        eventBridge.setControlsVisible(true)
    }

    internal fun onPause() {
        eventBridge.setControlsVisible(false)
    }

    /**
     * Results of the image capture the presenter started.
     */
    internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Before attach or after onDestroy the presenter is null, and the result is dropped.
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Results of the permission request the presenter made.
     */
    internal fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        presenter?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The back key only tells the script ("onBackButtonPressed"); the script closes the offer.
     */
    internal fun onBackPressed() {
        eventBridge.onResume()
    }

    /**
     * Tells the script the shown ad was dismissed, then drops the offer's script view model.
     */
    internal fun onDestroy() {
        // Teardown runs in the reverse order of attach: monitor, presenter, then container. Each
        // reference is cleared after use.
        connectivity?.removeListener(this)
        connectivity = null
        presenter?.destroy()
        presenter = null
        container?.destroy()
        container = null
        // onDestroy is called on the main thread, and Main.immediate starts the dismissal at once,
        // before the pending events are dispatched and before scope.cancel.
        scope.launch { listener.onAdDismissed(true) }
        eventBridge.dispatchPendingEvents()
        scope.cancel()
    }

    /**
     * The network monitor calls this with false when the network is lost.
     */
    override fun setNetworkAvailable(available: Boolean) {
        // A regained network (true) changes nothing; only a loss dismisses the offer.
        if (!available) {
            eventBridge.dismiss()
        }
    }
}
