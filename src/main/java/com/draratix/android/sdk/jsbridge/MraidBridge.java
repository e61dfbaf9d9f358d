/*
 * Gives MRAID page script a set of @JavascriptInterface methods, each forwarding an event name and
 * an optional string to the WebViewEventSink, in the same way as AdEventBridge. Most pass their
 * argument through after a null check that throws on null. close sends null, useCustomClose sends
 * its boolean as text, and setOrientationProperties packs its two arguments into one JSON object
 * string.
 */
package com.draratix.android.sdk.jsbridge;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

import com.draratix.android.sdk.webview.OfferViewerCallbacks;
import com.draratix.android.sdk.webview.WebViewEventSink;

import org.json.JSONObject;

/**
 * A Javascript interface for MRAID calls. Each [JavascriptInterface]-tagged function forwards
 * its call to the [onEvent] of the message handler.
 *
 * @param onJSMessageHandler The message handler that receives the forwarded calls.
 */
public final class MraidBridge {
  public final WebViewEventSink messageHandler;

  public MraidBridge(OfferViewerCallbacks onJSMessageHandler) {
    Intrinsics.checkNotNullParameter(onJSMessageHandler, "onJSMessageHandler");
    this.messageHandler = onJSMessageHandler;
  }

  @android.webkit.JavascriptInterface
  public final void close() {
    this.messageHandler.onEvent("close", null);
  }

  @android.webkit.JavascriptInterface
  public final void createCalendarEvent(
      String params) {
    Intrinsics.checkNotNullParameter(params, "params");
    this.messageHandler.onEvent("createCalendarEvent", params);
  }

  @android.webkit.JavascriptInterface
  public final void open(

      String url) {
    Intrinsics.checkNotNullParameter(url, "url");
    this.messageHandler.onEvent("open", url);
  }

  @android.webkit.JavascriptInterface
  public final void playVideo(

      String url) {
    Intrinsics.checkNotNullParameter(url, "url");
    this.messageHandler.onEvent("playVideo", url);
  }

  @android.webkit.JavascriptInterface
  public final void setOrientationProperties(
      boolean allowOrientationChange,
      String forceOrientation) {
    Intrinsics.checkNotNullParameter(forceOrientation, "forceOrientation");
    // Example: (true, "portrait") yields
    // {"allowOrientationChange":"true","forceOrientationChange":"portrait"}; the boolean is stored
    // as a string, and the second key differs from the parameter name.
    String json = new JSONObject(MapsKt.mapOf(TuplesKt.to("allowOrientationChange", String.valueOf(allowOrientationChange)),
        TuplesKt.to("forceOrientationChange", forceOrientation))).toString();

    this.messageHandler.onEvent("setOrientationProperties", json);
  }

  @android.webkit.JavascriptInterface
  public final void storePicture(

      String uri) {
    Intrinsics.checkNotNullParameter(uri, "uri");
    this.messageHandler.onEvent("storePicture", uri);
  }

  @android.webkit.JavascriptInterface
  public final void useCustomClose(
      boolean useCustom) {
    // Example: useCustomClose(true) sends the payload "true".
    this.messageHandler.onEvent("useCustomClose", String.valueOf(useCustom));
  }
}
