package com.draratix.android.sdk.initialization;

/**
 * Starts loading the core Javascript. Both calls return a plain Object, so callers must check the
 * runtime type of what comes back.
 */
public interface CoreJsLoader {
  Object requestCoreJs(CoreJsRequest request);

  Object requestCoreJsWithCallbacks(JsCallbacks callbacks, a.c.b.a.d continuation);
}
