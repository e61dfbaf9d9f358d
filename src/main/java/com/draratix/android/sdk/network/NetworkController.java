package com.draratix.android.sdk.network;

import java.io.InputStream;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * HTTP operations. postRequest hands the response stream to block, which converts it into the
 * result of type T.
 */
public interface NetworkController {

    Object fetch(String url, RequestConfig requestConfig, Continuation<? super NetworkResponse<String>> continuation);

    Object fetchWithBody(String url, String body, RequestConfig requestConfig, Continuation<? super NetworkResponse<String>> continuation);

    <T> Object postRequest(String url, String requestBody, String requestMethod, RequestConfig requestConfig,
            Function2<? super InputStream, ? super Continuation<? super T>, ? extends Object> block,
            Continuation<? super NetworkResponse<? extends T>> continuation);
}
