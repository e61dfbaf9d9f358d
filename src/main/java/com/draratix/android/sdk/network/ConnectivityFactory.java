/*
 * Chooses a NetworkMonitor by API level: below Android N (API 24) a NetworkCallbackMonitor, and on
 * N or above a DefaultNetworkMonitor.
 */
package com.draratix.android.sdk.network;

import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectivityFactory {
    public static final NetworkMonitor create(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return new NetworkCallbackMonitor(context);
        }
        return new DefaultNetworkMonitor(context);
    }
}
