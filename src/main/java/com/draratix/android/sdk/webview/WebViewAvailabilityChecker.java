/*
 * Reports whether a WebView package is currently available for the given context by asking
 * androidx WebViewCompat. A null package is treated as unavailable.
 */
package com.draratix.android.sdk.webview;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import androidx.webkit.WebViewCompat;

public final class WebViewAvailabilityChecker implements ContextCheck {

    @Override
    public final boolean isAvailable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return WebViewCompat.getCurrentWebViewPackage(context) != null;
    }
}
