/*
 * Suspending requests for the core JS, each resolving to a LoadResult; one of them also reports to
 * JsCallbacks.
 */
package com.draratix.android.sdk.initialization;

public interface CoreJsLoader {
  Object requestCoreJs(kotlin.coroutines.Continuation<? super LoadResult> continuation);

  Object requestCoreJsWithCallbacks(JsCallbacks callbacks, kotlin.coroutines.Continuation<? super LoadResult> continuation);
}
