package com.draratix.android.sdk.preload2;

import a.f.b.m;
import com.draratix.android.sdk.core.js.ScriptEngine;

public final class VastCacheStateManagerImpl implements VastCacheStateManager {
    public final ScriptEngine jsEngine;

    @Override
    public final void updateCacheState(String adState) {
        m.d(adState, "adState");
        // adState is inserted verbatim as a script argument, so it must already be valid script
        // text. For example, {"a":1} becomes updateVastCacheState({"a":1});.
        this.jsEngine.evaluate("HYPRRequestParameterManager.updateVastCacheState(" + adState + ");");
    }

    public VastCacheStateManagerImpl(ScriptEngine jsEngine) {
        m.d(jsEngine, "jsEngine");
        this.jsEngine = jsEngine;
    }
}
