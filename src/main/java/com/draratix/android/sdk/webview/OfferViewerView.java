/*
 * The commands a presenter sends to the view: dialogs, settings, loading, history, pausing,
 * recovery of the render process, and attaching or removing the page's script bridges.
 */
package com.draratix.android.sdk.webview;

import android.webkit.JsResult;

import java.util.Map;

/**
 * The offer viewer's web view as its presenter drives it. onMessage runs the given script in the
 * page.
 */
public interface OfferViewerView extends JsMessageSink {
    /**
     * Shows the page's alert (one button) or confirm (two buttons) dialog and answers result.
     */
    void showJsDialog(boolean isAlert, String message, JsResult result);

    /**
     * Applies the page's whole configuration in one call; in WebViewContainer an empty background
     * colour or user agent leaves the current value as it is.
     */
    void updateSettings(
        boolean scrollable,
        boolean bounceEnable,
        boolean allowPinchGesture,
        boolean linkPreview,
        boolean javascriptEnabled,
        boolean domStorageEnabled,
        boolean loadWithOverviewMode,
        boolean useWideViewPort,
        boolean displayZoomControls,
        boolean builtInZoomControls,
        boolean supportMultiWindow,
        String backgroundColor,
        String customUserAgent,
        boolean playbackRequiresUserAction
    );

    /**
     * Loads url, with the extra request headers when they are not null.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    /**
     * Replaces a web view whose render process is gone. When handled is false nobody else reloads
     * the page, so the view loads the last url again.
     */
    void recreateWebView(boolean handled);

    /**
     * In WebViewContainer both history moves do nothing when there is no page to move to.
     */
    void goBack();

    void goForward();

    void postData(String url, byte[] postData);

    /**
     * Pausing also pauses the web view timers, which are shared by all web views in the process.
     */
    void pauseWebView();

    void resumeWebView();

    void removeJsInterfaces();

    void attachJsInterfaces();

    void loadData(String baseUrl, String data, String mimeType, String encoding);
}
