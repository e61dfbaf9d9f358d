/*
 * Turns web view and bridge events into named script events published on the view model bridge,
 * each with a map payload whose keys the script reads. Most handlers publish and return.
 * onJsConfirm reads the result of the publish, while onRenderProcessGone and onShowFileChooser
 * always claim the event. The view model identifier lives on the publisher, so
 * setViewModelIdentifier redirects every later event.
 */
package com.draratix.android.sdk.webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import com.draratix.android.sdk.presentation.JsViewModelBridge
import org.json.JSONArray

/**
 * The offer viewer web view's side of the script: every page and bridge event is published to the
 * script-side view model, and the script's answers are handed back.
 */
internal class WebViewEventBridge(
    private val eventPublisher: JsViewModelBridge
) : WebViewChromeHandler {

    override fun getViewModelIdentifier(): String = eventPublisher.viewModelIdentifier

    override fun setViewModelIdentifier(viewModelIdentifier: String) {
        eventPublisher.viewModelIdentifier = viewModelIdentifier
    }

    override fun sendNativeObject(nativeObject: Any) {
        eventPublisher.setWebViewPresenter(nativeObject)
    }

    /**
     * The web view settings the script holds for this view model, as the JSON that
     * WebViewPresenter.applyConfigUpdate reads; empty when the script holds none.
     */
    override fun getCurrentUrl(): String {
        // A property that is missing or not a string gives the empty string.
        return eventPublisher.getProperty<Any?>("webViewConfiguration") as? String ?: ""
    }

    override fun dispatchPendingEvents() {
        eventPublisher.removeViewModel()
    }

    /**
     * An event from the page's bridges (AdEventBridge, MraidBridge), with its argument if any.
     */
    override fun onEvent(eventName: String, data: String?) {
        // A null argument publishes the event with no payload; otherwise the string goes under the
        // key data.
        eventPublisher.publishEvent(eventName, data?.let { mapOf("data" to it) })
    }

    /**
     * Nothing is served natively; the web view loads every resource itself.
     */
    override fun interceptRequest(url: String, mimeType: String?, isForMainFrame: Boolean): WebResourceResponse? = null

    override fun onPageFinished(url: String) {
        eventPublisher.publishEvent("pageFinished", mapOf("url" to url))
    }

    override fun onPageStarted(url: String) {
        eventPublisher.publishEvent("pageStarted", mapOf("url" to url))
    }

    override fun onPermissionRequest(request: PermissionRequest, requestId: Int) {
        // The requested resource ids go as a JSON array, paired with the request id.
        eventPublisher.publishEvent(
            "permissionRequest",
            mapOf(
                "permissions" to JSONArray(request.resources.toList()),
                "permissionId" to requestId
            )
        )
    }

    override fun onRenderProcessGone(): Boolean {
        eventPublisher.publishEvent("webViewCrash", null)
        // Always true, which tells the web view the crash is handled, so the app process is not
        // ended and recovery is left to the script.
        return true
    }

    override fun onNavigationStateChanged(
        backButton: Boolean,
        forwardButton: Boolean,
        loadProgress: Int,
        webPageUrl: String?,
        webPageTitle: String?,
        webPageBackgroundColor: String?,
        featureNamesArray: ArrayList<*>?
    ) {
        // A null url, title, colour or feature list is published as a null value; the features
        // become a JSON array.
        eventPublisher.publishEvent(
            "navigationStateChanged",
            mapOf(
                "canGoBack" to backButton,
                "canGoForward" to forwardButton,
                "loadProgress" to loadProgress,
                "url" to webPageUrl,
                "title" to webPageTitle,
                "backgroundColor" to webPageBackgroundColor,
                "features" to featureNamesArray?.let { JSONArray(it) }
            )
        )
    }

    /**
     * Returns true when the script wants the dialog shown. The url comes before the message, as
     * WebViewPresenter passes them on.
     */
    override fun onJsConfirm(fromAlert: Boolean, url: String, message: String, result: JsResult): Boolean {
        val answer = eventPublisher.publishEvent(
            "javaScriptAlertAttempt",
            mapOf("isAlert" to fromAlert, "message" to message, "url" to url)
        )
        // True only when the script returns boolean true or the text "true"; anything else,
        // including null, lets the web view handle the dialog itself.
        return answer == true || answer == "true"
    }

    override fun onReceivedError(failingUrl: String?, errorCode: String?, errorDescription: String?) {
        eventPublisher.publishEvent(
            "webViewLoadError",
            mapOf("url" to failingUrl, "errorCode" to errorCode, "description" to errorDescription)
        )
    }

    /**
     * The script answers with captureImage on the presenter; the chosen file comes back through
     * WebViewPresenter.onImageCaptured.
     */
    override fun onShowFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // Null accept types are sent as an empty array.
        eventPublisher.publishEvent(
            "showFileChooser",
            mapOf(
                "acceptTypes" to JSONArray(fileChooserParams.acceptTypes?.toList() ?: emptyList<String>()),
                "captureEnabled" to fileChooserParams.isCaptureEnabled
            )
        )
        // Returning true claims the request for the script, which answers later.
        return true
    }

    override fun onScrollChanged(percentageX: Float, percentageY: Float) {
        // The percentages arrive as WebViewContainer's scroll listener computed them.
        eventPublisher.publishEvent(
            "webViewScrollChanged",
            mapOf("percentageX" to percentageX, "percentageY" to percentageY)
        )
    }

    override fun reload() {
        eventPublisher.publishEvent("reload", null)
    }
}
