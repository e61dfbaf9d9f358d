/*
 * A factory for the view models of the SDK's full-screen screens. The controller builds it once
 * and hands it to the presentation controller. Each create method only calls a constructor with
 * the arguments it is given and keeps nothing, so every call returns a new object. getLifecycle
 * and getWebViewContainer hand out a fixed, logging observer and an absent web view, which callers
 * can pass on to createRequiredInfoViewModel.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.NoOffersViewModel
import com.draratix.android.sdk.activity.RequiredInfoViewModel
import com.draratix.android.sdk.fullscreen.PresentationEventBridge
import com.draratix.android.sdk.lifecycle.LifecycleObserver
import com.draratix.android.sdk.model.ad.AdContent
import com.draratix.android.sdk.model.ad.InputInfo
import com.draratix.android.sdk.model.ad.UiComponents
import com.draratix.android.sdk.preload2.AdCache
import com.draratix.android.sdk.presentation.JsViewModel
import com.draratix.android.sdk.presentation.ViewModelFactory
import com.draratix.android.sdk.presentation.ViewModelListener
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.webview.ViewModelProvider
import com.draratix.android.sdk.webview.WebViewContainer

/**
 * Makes the view models of the SDK's full-screen activities (offer viewer, no offers, required
 * information) from what the presentation controller hands over.
 *
 * @param context the application context
 * @param viewModelFactory makes the views' script-side view models (one per controller)
 * @param viewModelProvider gives the offer viewer its web view: the one preloaded for the offer's
 * view model, or a new one
 * @param adCache the cache that plays the cached VAST ad an offer names
 */
internal class ApplicationModule(
    val context: Context,
    val viewModelFactory: ViewModelFactory,
    val viewModelProvider: ViewModelProvider,
    val adCache: AdCache
) {
    /** Hears the lifecycle events of the screens made here. */
    private val lifecycle = LifecycleObserver { event -> Logger.d("Lifecycle event $event") }

    /**
     * Builds the offer viewer's controller from the given module, ad, listener, script-side view
     * model and event bridge. Nothing is cached, so each call returns a new controller.
     */
    fun createOfferViewModel(
        applicationModule: ApplicationModule,
        ad: AdContent,
        listener: ViewModelListener,
        jsViewModel: JsViewModel,
        eventBridge: PresentationEventBridge
    ): DraraTixBaseViewController =
        DraraTixBaseViewController(applicationModule, ad, listener, jsViewModel, eventBridge)

    fun createNoOffersViewModel(listener: ViewModelListener, uiComponents: UiComponents): NoOffersViewModel =
        NoOffersViewModel(listener, uiComponents)

    /**
     * The lifecycle observer and the web view container are parameters rather than this module's
     * own. A caller may pass getLifecycle() and getWebViewContainer(), or other values.
     */
    fun createRequiredInfoViewModel(
        listener: ViewModelListener,
        lifecycle: LifecycleObserver,
        webViewContainer: WebViewContainer?,
        uiComponents: UiComponents,
        requiredInfo: List<InputInfo>
    ): RequiredInfoViewModel =
        RequiredInfoViewModel(listener, lifecycle, webViewContainer, uiComponents, requiredInfo)

    /**
     * Every caller gets the same observer, and it only logs the events it hears.
     */
    fun getLifecycle(): LifecycleObserver = lifecycle

    /** The required-information screen is a native form: it has no web view. */
    fun getWebViewContainer(): WebViewContainer? = null
}
