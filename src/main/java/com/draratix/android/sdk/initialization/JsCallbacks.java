package com.draratix.android.sdk.initialization;

/**
 * Receives the errors and messages raised while the core Javascript runs. The zipped payload
 * arrives as a String.
 */
public interface JsCallbacks {
  void onCoreJsError(String error);

  void onJsMessage(String name, String message, String zipped);
}
