package com.draratix.android.sdk.presentation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Callbacks a view model raises when the ad is dismissed, when the offer is completed, and when the
 * required information is given or cancelled.
 */
public interface ViewModelListener {

    Object onAdDismissed(boolean visible, Continuation<? super Unit> continuation);

    Object onRequiredInfoCancelled(Continuation<? super Unit> continuation);

    Object onOfferCompleted(Continuation<? super Unit> continuation);

    Object onRequiredInfoCompleted(String params, Continuation<? super Unit> continuation);
}
