/*
 * Suspend block that passes one ad state string to the CacheController's cache state listener. The
 * listener is read when the block runs, not when it is created, so whichever listener is set at
 * that moment receives the state. invoke builds a fresh copy through create, which carries over
 * the controller and the state, then runs it with Unit.
 */
package com.draratix.android.sdk.preload2;

import kotlinx.coroutines.CoroutineScope;

@kotlin.coroutines.jvm.internal.DebugMetadata(f = "CacheController.kt", l = {}, m = "invokeSuspend", c = "com.draratix.android.sdk.preload.CacheController$notifyAdStateChange$2")
public final class NotifyAdStateChangeBlock extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String adState;
    public final CacheController cacheController;

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((NotifyAdStateChangeBlock) (Object) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Throws if the block was resumed with a failure result.
        kotlin.ResultKt.throwOnFailure(obj);
        CacheStateListener listener = this.cacheController.getListener();
        kotlin.Unit result;
        if (listener != null) {
            // The block has no suspension point, so the listener is called within this single run.
            listener.updateCacheState(this.adState);
            result = kotlin.Unit.INSTANCE;
        } else {
            // There is no listener, so the state change is dropped and null is returned instead of
            // kotlin.Unit.INSTANCE.
            result = null;
        }
        return result;
    }

    // Stores the controller and the state to deliver.
    public NotifyAdStateChangeBlock(CacheController cacheController, String adState, kotlin.coroutines.Continuation<? super NotifyAdStateChangeBlock> continuation) {
        super(2, (kotlin.coroutines.Continuation) continuation);
        this.cacheController = cacheController;
        this.adState = adState;
    }

    @Override
    public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object obj, kotlin.coroutines.Continuation<?> continuation) {
        return (kotlin.coroutines.Continuation) new NotifyAdStateChangeBlock(this.cacheController, this.adState, (kotlin.coroutines.Continuation) continuation);
    }
}
