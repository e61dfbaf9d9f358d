/*
 * Builds presenters and view models that talk to one shared script engine on the coroutine scope
 * given at construction. The banner, overlay and native paths each wrap a JsViewModel from
 * JsViewModelFactory together with a ScopedPublisher and an event helper for that path. The
 * container path builds a WebViewContainer instead and binds it to the identifier. Overlay view
 * models are cached by identifier, and a cache hit removes the entry, so each overlay instance is
 * handed out at most twice.
 */
package com.draratix.android.sdk.presentation;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.draratix.android.sdk.banner.AdViewController;
import com.draratix.android.sdk.banner.AdViewEventPublisher;
import com.draratix.android.sdk.banner.DraraTixBannerPresenter;
import com.draratix.android.sdk.core.js.ScriptEngine;
import com.draratix.android.sdk.lifecycle.ScopedPublisher;
import com.draratix.android.sdk.overlay.OverlayEventDispatcher;
import com.draratix.android.sdk.overlay.OverlayInfo;
import com.draratix.android.sdk.overlay.OverlayViewModel;
import com.draratix.android.sdk.overlay.OverlayViewModelImpl;
import com.draratix.android.sdk.utility.JsCallDispatcher;
import com.draratix.android.sdk.webview.OfferViewerView;
import com.draratix.android.sdk.webview.WebViewContainer;
import com.draratix.android.sdk.webview.WebViewEventBridge;
import com.draratix.android.sdk.webview.WebViewPresenter;

import java.util.LinkedHashMap;

import kotlinx.coroutines.CoroutineScope;

public final class DefaultViewModelFactory implements ViewModelFactory {
    public final ScriptEngine jsEngine;
    public final CoroutineScope coroutineScope;

    /**
     * Cache of overlay view models keyed by identifier. An entry is added on a miss in
     * createOverlayViewModel and removed on the next hit. LinkedHashMap is not synchronized, so
     * concurrent calls to createOverlayViewModel need outside coordination.
     */
    public final LinkedHashMap<String, OverlayViewModel> viewModels;

    /**
     * Every view model this factory creates shares this engine and this scope.
     */
    public DefaultViewModelFactory(ScriptEngine jsEngine,
                                   CoroutineScope coroutineScope) {
        this.jsEngine = jsEngine;
        this.coroutineScope = coroutineScope;
        this.viewModels = new LinkedHashMap<>();
    }

    @Override
    public final DraraTixBannerPresenter createPlacementViewModel(AdViewController adViewController,
            String placementName) {
        Intrinsics.checkNotNullParameter(placementName, "placementName");
        // The banner's view model identifier is the script engine's response to binding the
        // placement, not placementName itself.
        JsViewModel jsViewModel = JsViewModelFactory.bindBannerViewModel(jsEngine, placementName);

        return new DraraTixBannerPresenter(adViewController, placementName, jsEngine, coroutineScope,
                jsViewModel, new ScopedPublisher(jsViewModel, coroutineScope),
                new AdViewEventPublisher(jsViewModel));
    }

    @Override
    public final WebViewContainer createContainerViewModel(Context context, String viewModelIdentifier) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        WebViewContainer view = new WebViewContainer(context, null, null, 0);
        view.bindViewModel(viewModelIdentifier, null);
        return view;
    }

    @Override
    public final OverlayViewModel createOverlayViewModel(OverlayInfo info, String viewModelIdentifier) {
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        // A cached entry is removed before it is returned. For example, two requests for "a"
        // return the same object, and a third request builds a new one.
        OverlayViewModel viewModel = viewModels.get(viewModelIdentifier);
        if (viewModel != null) {
            viewModels.remove(viewModelIdentifier);
        }
        else {
            JsViewModel jsViewModel = JsViewModelFactory.createViewModelForIdentifier(jsEngine, viewModelIdentifier);
            viewModel = new OverlayViewModelImpl(info, viewModelIdentifier, jsEngine, coroutineScope,
                    jsViewModel, new ScopedPublisher(jsViewModel, coroutineScope),
                    new OverlayEventDispatcher(jsViewModel));
            // Stored so that the next request for this identifier reuses this instance instead of
            // binding a second script view model.
            viewModels.put(viewModelIdentifier, viewModel);
        }
        return viewModel;
    }

    @Override
    public final WebViewPresenter createNativeViewModel(OfferViewerView view, String viewModelIdentifier) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(viewModelIdentifier, "viewModelIdentifier");
        // Native view models also get a JsCallDispatcher on the shared scope, which the banner and
        // overlay paths do not build.
        JsViewModel jsViewModel = JsViewModelFactory.createViewModelController(jsEngine, viewModelIdentifier);

        return new WebViewPresenter(view, viewModelIdentifier, jsEngine, coroutineScope,
                jsViewModel, new JsCallDispatcher(jsViewModel, coroutineScope),
                new ScopedPublisher(jsViewModel, coroutineScope),
                new WebViewEventBridge(jsViewModel));
    }
}
