/*
 * Suspend block that returns a File for fileName inside a subdirectory of the app cache. Each run
 * gets a fresh instance from create carrying the same context and fileName, and invokeSuspend
 * finishes in one step without suspending.
 */
package com.draratix.android.sdk.openmeasurement;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.content.Context;

import java.io.File;

import kotlinx.coroutines.CoroutineScope;

/**
 * Resolves the cached script path <cacheDir>/draratix_omsdk/<fileName>. The file is neither created
 * nor checked for existence.
 */
@DebugMetadata(f = "OpenMeasurementController.kt", l = {}, m = "invokeSuspend", c = "com.draratix.android.sdk.om.DefaultOpenMeasurementController$openFile$2")
public final class OpenFileCoroutine extends SuspendLambda implements
    Function2<CoroutineScope, Continuation<? super File>, Object> {
    // Name of the file inside the cache subdirectory; it is appended to the path as given.
    public final String fileName;
    public final Context context;

    public OpenFileCoroutine(Context context, String fileName, Continuation<? super OpenFileCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // The scope argument is not kept; only context and fileName carry over to the new
        // instance.
        return (Continuation<Unit>) (Continuation) new OpenFileCoroutine(this.context, this.fileName, (Continuation) completion);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super File> continuation) {
        // Skips any suspension: a new instance runs invokeSuspend at once with Unit as the resumed
        // value.
        return ((OpenFileCoroutine) (Object) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object output) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows only if output holds a failure result; the Unit passed by invoke goes through.
        ResultKt.throwOnFailure(output);
        Context context = this.context;
        // For example, fileName "om.js" gives <cacheDir>/draratix_omsdk/om.js, the same directory
        // PutFileCoroutine writes to.
        return new File(context.getCacheDir().getAbsolutePath() + "/draratix_omsdk/" + this.fileName);
    }
}
