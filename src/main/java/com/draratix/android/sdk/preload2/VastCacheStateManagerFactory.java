/*
 * Builds the script-backed VastCacheStateManagerImpl, rejecting a null engine; the return type is
 * the concrete class, not the interface.
 */
package com.draratix.android.sdk.preload2;

import kotlin.jvm.internal.Intrinsics;
import com.draratix.android.sdk.core.js.ScriptEngine;

public final class VastCacheStateManagerFactory {
    public static final VastCacheStateManagerImpl create(ScriptEngine jsEngine) {
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        return new VastCacheStateManagerImpl(jsEngine);
    }
}
