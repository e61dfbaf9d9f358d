/*
 * The presenter contract that the web view calls back into. Besides the inherited page and chrome
 * events, it adds teardown, rebinding to another view model, and the decisions on downloads and
 * navigation.
 */
package com.draratix.android.sdk.webview;

/**
 * What the offer viewer's web view reports to its presenter: the page's WebChromeClient and
 * WebViewClient events, downloads, navigation decisions, and the page's bridge events (onEvent).
 */
public interface OfferViewerCallbacks extends WebChromeHandler, WebViewChromeHandler {
    /**
     * The view is going away; the presenter must not touch it any more.
     */
    void detachView();

    /**
     * Binds the presenter to another script-side view model.
     */
    void setViewModel(String viewModelIdentifier);

    /**
     * Receives the web view's download listener arguments unchanged.
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    /**
     * Returns true when the web view must not load the url itself.
     */
    boolean shouldOverrideUrl(String url, boolean wasRedirectedFromIntent);
}
