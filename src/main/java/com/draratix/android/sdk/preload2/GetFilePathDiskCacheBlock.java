/*
 * Suspend block that computes the on-disk path for a cache key as a string, from the context's
 * files directory and the key. It has no suspension point, so invokeSuspend returns the path
 * directly on its first call.
 */
package com.draratix.android.sdk.preload2;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.io.File;

import kotlinx.coroutines.CoroutineScope;

@kotlin.coroutines.jvm.internal.DebugMetadata(f = "DiskLruCacheHelperImpl.kt", l = {}, m = "invokeSuspend", c = "com.draratix.android.sdk.preload.DiskLruCacheHelperImpl$getFilePathDiskCache$2$1")
public final class GetFilePathDiskCacheBlock extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final Context context;
    public final String key;
    public final DiskLruCacheHelperImpl helper;

    // Captures the helper, the context and the key; super(2, ...) gives the lambda an arity of
    // two, scope and completion.
    public GetFilePathDiskCacheBlock(DiskLruCacheHelperImpl diskLruCacheHelperImpl, Context context, String key, kotlin.coroutines.Continuation<? super GetFilePathDiskCacheBlock> continuation) {
        super(2, (kotlin.coroutines.Continuation) continuation);
        this.helper = diskLruCacheHelperImpl;
        this.context = context;
        this.key = key;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invocation runs on a fresh copy made by create, so no state is shared between runs;
        // Unit is passed because the body takes no input.
        return ((GetFilePathDiskCacheBlock) (Object) create((CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the block was resumed with a failure result.
        kotlin.ResultKt.throwOnFailure(obj);
        Intrinsics.checkNotNullParameter(this.context, "context");
        // Cache entries live in <filesDir>/draratix_cache/<key>.0
        String path = this.context.getFilesDir().getPath();
        // Example: with filesDir /data/app/files and key abc, this returns
        // /data/app/files/draratix_cache/abc.0. The path is only built as a string; nothing is
        // created or checked on disk.
        return new File(path + File.separator + "draratix_cache") + File.separator + this.key + ".0";
    }

    @Override
    public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object obj, kotlin.coroutines.Continuation<?> continuation) {
        // Copies the captured fields into the new instance.
        return (kotlin.coroutines.Continuation) new GetFilePathDiskCacheBlock(this.helper, this.context, this.key, (kotlin.coroutines.Continuation) continuation);
    }
}
