/*
 * Converts a response body for the block parameter of NetworkController.postRequest: given the
 * response InputStream, it returns the whole body as a String. create stores the stream in a new
 * instance, and invoke runs that instance's invokeSuspend at once with Unit, so the text comes
 * back in one step without suspending.
 */
package com.draratix.android.sdk.network;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import com.draratix.android.sdk.io.StreamUtils;

import java.io.InputStream;

@DebugMetadata(f = "HttpNetworkController.kt", l = {}, m = "invokeSuspend", c = "com.draratix.android.sdk.network.HttpNetworkController$postRequest$2")
public final class PostRequestCoroutine extends SuspendLambda implements
    Function2<InputStream, Continuation<? super String>, Object> {

    // Set by create from its first argument and read once in invokeSuspend.
    public Object stream;

    public PostRequestCoroutine(Continuation<? super PostRequestCoroutine> continuation) {
        super(2, (Continuation) continuation);
    }

    @Override
    public final Continuation<Unit> create(Object inputStream, Continuation<?> completion) {
        PostRequestCoroutine coroutine = new PostRequestCoroutine((Continuation) completion);
        coroutine.stream = inputStream;
        return (Continuation<Unit>) (Continuation) coroutine;
    }

    @Override
    public final Object invoke(InputStream inputStream, Continuation<? super String> continuation) {
        // Every call builds a fresh instance, so concurrent calls never share the stream field.
        return ((PostRequestCoroutine) (Object) create(inputStream, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object output) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows only if output holds a failure result; the Unit passed by invoke goes through.
        ResultKt.throwOnFailure(output);
        // The text comes from StreamUtils.readText on the stored stream, and any exception it
        // throws propagates to the caller.
        return StreamUtils.readText((InputStream) this.stream);
    }
}
