/*
 * Creates a JsBridgeImpl around a given ScriptEngine and returns a new instance on every call.
 */
package com.draratix.android.sdk.bridge;

import com.draratix.android.sdk.core.js.ScriptEngine;

public final class JsBridgeFactory
{
    public static final JsBridgeImpl create(ScriptEngine jsEngine)
    {
        return new JsBridgeImpl(jsEngine);
    }
}
