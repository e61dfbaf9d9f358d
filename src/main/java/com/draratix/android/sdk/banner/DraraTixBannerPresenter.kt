package com.draratix.android.sdk.banner

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import com.draratix.android.sdk.calendar.CalendarEvents
import com.draratix.android.sdk.calendar.CalendarEvents.Companion.startActivitySafely
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.lifecycle.LifecycleObserver
import com.draratix.android.sdk.presentation.DefaultViewModelFactory
import com.draratix.android.sdk.presentation.JsViewModelBridge
import com.draratix.android.sdk.utility.Logger2
import kotlinx.coroutines.CoroutineScope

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

    var view: AdViewController? = withView
    private val visibilityTracker: BannerCallback = ViewVisibilityTracker(coroutineScope)

    /** The ad's web view, bound to the banner's view model so the script can load the ad into it. */
    private var webView: View? = null

    init {
        eventPublisher.setPresenter(BannerPresenterAdapter(this, coroutineScope))
    }

    /**
     * Creates the ad's web view for the banner's view model and asks the script to load an ad; the
     * script answers with loadAdSuccess or loadAdFailed.
     */
    fun loadAd() {
        val context = view?.context ?: return
        if (webView == null) {
            webView = DefaultViewModelFactory(jsEngine, coroutineScope)
                .createContainerViewModel(context, eventPublisher.viewModelIdentifier)
        }
        adViewEventPublisher.loadAd()
    }

    /** Stops tracking, drops the view and removes the script-side view model. */
    fun destroy() {
        visibilityTracker.onBannerReady()
        view = null
        webView = null
        adViewEventPublisher.destroy()
    }

    override fun dispose() {
        view?.onAdLoaded(webView)
    }

    override fun setVisibility(intervalTime: Long, threshold: Int) {
        view?.let { visibilityTracker.startTracking(it, intervalTime, threshold, this) }
    }

    override fun loadUrl(error: String) {
        Logger2.d("Banner $placementName failed to load: $error")
        view?.onAdFailed(error)
    }

    override fun start() {
        view?.onAdClicked()
    }

    override fun setContent(url: String) {
        val context = view?.context ?: return
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_PICTURES,
                uri.lastPathSegment ?: "picture"
            )
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    override fun reset() {
        visibilityTracker.onBannerReady()
    }

    override fun evaluate(data: String) {
        val context = view?.context ?: return
        CalendarEvents().insertCalendarEvent(context, data)
    }

    override fun stop() {
        Logger2.d("Browser closed for banner $placementName")
    }

    override fun postEvent(data: String) {
        openUrl(data)
    }

    override fun navigate(viewModelIdentifier: String) {
        // TODO
    }

    override fun sendMessage(url: String) {
        openUrl(url)
    }

    private fun openUrl(url: String) {
        val context = view?.context ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivitySafely(intent)
        } catch (e: Exception) {
            Logger2.e("Unable to open $url: ${e.message}")
        }
    }
}
