/*
 * Callback taking an event string together with the identifier of the view model it concerns.
 */
package com.draratix.android.sdk.webview;

public interface WebViewEventSink {

    void onEvent(String viewModelIdentifier, String event);
}
