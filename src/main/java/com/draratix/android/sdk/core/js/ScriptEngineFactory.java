/*
 * Creates a new QuackScriptEngine, so each call gets its own JavaScript context.
 */
package com.draratix.android.sdk.core.js;

public final class ScriptEngineFactory {
    public static final QuackScriptEngine create() {
        return new QuackScriptEngine();
    }
}
