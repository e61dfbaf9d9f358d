package com.draratix.android.sdk.preload2;

import com.draratix.android.sdk.utility.DiskLruCache;

import kotlinx.coroutines.ak;

@a.c.b.a.f(b = "DiskLruCacheHelperImpl.kt", c = {}, d = "invokeSuspend", e = "com.draratix.android.sdk.preload.DiskLruCacheHelperImpl$isInitialized$2")
public final class IsInitializedBlock extends a.c.b.a.l implements a.f.a.m {
    public final DiskLruCacheHelperImpl this$0;

    public IsInitializedBlock(DiskLruCacheHelperImpl diskLruCacheHelperImpl, a.c.d<? super IsInitializedBlock> continuation) {
        super(2, (a.c.d) continuation);
        this.this$0 = diskLruCacheHelperImpl;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((IsInitializedBlock) (Object) create((ak) obj, (a.c.d) obj2)).invokeSuspend(a.v.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean closed;
        a.c.a.b.a();
        a.p.a(obj);
        // Reports true only when diskCache is set and its openHandle is non-null.
        DiskLruCache diskCache = this.this$0.diskCache;
        if (diskCache != null) {
            // openHandle is read under the cache's own lock, the same object other code may lock
            // while opening or closing it.
            synchronized (diskCache) {
                closed = diskCache.openHandle == null;
            }
        } else {
            closed = true;
        }
        return a.c.b.a.b.a(!closed);
    }

    @Override
    public final a.c.d<a.v> create(Object obj, a.c.d<?> continuation) {
        return (a.c.d) new IsInitializedBlock(this.this$0, (a.c.d) continuation);
    }
}
