/*
 * Connects a web view to a native bridge. It forwards WebView callbacks to the bridge, and it
 * carries out commands coming back from the bridge on the attached view. Navigation, filtering,
 * lifecycle and coroutine behaviour are delegated to the constructor arguments. Commands run as
 * coroutines in the delegated scope and reach the view only while it is attached. File-chooser
 * callbacks are held until onImageCaptured answers them. Permission requests are numbered, parked
 * and later resolved by adjustPermissions.
 */
package com.draratix.android.sdk.webview

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.lifecycle.LifecycleObserver
import com.draratix.android.sdk.presentation.JsViewModelBridge
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.utility.UrlFilter
import com.draratix.android.sdk.utility.UrlResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Mediates between a web view ([OfferViewerView]) and the shared native interface.
 */
internal class WebViewPresenter(
  withView: OfferViewerView?,
  viewModelIdentifier: String,
  jsEngine: ScriptEngine,
  private val coroutineScope: CoroutineScope,
  eventPublisher: JsViewModelBridge,
  private val urlFilter: UrlFilter,
  private val lifecycleHandler: LifecycleObserver,
  private val nativeBridge: WebViewChromeHandler
): WebViewChromeHandler by nativeBridge, OfferViewerCallbacks, UrlFilter by urlFilter, LifecycleObserver by lifecycleHandler, CoroutineScope by coroutineScope {

    /**
     * Holds the chooser callback until onImageCaptured answers it; a newer chooser call answers
     * the old one with null first.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set to null by detachView, after which every view?.call in this class does nothing.
     */
    var view: OfferViewerView? = withView
    /**
     * Next id handed to an incoming permission request; the first request gets 0.
     */
    var permissionRequestCounter = 0
    /**
     * Requests waiting for a decision, keyed by id; adjustPermissions removes each entry as it
     * answers it.
     */
    private val pendingPermissionRequests = LinkedHashMap<Int, PermissionRequest>()

    /**
     * Registers this presenter with the bridge, then applies settings by parsing what
     * getCurrentUrl returns as a JSON configuration.
     */
    init {
        nativeBridge.sendNativeObject(this)
        applyConfigUpdate(getCurrentUrl())
    }

    /**
     * When the native layer accepts the dialog, the view's dialog is left to resolve jsResult.
     */
    override fun onJsConfirm(isAlert: Boolean, url: String, message: String, jsResult: JsResult): Boolean {
        val canIntercept = nativeBridge.onJsConfirm(isAlert, url, message, jsResult)
        if (canIntercept) {
            view?.showJsDialog(isAlert, message, jsResult)
        } else {
            if (isAlert) {
                jsResult.cancel()
            } else {
                jsResult.confirm()
            }
        }
        // Always returns true, so the dialog counts as handled here. When the native layer
        // declines it, the result is decided at once: cancelled for an alert, confirmed otherwise.
        return true
    }

    override fun detachView() {
        view = null
    }

    /**
     * Rebinding happens only on a changed identifier; passing the current one does nothing.
     */
    override fun setViewModel(viewModelIdentifier: String) {
        if (nativeBridge.viewModelIdentifier != viewModelIdentifier) {
            Logger.d("Rebind webview from ${nativeBridge.viewModelIdentifier} to $viewModelIdentifier")
            nativeBridge.viewModelIdentifier = viewModelIdentifier
            nativeBridge.sendNativeObject(this)
        }
    }

    /**
     * Every key must be present with the right type, otherwise getBoolean or getString throws, the
     * exception is logged and no setting is applied. The colour is alpha and backgroundColor
     * joined as strings, so alpha "80" with backgroundColor "FFFFFF" gives "80FFFFFF".
     */
    fun applyConfigUpdate(data: String) {
        val parseResult = try {
            with(JSONObject(data)) {
                WebViewConfigUpdate(
                    getBoolean("isWebViewScrollable"),
                    getBoolean("isWebViewScrollBounceEnabled"),
                    getBoolean("allowsPinchGesture"),
                    getBoolean("allowsLinkPreview"),
                    getBoolean("javaScriptEnabled"),
                    getBoolean("domStorageEnabled"),
                    getBoolean("loadWithOverviewMode"),
                    getBoolean("useWideViewPort"),
                    getBoolean("displayZoomControls"),
                    getBoolean("builtInZoomControls"),
                    getBoolean("supportsMultipleWindows"),
                    getString("alpha") +  getString("backgroundColor"),
                    getString("customUserAgent"),
                    getBoolean("playbackRequiresUserAction")
                )
            }
        } catch (e: Exception) {
            Logger.e("Exception parsing config ${e.localizedMessage}")
            null
        }
        // Settings reach the view only if parsing succeeded and a view is attached.
        if (parseResult != null) {
            view?.updateSettings(
                    parseResult.scrollable,
                    parseResult.bounceEnable,
                    parseResult.allowPinchGesture,
                    parseResult.linkPreview,
                    parseResult.javascriptEnabled,
                    parseResult.domStorageEnabled,
                    parseResult.loadWithOverviewMode,
                    parseResult.useWideViewPort,
                    parseResult.displayZoomControls,
                    parseResult.builtInZoomControls,
                    parseResult.supportMultiWindow,
                    parseResult.backgroundColor,
                    parseResult.customUserAgent,
                    parseResult.playbackRequiresUserAction
            )
        } else {
            Logger.d("Error parsing webview configuration update event")
        }
    }

    /**
     * Only a Download result loads a URL in the view; any other result is ignored.
     */
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
        Logger.d("onDownloadStart $url with type $mimetype")
        when (val result = resolveDownloadUrl(url, mimetype)) {
            is UrlResult.Download -> view?.loadUrl(result.url, null)
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        Logger.d("onShowFileChooser")
        // Cancels any earlier, unanswered chooser request with null, as WebView expects, before
        // storing the new callback.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = filePathCallback
        return nativeBridge.onShowFileChooser(fileChooserParams)
    }

    /**
     * The bridge's answer is passed to the view's recreation and also returned to the WebView.
     */
    override fun onRenderProcessGone(): Boolean {
        Logger.e("onRenderProcessGone - The webview has reported a crash")
        val renderProcessGone = nativeBridge.onRenderProcessGone()
        view?.recreateWebView(renderProcessGone)
        return renderProcessGone
    }

    /**
     * Each command is launched in the delegated scope, and the view is read when the coroutine
     * runs, so a detach before then turns it into a no-op.
     */
    fun navigateBack() { launch { view?.goBack() } }
    fun navigateForward() { launch { view?.goForward() } }
    fun postUrl(url: String, postParams: String) { launch { view?.postData(url, postParams.toByteArray()) } }
    /**
     * Unlike the commands around it, reload is not launched; it calls the bridge directly.
     */
    override fun reload() = nativeBridge.reload()
    fun pauseJSExecution() { launch { view?.pauseWebView() } }
    fun resumeJSExecution() { launch { view?.resumeWebView() } }
    fun removeJavascriptInterface() { launch { view?.removeJsInterfaces() } }
    fun addJavascriptInterface() { launch { view?.attachJsInterfaces() } }
    fun setUrl(url: String) { launch { view?.loadUrl(url, null) } }
    fun runScript(script: String) { launch { view?.onMessage(script) } }

    /**
     * optString yields "" for missing keys. Malformed JSON throws inside the coroutine, not to the
     * caller. The bridge reload runs after loadData even without a view.
     */
    fun setAdHtml(data: String) {
        launch {
            val json = JSONObject(data)
            val template = json.optString("data")
            val baseUrl = json.optString("baseUrl")
            val mimeType = json.optString("mimeType")
            val encoding = json.optString("encoding")
            view?.loadData(baseUrl, template, mimeType, encoding)
            nativeBridge.reload()
        }
    }

    /**
     * A missing url or params falls back to "", so the post is still made.
     */
    fun setCatalogFramePost(data: String) {
        launch {
            val json = JSONObject(data)
            val url = json.optString("url", "")
            val params = json.optString("params", "")
            view?.postData(url, params.toByteArray())
        }
    }

    /**
     * A parse error or missing key propagates to the caller; only failures while granting or
     * denying are caught.
     */
    @Throws(JSONException::class)
    fun adjustPermissions(data: String) {
        JSONObject(data).run {
            val permissionId = getInt("permissionId")
            val jsonArray = getJSONArray("permissions")
            val permissions = HashMap<String, Boolean>()
            for (j in 0 until jsonArray.length()) {
                val entry = jsonArray.getJSONObject(j)
                permissions[entry.getString("permission")] = entry.getBoolean("granted")
            }
            // Removing the request before deciding means an id can be answered once; an unknown id
            // yields null and then neither grant nor deny runs.
            val permissionRequest = pendingPermissionRequests.remove(permissionId)
            // For example, camera true and microphone false grants only camera; when every entry
            // is false or the list is empty, the request is denied.
            try {
                // Grant the permissions that were allowed, deny the request if none were
                permissions.filterValues { it }.map { it.key }.takeIf { it.isNotEmpty() }
                    ?.run {
                        permissionRequest?.grant(toTypedArray())
                    } ?: permissionRequest?.deny()
            } catch (e: java.lang.Exception) {
                Logger.e("Exception while adjusting permissions: ${e.localizedMessage}")
            } catch (err: Error) {
                Logger.e("Error while adjusting permissions: ${err.localizedMessage}")
            }
        }
    }

    /**
     * Returns the filtered form of the URL rather than the URL itself.
     */
    override fun onPrompt(url: String): String {
        Logger.d("onCreateWindow $url")
        return getFilteredUrl(url)
    }

    /**
     * A blank path answers with null; any other path answers with one parsed Uri. The callback is
     * then cleared either way, so it is answered at most once.
     */
    fun onImageCaptured(url: String) {
        launch {
            when {
                url.isBlank() -> {
                    Logger.d("Image capture returned with empty path.")
                    fileChooserCallback?.onReceiveValue(null)
                }
                else -> fileChooserCallback?.onReceiveValue(arrayOf(Uri.parse(url)))
            }
            fileChooserCallback = null
        }
    }

    /**
     * Forwarded with the caller's id and not stored, so adjustPermissions cannot find this request
     * in the pending map.
     */
    override fun onPermissionRequest(request: PermissionRequest, requestId: Int) {
        nativeBridge.onPermissionRequest(request, requestId)
    }

    /**
     * Stores, forwards and only then increments, so requests get ids 0, 1, 2 in order.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        pendingPermissionRequests[permissionRequestCounter] = request
        nativeBridge.onPermissionRequest(request, permissionRequestCounter)
        permissionRequestCounter++
    }

    override fun onScrollChanged(percentageX: Float, percentageY: Float) {
        nativeBridge.onScrollChanged(percentageX, percentageY)
    }

    /**
     * Allowed returns false so the WebView loads the URL itself. Download loads the resolved URL
     * in the view instead. Blocked and Unhandled return true, which stops the navigation.
     */
    override fun shouldOverrideUrl(url: String, wasRedirectedFromIntent: Boolean): Boolean {
        return when (val result = resolveNavigationUrl(url, wasRedirectedFromIntent)) {
            UrlResult.Allowed -> false
            is UrlResult.Download -> {
                view?.loadUrl(result.url, null)
                true
            }
            UrlResult.Blocked,
            UrlResult.Unhandled -> true
        }
    }

    /**
     * Passed through unchanged; a null result leaves the request to the WebView.
     */
    override fun interceptRequest(url: String, mimeType: String?, isForMainFrame: Boolean): WebResourceResponse? {
        return nativeBridge.interceptRequest(url, mimeType, isForMainFrame)
    }
}
