package com.draratix.android.sdk.activity

import com.draratix.android.sdk.model.ad.UiComponents
import com.draratix.android.sdk.presentation.ViewModelListener

/**
 * What DraraTixNoOffersActivity shows ([uiComponents] `noAd`) and whom it tells when it closes.
 */
class NoOffersViewModel(
    val listener: ViewModelListener,
    val uiComponents: UiComponents
)
