package com.draratix.android.sdk.activity

import com.draratix.android.sdk.lifecycle.LifecycleObserver
import com.draratix.android.sdk.model.ad.InputInfo
import com.draratix.android.sdk.model.ad.UiComponents
import com.draratix.android.sdk.presentation.ViewModelListener
import com.draratix.android.sdk.webview.WebViewContainer

/**
 * What DraraTixRequiredInformationActivity shows: the form texts of [uiComponents] and one input per
 * entry of [requiredInfo]; [listener] hears the entered values or the cancellation.
 */
class RequiredInfoViewModel(
    val listener: ViewModelListener,
    val lifecycle: LifecycleObserver,
    val webViewContainer: WebViewContainer?,
    val uiComponents: UiComponents,
    val requiredInfo: List<InputInfo>
)
