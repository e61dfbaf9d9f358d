/*
 * Carries out a banner's ad work for the script. On creation it hands a BannerPresenterAdapter to
 * the bridge, so the script can call the AdWebController methods. It delegates visibility samples
 * to the event publisher, and lifecycle and coroutine work to the objects it is given. loadAd
 * makes the ad's web view under the bridge's view model identifier and asks the script for an ad;
 * the script's answer puts that web view into the banner. destroy must come last: afterwards the
 * view is null, so most methods return without doing anything.
 */
package com.draratix.android.sdk.banner

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.os.Environment
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.draratix.android.sdk.calendar.CalendarEvents
import com.draratix.android.sdk.calendar.CalendarEvents.Companion.startActivitySafely
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.lifecycle.LifecycleObserver
import com.draratix.android.sdk.presentation.DefaultViewModelFactory
import com.draratix.android.sdk.presentation.JsViewModelBridge
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.webview.WebViewContainer
import kotlinx.coroutines.CoroutineScope

/**
 * Shorthand for the layout sizes used when building the browser overlay.
 */
private const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
private const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Mediates between a banner view ([AdViewController]) and its script-side view model, which
 * [com.draratix.android.sdk.presentation.JsViewModelFactory.bindBannerViewModel] bound for the
 * placement. The script drives this presenter through a [BannerPresenterAdapter]; the view's
 * native events go to the script through [AdViewEventPublisher].
 */
internal class DraraTixBannerPresenter(
    withView: AdViewController?,
    val placementName: String,
    private val jsEngine: ScriptEngine,
    private val coroutineScope: CoroutineScope,
    private val eventPublisher: JsViewModelBridge,
    private val lifecycleHandler: LifecycleObserver,
    private val adViewEventPublisher: AdViewEventPublisher
) : AdWebController, ViewLayoutListener by adViewEventPublisher,
    LifecycleObserver by lifecycleHandler, CoroutineScope by coroutineScope {

    /**
     * The banner this presenter reports to. It is null after destroy, which turns every call that
     * needs the view or its context into a no-op.
     */
    var view: AdViewController? = withView
    /**
     * Samples the banner on the shared coroutine scope. Each sample goes to this presenter, which
     * passes it to the script through the delegated ViewLayoutListener.
     */
    private val visibilityTracker: BannerCallback = ViewVisibilityTracker(coroutineScope)

    /** The ad's web view, bound to the banner's view model so the script can load the ad into it. */
    private var webView: WebViewContainer? = null

    /** The SDK's own browser shown over the host activity, and its web view. */
    private var browserOverlay: FrameLayout? = null
    private var browserContainer: WebViewContainer? = null

    /**
     * A factory of its own over the same engine and scope, used to make both the ad's web view and
     * the browser's web view.
     */
    private val viewModelFactory = DefaultViewModelFactory(jsEngine, coroutineScope)

    init {
        // Registering here, during construction, means the script can call this presenter before
        // loadAd is ever called.
        eventPublisher.setPresenter(BannerPresenterAdapter(this, coroutineScope))
    }

    /**
     * Creates the ad's web view for the banner's view model and asks the script to load an ad; the
     * script answers with loadAdSuccess or loadAdFailed.
     */
    fun loadAd() {
        // Without a banner, which is the case after destroy, nothing is loaded and no listener
        // hears anything.
        val context = view?.context ?: return
        // The web view is made once per presenter, and later loadAd calls on the same presenter
        // reuse it.
        if (webView == null) {
            webView = viewModelFactory.createContainerViewModel(context, eventPublisher.viewModelIdentifier)
        }
        adViewEventPublisher.loadAd()
    }

    /** Stops tracking, drops the views and removes the script-side view model. */
    fun destroy() {
        // Tracking stops first, because the tracker holds the banner view. The browser and the
        // ad's web view are torn down before the script-side view model is removed last.
        visibilityTracker.stopTracking()
        removeBrowser()
        view = null
        webView?.destroy()
        webView = null
        adViewEventPublisher.destroy()
    }

    override fun loadAdSuccess() {
        // Hands the ad's web view to the banner, which attaches it and tells its listener. A null
        // web view still reaches the listener as a success.
        view?.onAdLoaded(webView)
    }

    override fun startVisibilityTracking(intervalTime: Long, threshold: Int) {
        // Samples the banner view itself, using the script's interval and opacity threshold. With
        // no banner, nothing starts.
        view?.let { visibilityTracker.startTracking(it, intervalTime, threshold, this) }
    }

    override fun loadAdFailed(error: String) {
        Logger.d("Banner $placementName failed to load: $error")
        view?.onAdFailed(error)
    }

    override fun onAdClicked() {
        view?.onAdClicked()
    }

    override fun storePicture(url: String) {
        val context = view?.context ?: return
        val uri = Uri.parse(url)
        // The file is saved in the public Pictures directory under the URL's last path segment, or
        // as "picture" when the URL has no path. For example, a URL ending in /img/cat.png is
        // saved as cat.png. The system download manager shows a notification when the download is
        // done.
        val request = DownloadManager.Request(uri)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_PICTURES,
                uri.lastPathSegment ?: "picture"
            )
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    override fun stopVisibilityTracking() {
        visibilityTracker.stopTracking()
    }

    override fun createCalendarEvent(data: String) {
        val context = view?.context ?: return
        CalendarEvents().insertCalendarEvent(context, data)
    }

    override fun draraTixBrowserClosed() {
        removeBrowser()
    }

    override fun openOutsideApplication(data: String) {
        openUrl(data)
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        // The overlay needs an Activity to reach its content view, so a banner created with a
        // non-activity context opens no browser.
        val activity = view?.context as? Activity ?: return
        // Only one browser is shown at a time: any earlier overlay is removed and its web view
        // destroyed first.
        removeBrowser()
        // The browser's web view is bound to the view model the script names, not to the banner's
        // own view model.
        val container = viewModelFactory.createContainerViewModel(activity, viewModelIdentifier)
        val overlay = FrameLayout(activity).apply { setBackgroundColor(Color.WHITE) }
        overlay.addView(container, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val close = ImageButton(activity).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            contentDescription = "Close browser"
            // The script answers with draraTixBrowserClosed, which removes the browser.
            setOnClickListener { adViewEventPublisher.browserClosePressed() }
        }
        overlay.addView(close, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        // The overlay fills the activity's whole content view, covering the app's layout until
        // removeBrowser detaches it.
        activity.findViewById<ViewGroup>(android.R.id.content)!!
            .addView(overlay, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        browserOverlay = overlay
        browserContainer = container
    }

    private fun removeBrowser() {
        // Detaches the overlay from whatever parent holds it and destroys its web view. With no
        // browser open this does nothing, so destroy and showDraraTixBrowser can call it freely.
        browserOverlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        browserContainer?.destroy()
        browserOverlay = null
        browserContainer = null
    }

    override fun showPlatformBrowser(url: String) {
        openUrl(url)
    }

    private fun openUrl(url: String) {
        val context = view?.context ?: return
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity. A
        // failure to start is only logged; the script is not told.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivitySafely(intent)
        } catch (e: Exception) {
            Logger.e("Unable to open $url: ${e.message}")
        }
    }
}
