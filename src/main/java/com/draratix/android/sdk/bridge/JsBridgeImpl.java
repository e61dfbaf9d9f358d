/*
 * Stores the ScriptEngine it is built with in a public final field and has no other behaviour.
 */
package com.draratix.android.sdk.bridge;

import com.draratix.android.sdk.core.js.ScriptEngine;

public final class JsBridgeImpl implements JsBridge {
    public final ScriptEngine jsEngine;

    public JsBridgeImpl(ScriptEngine jsEngine)
    {
        this.jsEngine = jsEngine;
    }
}
