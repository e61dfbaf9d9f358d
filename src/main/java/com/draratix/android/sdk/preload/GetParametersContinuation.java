/*
 * Holds the suspended state of PreloadDefaults.buildPreloadJson: parameters keeps the JSON under
 * construction, state keeps the resume point, and result keeps the value delivered when resumed.
 */
package com.draratix.android.sdk.preload;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import org.json.JSONObject;

/**
 * Continuation state of the suspending call to [PreloadDefaults.buildPreloadJson].
 */
@DebugMetadata(f = "PreloadedVastData.kt", l = 15, m = "getParameters$suspendImpl", c = "com.draratix.android.sdk.model.PreloadedVastData")
public final class GetParametersContinuation extends ContinuationImpl {
  public JSONObject parameters;
  public Object result;
  public int state;
  public final PreloadedVastData preloadedVastData;

  public GetParametersContinuation(PreloadedVastData preloadedVastData, Continuation<? super GetParametersContinuation> completion) {
    super((Continuation) completion);
    this.preloadedVastData = preloadedVastData;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks this call as a resumption rather than a fresh call; for example, state 2
    // becomes -2147483646 until the callee clears it.
    this.state |= Integer.MIN_VALUE;
    return PreloadDefaults.buildPreloadJson(preloadedVastData, this);
  }
}
