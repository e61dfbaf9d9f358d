/*
 * Suspend block that stores fileContents under fileName in the cache subdirectory that
 * OpenFileCoroutine resolves paths in. Each run gets a fresh instance from create with the same
 * three values, and invokeSuspend clears and recreates the directory and then writes the file in
 * one step, returning Unit.
 */
package com.draratix.android.sdk.openmeasurement;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

import android.content.Context;

import com.draratix.android.sdk.utility.Logger;

import java.io.File;

import kotlinx.coroutines.CoroutineScope;

/**
 * Writes one file into <cacheDir>/draratix_omsdk/. Any existing contents of that directory are
 * deleted first, so after success only this file remains there.
 */
@DebugMetadata(f = "OpenMeasurementController.kt", l = {}, m = "invokeSuspend", c = "com.draratix.android.sdk.om.DefaultOpenMeasurementController$putFileToDisk$2")
public final class PutFileCoroutine extends SuspendLambda implements
    Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Context context;
    public final String fileName;
    public final String fileContents;

    public PutFileCoroutine(Context context, String fileName, String fileContents, Continuation<? super PutFileCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.context = context;
        this.fileName = fileName;
        this.fileContents = fileContents;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // All three fields are copied, and the scope argument is discarded.
        return (Continuation<Unit>) (Continuation) new PutFileCoroutine(this.context, this.fileName, this.fileContents, (Continuation) completion);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        // Skips any suspension: a new instance runs invokeSuspend at once with Unit as the resumed
        // value.
        return ((PutFileCoroutine) (Object) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object output) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(output);
        Context context = this.context;
        File outFile = new File(context.getCacheDir().getAbsolutePath() + "/draratix_omsdk/");
        if (outFile.exists()) {
            // The result of deleteRecursively is only logged; a failed delete does not stop the
            // write, which replaces any file of the same name left behind.
            Logger.d("Cleaning cache directory successful = " + FilesKt.deleteRecursively(outFile));
        }
        // mkdir creates only the last directory level and its result is ignored, so fileName must
        // be a plain name, since a nested path would need directories that nothing creates and the
        // write would throw.
        outFile.mkdir();
        // Writes the whole string as UTF-8, replacing any existing file, and an IOException
        // propagates to the caller.
        FilesKt.writeText(new File(outFile, this.fileName), this.fileContents, Charsets.UTF_8);
        return Unit.INSTANCE;
    }
}
