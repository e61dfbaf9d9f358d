package com.draratix.android.sdk.preload2;

import android.content.Context;

@kotlin.coroutines.jvm.internal.DebugMetadata(f = "DiskLruCacheHelperImpl.kt", l = {280, 116}, m = "getFilePathDiskCache", c = "com.draratix.android.sdk.preload.DiskLruCacheHelperImpl")
public final class GetFilePathDiskCacheContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public String L$1;
    public Context L$2;
    public kotlinx.coroutines.sync.Mutex L$3;
    public int label;
    public Object result;
    public final DiskLruCacheHelperImpl this$0;

    public GetFilePathDiskCacheContinuation(DiskLruCacheHelperImpl diskLruCacheHelperImpl, kotlin.coroutines.Continuation<? super GetFilePathDiskCacheContinuation> continuation) {
        super((kotlin.coroutines.Continuation) continuation);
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
