/*
 * Performs blocking HttpURLConnection requests on the IO dispatcher and wraps the outcome in a
 * NetworkResponse. Both fetch and fetchWithBody delegate to postRequest. postRequest sets
 * redirects, timeouts, headers and an optional body, then hands the response stream and a
 * continuation to a caller-supplied block. Any exception becomes a Failure carrying its text and
 * the last response code read, and a finally block reads the status and then disconnects.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.draratix.android.sdk.io.StreamUtils
import com.safedk.android.internal.partials.HyprMXNetworkBridge
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This class is responsible to do fetches/posts and expose the result.
 *
 * @property context an instance of the android context
 */
internal class HttpNetworkController(
    private val context: Context
) : NetworkController {

    /**
     * Issues a GET with no body; the block reads the whole stream as text and returns it directly,
     * so postRequest gets the value without suspending.
     */
    override suspend fun fetch(
        url: String,
        requestConfig: RequestConfig
    ): NetworkResponse<String> {
        return postRequest(
            url = url,
            requestBody = null,
            requestMethod = "GET",
            requestConfig = requestConfig
        ) { it, _ ->
            StreamUtils.readText(it)
        }
    }

    /**
     * Sends body as a POST and leaves what is done with the response stream to
     * PostRequestCoroutine.
     */
    override suspend fun fetchWithBody(
        url: String,
        body: String,
        requestConfig: RequestConfig
    ): NetworkResponse<String> {
        return postRequest(
            url = url,
            requestBody = body,
            requestMethod = "POST",
            requestConfig = requestConfig,
            block = PostRequestCoroutine(null)
        )
    }

    /**
     *  A helper method for making requests
     *
     * @param url The url of the resource we're trying to retrieve
     * @param requestBody What will be sent if we're performing a post
     * @param requestMethod The type of HTTP request (POST/GET)
     * @param requestConfig The configurable network based parameters
     * @param block A method to determine what we do with the InputStream
     */
    override suspend fun <T> postRequest(
        url: String,
        requestBody: String?,
        requestMethod: String,
        requestConfig: RequestConfig,
        block: (InputStream, Continuation<T>) -> Any?,
    ): NetworkResponse<T> = withContext(Dispatchers.IO) {
        // Response code read when the connection is closed, reported on failure
        var status = 0

        // Any Exception, including a malformed url thrown by URL(url), is turned into the Failure
        // below; status stays 0 if the failure happens before the finally block has run.
        return@withContext try {
            val uURL = URL(url)
            val connection = uURL.openConnection() as HttpURLConnection

            try {
                connection.instanceFollowRedirects = requestConfig.followRedirect
                connection.readTimeout = requestConfig.readTimeout
                connection.connectTimeout = requestConfig.connectionTimeout
                // HttpURLConnection rejects PATCH as a method, so PATCH is sent as POST with an
                // X-HTTP-Method-Override header naming the real verb.
                connection.requestMethod = if (requestMethod == "PATCH") "POST" else requestMethod

                if (requestMethod == "PATCH") {
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
                }

                connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(context))
                connection.setRequestProperty("Accept", "*/*")
                connection.setRequestProperty("Accept-Language", "en-us")

                // These are set after the defaults, so an additional header with the same name
                // replaces User-Agent, Accept or Accept-Language.
                requestConfig.additionalHeaders.forEach { (key, value) ->
                    connection.setRequestProperty(key, value)
                }

                // A body is written only for POST, PUT or PATCH with a non-null requestBody; fetch
                // passes null, so a GET never writes one.
                val isPostRequest = requestMethod == "POST" || requestMethod == "PUT" || requestMethod == "PATCH"
                if (isPostRequest && requestBody != null) {

                    val bytes = requestBody.toByteArray()
                    // The fixed length is the UTF-8 byte count, which matches what the UTF-8
                    // writer emits; for example "é" counts as 2, not 1.
                    connection.setFixedLengthStreamingMode(bytes.size)
                    connection.doOutput = true

                    HyprMXNetworkBridge.urlConnectionGetOutputStream(connection).writer().use {
                        it.write(requestBody)
                    }
                }

                // contentLengthLong needs API 24; the older int getter gives -1 when the length is
                // unknown or above the Int range.
                val contentLength = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connection.contentLengthLong
                } else {
                    connection.contentLength.toLong()
                }

                val responseCode = HyprMXNetworkBridge.httpUrlConnectionGetResponseCode(connection)
                // The block gets the stream and a continuation; it may return a value at once or
                // suspend and resume the continuation later, and either way the result becomes the
                // Success body.
                val response = suspendCoroutineUninterceptedOrReturn<T> { block(HyprMXNetworkBridge.urlConnectionGetInputStream(connection), it) }

                NetworkResponse.Success(
                    responseCode,
                    response,
                    connection.headerFields,
                    contentLength
                )
            } finally {
                // Reading the code here means that if reading the stream or running the block
                // threw, the Failure still reports the server's status instead of 0.
                status = HyprMXNetworkBridge.httpUrlConnectionGetResponseCode(connection)
                HyprMXNetworkBridge.httpUrlConnectionDisconnect(connection)
            }
        } catch (e: Exception) {
            NetworkResponse.Failure(e.toString(), status)
        }
    }
}
