package com.draratix.android.sdk.preload2;

import kotlinx.coroutines.ak;

@a.c.b.a.f(b = "CacheController.kt", c = {}, d = "invokeSuspend", e = "com.draratix.android.sdk.preload.CacheController$notifyAdStateChange$2")
public final class NotifyAdStateChangeBlock extends a.c.b.a.l implements a.f.a.m {
    public final String $adState;
    public final CacheController this$0;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((NotifyAdStateChangeBlock) (Object) create((ak) obj, (a.c.d) obj2)).invokeSuspend(a.v.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a.c.a.b.a();
        a.p.a(obj);
        // The listener is read once into a local variable, so a change made elsewhere cannot null
        // it between the check and the call.
        CacheStateListener listener = this.this$0.listener;
        a.v result;
        if (listener != null) {
            listener.updateCacheState(this.$adState);
            result = a.v.a;
        } else {
            // There is no listener, so the state change is dropped and null is returned instead of
            // a.v.a.
            result = null;
        }
        return result;
    }

    public NotifyAdStateChangeBlock(CacheController cacheController, String str, a.c.d<? super NotifyAdStateChangeBlock> continuation) {
        super(2, (a.c.d) continuation);
        this.this$0 = cacheController;
        this.$adState = str;
    }

    @Override
    public final a.c.d<a.v> create(Object obj, a.c.d<?> continuation) {
        return (a.c.d) new NotifyAdStateChangeBlock(this.this$0, this.$adState, (a.c.d) continuation);
    }
}
