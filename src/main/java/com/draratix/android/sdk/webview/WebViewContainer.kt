/*
 * Hosts one full-size WebView and relays its page, chrome, download and scroll events to a
 * presenter while carrying out that presenter's commands. bindViewModel must come first: it
 * creates the presenter and attaches the two script bridges, and until then events fall back to
 * their defaults. recreateWebView can swap the web view, so code must read the webView property
 * each time instead of keeping the instance.
 */
package com.draratix.android.sdk.webview

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.jsbridge.AdEventBridge
import com.draratix.android.sdk.jsbridge.MraidBridge
import com.draratix.android.sdk.presentation.ViewModelFactory
import com.draratix.android.sdk.utility.Logger

/**
 * The offer viewer's web view in a frame. The presenter it is bound to ([OfferViewerCallbacks])
 * hears every page event; the page reaches it through the [AdEventBridge] and [MraidBridge]
 * JavaScript interfaces.
 *
 * @param placementName the placement the view was made for, if known.
 */
class WebViewContainer(
    applicationContext: Context,
    val placementName: String? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(applicationContext, attrs, defStyleAttr), OfferViewerView {

    var webView: WebView = createWebView()
        private set
    /**
     * Null until bindViewModel and again after destroy; while it is null, relayed events return
     * their defaults and permission requests are denied.
     */
    var presenter: OfferViewerCallbacks? = null
        private set
    var viewModelIdentifier: String? = null
        private set
    /**
     * Whether both bridges sit on the current web view; this keeps attachJsInterfaces from adding
     * them twice and tells recreateWebView to add them again.
     */
    private var jsInterfacesAttached = false
    private var loadProgress = 0

    init {
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Binds this view to a script-side view model. A view that already has its presenter moves it
     * to the new view model; otherwise the factory (the SDK's own when null) makes the presenter,
     * which the page's JavaScript interfaces then feed.
     */
    fun bindViewModel(viewModelIdentifier: String, viewModelFactory: ViewModelFactory?) {
        this.viewModelIdentifier = viewModelIdentifier
        val current = presenter
        // An existing presenter is rebound instead of replaced, so the bridges already wrapping it
        // stay valid.
        if (current != null) {
            current.setViewModel(viewModelIdentifier)
            return
        }
        // Falls back to the SDK controller's factory; with neither, the view stays unbound and
        // only a warning is logged.
        val factory = viewModelFactory ?: DraraTixCore.draraTixController?.viewModelFactory
        if (factory == null) {
            Logger.w("No view model factory to bind $viewModelIdentifier")
            return
        }
        presenter = factory.createNativeViewModel(this, viewModelIdentifier)
        // Must come after the assignment, because attachJsInterfaces returns early without a
        // presenter.
        attachJsInterfaces()
    }

    /**
     * Lets go of the presenter and the web view; the view is not used afterwards.
     */
    fun destroy() {
        // The presenter is released first, and then the bridges come off while the web view is
        // still alive to take the call.
        presenter?.detachView()
        removeJsInterfaces()
        presenter = null
        removeView(webView)
        webView.destroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(): WebView {
        val view = WebView(context)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // The clients read the container's current presenter on each event, so a recreated web
        // view needs no rewiring.
        view.webViewClient = PageClient()
        view.webChromeClient = ChromeClient()
        view.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            presenter?.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        }
        // The vertical percentage uses the scrollable range: content height scaled by density,
        // minus the view height. Content 1000, density 2 and height 800 give 1200, so scrollY 600
        // reports 50. The horizontal percentage divides by the view width; a zero range reports 0.
        view.setOnScrollChangeListener { v, scrollX, scrollY, _, _ ->
            val contentHeight = (view.contentHeight * v.resources.displayMetrics.density) - v.height
            val percentageY = if (contentHeight > 0) scrollY * 100f / contentHeight else 0f
            val percentageX = if (v.width > 0) scrollX * 100f / v.width else 0f
            presenter?.onScrollChanged(percentageX, percentageY)
        }
        return view
    }

    override fun showJsDialog(isAlert: Boolean, message: String, result: JsResult) {
        // Not cancelable, so the JsResult is always answered by a button: OK confirms, and Cancel,
        // added only for confirm dialogs, cancels.
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
        if (!isAlert) {
            builder.setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
        }
        builder.show()
    }

    override fun updateSettings(
        scrollable: Boolean,
        bounceEnable: Boolean,
        allowPinchGesture: Boolean,
        linkPreview: Boolean,
        javascriptEnabled: Boolean,
        domStorageEnabled: Boolean,
        loadWithOverviewMode: Boolean,
        useWideViewPort: Boolean,
        displayZoomControls: Boolean,
        builtInZoomControls: Boolean,
        supportMultiWindow: Boolean,
        backgroundColor: String?,
        customUserAgent: String?,
        playbackRequiresUserAction: Boolean
    ) {
        webView.isVerticalScrollBarEnabled = scrollable
        webView.isHorizontalScrollBarEnabled = scrollable
        webView.overScrollMode = if (bounceEnable) OVER_SCROLL_ALWAYS else OVER_SCROLL_NEVER
        webView.isLongClickable = linkPreview
        with(webView.settings) {
            setSupportZoom(allowPinchGesture)
            javaScriptEnabled = javascriptEnabled
            this.domStorageEnabled = domStorageEnabled
            this.loadWithOverviewMode = loadWithOverviewMode
            this.useWideViewPort = useWideViewPort
            this.displayZoomControls = displayZoomControls
            this.builtInZoomControls = builtInZoomControls
            setSupportMultipleWindows(supportMultiWindow)
            mediaPlaybackRequiresUserGesture = playbackRequiresUserAction
            // A null or empty value leaves the current user agent in place.
            if (!customUserAgent.isNullOrEmpty()) {
                userAgentString = customUserAgent
            }
        }
        if (!backgroundColor.isNullOrEmpty()) {
            // Accepts colours with or without a leading #, so ff0000 becomes #ff0000; an
            // unparsable value is logged and the old background stays.
            try {
                webView.setBackgroundColor(
                    Color.parseColor(if (backgroundColor.startsWith("#")) backgroundColor else "#$backgroundColor")
                )
            } catch (e: IllegalArgumentException) {
                Logger.w("Invalid web view background colour $backgroundColor")
            }
        }
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        if (additionalHttpHeaders == null) {
            webView.loadUrl(url)
        } else {
            webView.loadUrl(url, additionalHttpHeaders)
        }
    }

    override fun recreateWebView(handled: Boolean) {
        // Read before the old view is destroyed, because the reload below needs it.
        val lastUrl = webView.url
        removeView(webView)
        webView.destroy()
        webView = createWebView()
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The flag is cleared first because attachJsInterfaces skips when it is set, and the old
        // bridges went away with the destroyed view.
        if (jsInterfacesAttached) {
            jsInterfacesAttached = false
            attachJsInterfaces()
        }
        // When the crash was handled elsewhere, or no url was ever loaded, the new view stays
        // blank.
        if (!handled && lastUrl != null) {
            webView.loadUrl(lastUrl)
        }
    }

    override fun goBack() {
        if (webView.canGoBack()) webView.goBack()
    }

    override fun goForward() {
        if (webView.canGoForward()) webView.goForward()
    }

    override fun postData(url: String, postData: ByteArray) {
        webView.postUrl(url, postData)
    }

    override fun pauseWebView() {
        webView.onPause()
        webView.pauseTimers()
    }

    override fun resumeWebView() {
        webView.onResume()
        webView.resumeTimers()
    }

    override fun removeJsInterfaces() {
        webView.removeJavascriptInterface(AD_EVENT_BRIDGE_NAME)
        webView.removeJavascriptInterface(MRAID_BRIDGE_NAME)
        jsInterfacesAttached = false
    }

    override fun attachJsInterfaces() {
        // Without a presenter the bridges would have nothing to call, so nothing is attached.
        val callbacks = presenter ?: return
        if (jsInterfacesAttached) return
        webView.addJavascriptInterface(AdEventBridge(callbacks), AD_EVENT_BRIDGE_NAME)
        webView.addJavascriptInterface(MraidBridge(callbacks), MRAID_BRIDGE_NAME)
        jsInterfacesAttached = true
    }

    override fun onMessage(message: String) {
        webView.evaluateJavascript(message, null)
    }

    override fun loadData(baseUrl: String?, data: String, mimeType: String?, encoding: String?) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null)
    }

    /**
     * From this view the background colour is always null and the feature list always empty.
     */
    private fun reportNavigationState(view: WebView, url: String?) {
        presenter?.onNavigationStateChanged(
            view.canGoBack(),
            view.canGoForward(),
            loadProgress,
            url,
            view.title,
            null,
            ArrayList<String>()
        )
    }

    private inner class PageClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Without a presenter the web view loads every url itself; request.isRedirect is
            // passed as the presenter's intent-redirect flag.
            return presenter?.shouldOverrideUrl(request.url.toString(), request.isRedirect) ?: false
        }

        /**
         * Start and finish each resend the navigation state, so back and forward availability and
         * progress are refreshed at both points.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            presenter?.onPageStarted(url)
            reportNavigationState(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            presenter?.onPageFinished(url)
            reportNavigationState(view, url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Only main-frame failures are reported; errors while loading images, scripts or
            // subframes are ignored.
            if (request.isForMainFrame) {
                presenter?.onReceivedError(request.url.toString(), error.errorCode.toString(), error.description?.toString())
            }
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val url = request.url.toString()
            // Guessed from the url's extension alone: a url ending in .png gives image/png, and
            // one without an extension gives null. A null result lets the web view fetch the
            // resource itself.
            val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
            return presenter?.interceptRequest(url, mimeType, request.isForMainFrame)
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            // False without a presenter leaves the crash to the platform, which ends the app
            // process; true means the presenter has taken it over.
            return presenter?.onRenderProcessGone() ?: false
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            // Alerts and confirms share onJsConfirm and are told apart by its first argument;
            // false lets the web view show its own dialog.
            return presenter?.onJsConfirm(true, url, message, result) ?: false
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return presenter?.onJsConfirm(false, url, message, result) ?: false
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            val callbacks = presenter
            if (callbacks == null) request.deny() else callbacks.onPermissionRequest(request)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            return presenter?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
        }

        /**
         * A window the page opens is loaded in this view, at the url the presenter gives.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: android.os.Message?): Boolean {
            // The url comes from the last hit test, which is the link that was touched; with none,
            // or without a presenter, no window opens.
            val url = view.hitTestResult.extra ?: return false
            val callbacks = presenter ?: return false
            // The presenter may rewrite the url, which then loads in this same view; returning
            // false means no new window is made and resultMsg goes unused.
            view.loadUrl(callbacks.onPrompt(url))
            return false
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Only stored here; the value reaches the presenter with the next page start or
            // finish.
            loadProgress = newProgress
        }
    }

    companion object {
        /** The names the page's script reaches the two bridges under. */
        const val AD_EVENT_BRIDGE_NAME = "DraraTixAdEventBridge"
        /**
         * Page scripts reach the bridges by these names, so changing either name breaks those
         * scripts.
         */
        const val MRAID_BRIDGE_NAME = "DraraTixMraidBridge"
    }
}
