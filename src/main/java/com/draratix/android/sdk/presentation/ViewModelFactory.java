/*
 * Creates the presentation objects for each ad surface. These are a banner presenter for a
 * placement, a web view container, a native web view presenter and an overlay view model, the last
 * three keyed by a view model identifier.
 */
package com.draratix.android.sdk.presentation;

import android.content.Context;

import com.draratix.android.sdk.banner.AdViewController;
import com.draratix.android.sdk.banner.DraraTixBannerPresenter;
import com.draratix.android.sdk.overlay.OverlayInfo;
import com.draratix.android.sdk.overlay.OverlayViewModel;
import com.draratix.android.sdk.webview.OfferViewerView;
import com.draratix.android.sdk.webview.WebViewContainer;
import com.draratix.android.sdk.webview.WebViewPresenter;

public interface ViewModelFactory {

    DraraTixBannerPresenter createPlacementViewModel(AdViewController adViewController,
                                                   String placementName);

    WebViewContainer createContainerViewModel(Context context, String viewModelIdentifier);

    WebViewPresenter createNativeViewModel(OfferViewerView view, String viewModelIdentifier);

    /**
     * An implementation may return an overlay view model it created earlier for the same
     * identifier rather than a new one.
     */
    OverlayViewModel createOverlayViewModel(OverlayInfo info, String viewModelIdentifier);
}
