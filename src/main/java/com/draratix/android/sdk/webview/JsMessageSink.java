/*
 * Single-method callback that receives one string message per call.
 */
package com.draratix.android.sdk.webview;

public interface JsMessageSink {

    void onMessage(String message);
}
