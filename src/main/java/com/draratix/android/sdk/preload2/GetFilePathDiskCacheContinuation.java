package com.draratix.android.sdk.preload2;

import android.content.Context;

@a.c.b.a.f(b = "DiskLruCacheHelperImpl.kt", c = {280, 116}, d = "getFilePathDiskCache", e = "com.draratix.android.sdk.preload.DiskLruCacheHelperImpl")
public final class GetFilePathDiskCacheContinuation extends a.c.b.a.d {
    public Object L$0;
    public String L$1;
    public Context L$2;
    public kotlinx.coroutines.e.b L$3;
    public int label;
    public Object result;
    public final DiskLruCacheHelperImpl this$0;

    public GetFilePathDiskCacheContinuation(DiskLruCacheHelperImpl diskLruCacheHelperImpl, a.c.d<? super GetFilePathDiskCacheContinuation> continuation) {
        super((a.c.d) continuation);
        this.this$0 = diskLruCacheHelperImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keeps the resumed value in result and sets the sign bit of label. It then calls
        // getFilePathDiskCache again with this object last and null for the other arguments.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getFilePathDiskCache(null, null, this);
    }
}
