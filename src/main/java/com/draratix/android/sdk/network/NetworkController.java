package com.draratix.android.sdk.network;

import java.io.InputStream;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * HTTP operations. postRequest hands the response stream to function2, which converts it into the
 * result of type T.
 */
public interface NetworkController {

    Object fetch(String str, RequestConfig requestConfig, Continuation<? super NetworkResponse<String>> continuation);

    Object fetchWithBody(String str, String str2, RequestConfig requestConfig, Continuation<? super NetworkResponse<String>> continuation);

    <T> Object postRequest(String body, String rawBody, String rawBody2, RequestConfig requestConfig,
            Function2<? super InputStream, ? super Continuation<? super T>, ? extends Object> function2,
            Continuation<? super NetworkResponse<? extends T>> con);
}
