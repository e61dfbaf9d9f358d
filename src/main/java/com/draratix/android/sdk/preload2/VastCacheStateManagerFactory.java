package com.draratix.android.sdk.preload2;

import a.f.b.m;
import com.draratix.android.sdk.core.js.ScriptEngine;

public final class VastCacheStateManagerFactory {
    /**
     * Each call returns a new manager bound to the given engine.
     */
    public static final VastCacheStateManagerImpl create(ScriptEngine jsEngine) {
        m.d(jsEngine, "jsEngine");
        return new VastCacheStateManagerImpl(jsEngine);
    }
}
