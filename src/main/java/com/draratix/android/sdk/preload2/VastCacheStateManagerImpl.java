/*
 * Passes cache state changes to scripts by evaluating
 * HYPRRequestParameterManager.updateVastCacheState.
 */
package com.draratix.android.sdk.preload2;

import kotlin.jvm.internal.Intrinsics;
import com.draratix.android.sdk.core.js.ScriptEngine;

public final class VastCacheStateManagerImpl implements VastCacheStateManager {
    public final ScriptEngine jsEngine;

    @Override
    public final void updateCacheState(String adState) {
        Intrinsics.checkNotNullParameter(adState, "adState");
        // adState goes in unquoted, so it must already be a script expression such as JSON text.
        this.jsEngine.evaluate("HYPRRequestParameterManager.updateVastCacheState(" + adState + ");");
    }

    public VastCacheStateManagerImpl(ScriptEngine jsEngine) {
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        this.jsEngine = jsEngine;
    }
}
