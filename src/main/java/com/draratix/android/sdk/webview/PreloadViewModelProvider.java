/*
 * Hands out a WebViewContainer for an identifier: the preload bridge is asked first and its
 * container is returned as is, and only on a miss is a new container built on the stored
 * application context.
 */
package com.draratix.android.sdk.webview;

import android.content.Context;

import com.draratix.android.sdk.preload2.PreloadBridge;
import kotlin.jvm.internal.Intrinsics;

/**
 * ViewModelProvider for preloading.
 */
public final class PreloadViewModelProvider implements ViewModelProvider {
    /**
     * Only read on a preload miss, where each new container is built on it.
     */
    public final Context appContext;
    public final PreloadBridge preloadController;

    public PreloadViewModelProvider(Context appContext, PreloadBridge preloadController) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(preloadController, "preloadController");
        this.appContext = appContext;
        this.preloadController = preloadController;
    }

    @Override
    public WebViewContainer getViewModel(String viewModelIdentifier, String placementName) {
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        // Only viewModelIdentifier is null-checked; placementName reaches only the fallback
        // construction, never a preloaded container.
        WebViewContainer preloadedView = preloadController.getView(viewModelIdentifier);
        return preloadedView == null ? new WebViewContainer(appContext, placementName, null, 22) : preloadedView;
    }
}
