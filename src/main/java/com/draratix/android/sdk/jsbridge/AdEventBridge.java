/*
 * Exposes methods that a WebView's page script can call, each forwarding a fixed event name and
 * one string payload to the WebViewEventSink. Events without data pass null. String arguments pass
 * through unchanged after a null check that throws on a null from script. setClosable sends its
 * boolean as the text "true" or "false". Only @JavascriptInterface methods are reachable from
 * script, and the WebView calls them on its own background thread, not the UI thread, so the sink
 * must not assume the UI thread.
 */
package com.draratix.android.sdk.jsbridge;

import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.webview.OfferViewerCallbacks;
import com.draratix.android.sdk.webview.WebViewEventSink;

/**
 * A Javascript interface class that calls events out to its message handler [onEvent].
 *
 * @param onJSMessageHandler The message handler for taking action on the events called from Javascript.
 */
public final class AdEventBridge {
  public final WebViewEventSink messageHandler;

  /**
   * The handler is stored as a WebViewEventSink, so OfferViewerCallbacks must be usable as one;
   * every method below calls its onEvent.
   */
  public AdEventBridge(OfferViewerCallbacks onJSMessageHandler) {
    Intrinsics.checkNotNullParameter(onJSMessageHandler, "onJSMessageHandler");
    this.messageHandler = onJSMessageHandler;
  }
  @android.webkit.JavascriptInterface
  public void abort(

      String context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.messageHandler.onEvent("abort", context);
  }
  @android.webkit.JavascriptInterface
  public void adDidComplete() {
    // No payload, so the sink receives null as the second argument.
    this.messageHandler.onEvent("adDidComplete", null);
  }
  @android.webkit.JavascriptInterface
  public void audioEvent(
      String event) {
    Intrinsics.checkNotNullParameter(event, "event");
    this.messageHandler.onEvent("audioEvent", event);
  }
  @android.webkit.JavascriptInterface
  public void closeAd() {
    this.messageHandler.onEvent("closeAd", null);
  }
  @android.webkit.JavascriptInterface
  public void endOMSession() {
    this.messageHandler.onEvent("endOMSession", null);
  }
  @android.webkit.JavascriptInterface
  public void pageReady() {
    this.messageHandler.onEvent("pageReady", null);
  }
  @android.webkit.JavascriptInterface
  public void payoutComplete() {
    this.messageHandler.onEvent("payoutComplete", null);
  }
  @android.webkit.JavascriptInterface
  public void presentDialog(
      String presentDialogJsonString) {
    Intrinsics.checkNotNullParameter(presentDialogJsonString, "presentDialogJsonString");
    // The dialog JSON is forwarded as received, without parsing.
    this.messageHandler.onEvent("presentDialog", presentDialogJsonString);
  }
  @android.webkit.JavascriptInterface
  public void setClosable(
      boolean closable) {
    // Example: setClosable(false) from script sends the event with payload "false".
    this.messageHandler.onEvent("setClosable", String.valueOf(closable));
  }
  @android.webkit.JavascriptInterface
  public void setRecoveryPostParameters(

      String params) {
    Intrinsics.checkNotNullParameter(params, "params");
    this.messageHandler.onEvent("setRecoveryPostParameters", params);
  }
  @android.webkit.JavascriptInterface
  public void setTrampoline(

      String trampoline) {
    Intrinsics.checkNotNullParameter(trampoline, "trampoline");
    this.messageHandler.onEvent("setTrampoline", trampoline);
  }
  @android.webkit.JavascriptInterface
  public void startOMSession(String sessionData) {
    Intrinsics.checkNotNullParameter(sessionData, "sessionData");
    this.messageHandler.onEvent("startOMSession", sessionData);
  }
  @android.webkit.JavascriptInterface
  public void startWebtraffic(

      String webTrafficJsonString) {
    Intrinsics.checkNotNullParameter(webTrafficJsonString, "webTrafficJsonString");
    // The web traffic JSON is forwarded unparsed, like the other string payloads.
    this.messageHandler.onEvent("startWebtraffic", webTrafficJsonString);
  }
}
