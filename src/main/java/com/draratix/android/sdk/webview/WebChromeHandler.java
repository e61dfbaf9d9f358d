/*
 * Hooks for page dialogs, prompts, permission requests and file choosers, with parameters taken
 * from the WebChromeClient callbacks so that a client can delegate all of them to one handler.
 */
package com.draratix.android.sdk.webview;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Exposes [WebChromeClient] methods
 */
public interface WebChromeHandler {

    /**
     * isAlert lets alert and confirm dialogs share this one method.
     */
    boolean onJsConfirm(boolean isAlert, String origin, String message, JsResult result);

    String onPrompt(String message);

    void onPermissionRequest(PermissionRequest request);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
