package com.draratix.android.sdk.core.js;

/**
 * Hears the errors a ScriptEngine meets while evaluating scripts (see ScriptEngine.addListener).
 */
public interface JsEngineCallback {
    void onInitializationError(String error);
}
