package com.draratix.android.sdk.presentation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Callbacks a view model raises for visibility, readiness, closing and errors.
 */
public interface ViewModelListener {

    Object onVisibilityChanged(boolean visible, Continuation<? super Unit> continuation);

    Object onReady(Continuation<? super Unit> continuation);

    Object onClosed(Continuation<? super Unit> continuation);

    Object onError(String error, Continuation<? super Unit> continuation);
}
