/*
 * Saved state of one getFilePathDiskCache call while it is suspended: the context, the cache
 * location, a mutex and the step reached, kept in label.
 */
package com.draratix.android.sdk.preload2;

import android.content.Context;

@kotlin.coroutines.jvm.internal.DebugMetadata(f = "DiskLruCacheHelperImpl.kt", l = {280, 116}, m = "getFilePathDiskCache", c = "com.draratix.android.sdk.preload.DiskLruCacheHelperImpl")
public final class GetFilePathDiskCacheContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object receiver;
    public String cacheLocation;
    public Context context;
    public kotlinx.coroutines.sync.Mutex mutex;
    public int label;
    public Object result;
    public final DiskLruCacheHelperImpl helper;

    public GetFilePathDiskCacheContinuation(DiskLruCacheHelperImpl diskLruCacheHelperImpl, kotlin.coroutines.Continuation<? super GetFilePathDiskCacheContinuation> continuation) {
        super((kotlin.coroutines.Continuation) continuation);
        this.helper = diskLruCacheHelperImpl;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label is the Kotlin marker that this continuation is being
        // resumed, so getFilePathDiskCache continues from the saved step instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.helper.getFilePathDiskCache(null, null, this);
    }
}
