/*
 * Defines the contract of a closeable JavaScript engine: set, insert and remove globals, evaluate
 * scripts with or without a result, load shared code, and register error listeners.
 */
package com.draratix.android.sdk.core.js;

import java.io.Closeable;

public interface ScriptEngine extends Closeable {

    void initialize();

    void setGlobal(String name, Object obj);

    void insertGlobal(String constant, String constructor);

    Object evaluateForResponse(String script);

    void evaluate(String script);

    boolean loadSharedCode(String script);

    void removeGlobal(String name);

    void addListener(JsEngineCallback callback);

    void removeListener(JsEngineCallback callback);
}
