/*
 * Suspend block that answers whether the helper's disk cache is open, by checking for a set cache
 * whose journal writer is non-null. It has no suspension point, so it returns a result on its
 * first run; invoke and create make a fresh copy for each call, holding only the helper.
 */
package com.draratix.android.sdk.preload2;

import com.draratix.android.sdk.utility.DiskLruCache;

import kotlinx.coroutines.CoroutineScope;

@kotlin.coroutines.jvm.internal.DebugMetadata(f = "DiskLruCacheHelperImpl.kt", l = {}, m = "invokeSuspend", c = "com.draratix.android.sdk.preload.DiskLruCacheHelperImpl$isInitialized$2")
public final class IsInitializedBlock extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final DiskLruCacheHelperImpl helper;

    public IsInitializedBlock(DiskLruCacheHelperImpl diskLruCacheHelperImpl, kotlin.coroutines.Continuation<? super IsInitializedBlock> continuation) {
        super(2, (kotlin.coroutines.Continuation) continuation);
        this.helper = diskLruCacheHelperImpl;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((IsInitializedBlock) (Object) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean closed;
        // Throws if the block was resumed with a failure.
        kotlin.ResultKt.throwOnFailure(obj);
        // Reports true only when diskCache is set and its journalWriter is non-null (it is open).
        DiskLruCache diskCache = this.helper.diskCache;
        if (diskCache != null) {
            // journalWriter is read under the cache's own lock, the same object other code may lock
            // while opening or closing it.
            synchronized (diskCache) {
                closed = diskCache.journalWriter == null;
            }
        } else {
            // A cache that was never set counts as closed, so the result is false.
            closed = true;
        }
        // Boxed because suspend results are passed as Object. Example: diskCache set and
        // journalWriter non-null gives closed false, so TRUE is returned.
        return kotlin.coroutines.jvm.internal.Boxing.boxBoolean(!closed);
    }

    @Override
    public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object obj, kotlin.coroutines.Continuation<?> continuation) {
        return (kotlin.coroutines.Continuation) new IsInitializedBlock(this.helper, (kotlin.coroutines.Continuation) continuation);
    }
}
