package com.draratix.android.sdk.webview;

import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;

import com.draratix.android.sdk.core.ControllerCallbacks;
import com.draratix.android.sdk.presentation.ViewModelIdentifiable;

import java.util.ArrayList;

/**
 * Implementers also take on every method of ControllerCallbacks and WebViewEventSink. When
 * onJsConfirm returns true, the passed android.webkit JsResult must later receive confirm() or
 * cancel(), or the page script waiting on the dialog stays blocked. Likewise, a PermissionRequest
 * passed to onPermissionRequest expects a grant or a deny. onScrollChanged takes percentages
 * rather than pixel offsets, so callers convert positions before reporting.
 */
public interface WebViewChromeHandler extends ControllerCallbacks, WebViewEventSink, ViewModelIdentifiable {

    /**
     * Returns the URL currently loaded.
     *
     * @return the current URL
     */
    String getCurrentUrl();

    /**
     * Intercepts online resource request and modifies the WebResourceResponse.
     *
     * @param url: the url being intercepted
     * @param mimeType: The mime type of the online resource
     * @param isForMainFrame: it's true if the online resource is intended to be used as the main frame document.
     * @return the response to use instead, or null
     */
    WebResourceResponse interceptRequest(String url, String mimeType, boolean isForMainFrame);

    /**
     * Notifies the manager that the webview has finished loading the given page.
     *
     * @param url the loaded url
     */
    void onPageFinished(String url);

    /**
     * Notifies the manager that the webview has started loading the given page.
     *
     * @param url the url to be loaded
     */
    void onPageStarted(String url);

    /**
     * Notifies the manager that the permission is needed for the WebView to access some resource.
     *
     * @param request The PermissionRequest from the WebView.
     * @param requestId The id the answer to this request comes back with.
     */
    void onPermissionRequest(PermissionRequest request, int requestId);

    /**
     * Indicates the WebView process being terminated by system.
     *
     * @return true if the situation was handled
     */
    boolean onRenderProcessGone();

    /**
     * Notifies the manager of the webview navigation events and page data change event.
     */
    void onNavigationStateChanged(boolean backButton, boolean forwardButton, int loadProgress, String webPageUrl, String webPageTitle, String webPageBackgroundColor, ArrayList featureNamesArray);

    /**
     * Notifies the manager of a JavaScript Alert or Confirm.
     *
     * @param fromAlert: this JavaScript action was invoked as a result of an alert action.
     * @param url: the url which was the source of the alert or confirm dialog.
     * @param message: the JavaScript sent to Java from the webview.
     * @param result: The actions to either confirm or cancel.
     * @returns: This function will return true if it has notified the manager and handled the onJsConfirm dialog.
     * This function will return false if the dialog was not handled.
     */
    boolean onJsConfirm(boolean fromAlert, String url, String message, JsResult result);

    /**
     * Notifies the manager of a webview error.
     *
     * @param failingUrl: the url that errored.
     * @param errorCode: the error code.
     * @param errorDescription: the human readable description of the error.
     */
    void onReceivedError(String failingUrl, String errorCode, String errorDescription);

    /**
     * Handles a request to show a file chooser.
     *
     * @return whether the request was handled
     */
    boolean onShowFileChooser(WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Notifies the FE that the webview has been scrolled to a new horizontal and vertical position.
     *
     * @param percentageX The percentage amount the view has scrolled in the X direction.
     * @param percentageY The percentage amount the view has scrolled in the Y direction.
     */
    void onScrollChanged(float percentageX, float percentageY);

    /**
     * Reloads the current url.
     */
    void reload();
}
